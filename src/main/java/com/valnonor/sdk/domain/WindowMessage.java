package com.valnonor.sdk.domain;

/**
 * Message from a child window or panel to the one that opened it.
 */
public interface WindowMessage {
    void sendmessage(String message);
}
