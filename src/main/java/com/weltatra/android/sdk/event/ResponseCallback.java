/*
 * Receives a request's converted body on success, or its failure cause.
 */
package com.weltatra.android.sdk.event;

public interface ResponseCallback<T>{
    void onSuccess(T result);
    void onError(Throwable t);
}
