/*
 * Stand-in for the maker's account library (com.amazon.identity.auth.device.api): the result of an
 * account call, either a value or the error bundle that get() throws.
 */
package com.amazon.identity.auth.device.api;

import android.os.Bundle;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class MAPFuture<T> {
    private final T mResult;
    private final Bundle mError;

    MAPFuture(T result, Bundle error) {
        mResult = result;
        mError = error;
    }

    public T get(long timeout, TimeUnit unit)
            throws MAPCallbackErrorException, InterruptedException, ExecutionException, TimeoutException {
        if (mError != null) {
            throw new MAPCallbackErrorException(mError);
        }
        return mResult;
    }
}
