package com.valnonor.sdk.domain;

/**
 * Answer of a platform action: z is the code (20000 is success), b the message, c the payload.
 */
public class Result {
    private int z;
    private String b;
    private String c;

    public int getZ() {
        return z;
    }

    public String getB() {
        return b;
    }

    public String getC() {
        return c;
    }
}
