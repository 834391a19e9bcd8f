package com.valnonor.sdk.domain;

/**
 * The signed-in (sub-)account handed between the game and the SDK.
 */
public class LoginCallback {
    public String username;
    public int id;
    public String uuid;
    public String sign;
}
