package com.valnonor.sdk.domain;

/**
 * Answer that carries only a code; 20000 is success.
 */
public class AbcResult {
    private int code;

    public int getCode() {
        return code;
    }
}
