/*
 * Stand-in for the maker's account library (com.amazon.identity.auth.device.api). No sign-in
 * service is rebuilt: it answers only the tokens that a test's own call has set, and otherwise the
 * error an account without that token gets.
 */
package com.amazon.identity.auth.device.api;

import android.content.Context;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class TokenManagement {
    public static final String KEY_VALUE = "value_key";
    public static final String KEY_ERROR_CODE = "error_code_key";
    public static final String KEY_ERROR_MESSAGE = "error_message_key";
    private static final Map<String, String> sTokens = new HashMap<String, String>();

    public TokenManagement(Context context) {
    }

    /**
     * For tests only: the token value an account has under a key (null removes it).
     */
    public static synchronized void setToken(String account, String key, String value) {
        sTokens.put(account + '\n' + key, value);
    }

    public MAPFuture<Bundle> getToken(String account, String key, Bundle options, Callback callback) {
        String value;
        synchronized (TokenManagement.class) {
            value = sTokens.get(account + '\n' + key);
        }
        if (value == null) {
            Bundle error = new Bundle();
            error.putInt(KEY_ERROR_CODE, 1);
            error.putString(KEY_ERROR_MESSAGE, account == null ? "No account" : "No token for " + key);
            if (callback != null) {
                callback.onError(error);
            }
            return new MAPFuture<Bundle>(null, error);
        }
        Bundle result = new Bundle();
        result.putString(KEY_VALUE, value);
        if (callback != null) {
            callback.onSuccess(result);
        }
        return new MAPFuture<Bundle>(result, null);
    }

    public String getValue(String account, String key, Bundle options, long timeoutMs)
            throws MAPCallbackErrorException, InterruptedException, ExecutionException, TimeoutException {
        return getToken(account, key, options, null).get(timeoutMs, TimeUnit.MILLISECONDS).getString(KEY_VALUE);
    }
}
