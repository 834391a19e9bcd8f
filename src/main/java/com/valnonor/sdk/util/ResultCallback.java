package com.valnonor.sdk.util;

/**
 * Receives an ApiClient answer on the main thread: the parsed result, or the failure that kept
 * one from arriving.
 */
public interface ResultCallback<T> {
    void onSuccess(T result);

    void onError(Exception e);
}
