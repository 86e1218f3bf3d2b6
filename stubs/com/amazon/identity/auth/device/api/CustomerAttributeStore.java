/*
 * Stand-in for the maker's account library (com.amazon.identity.auth.device.api): attributes of a
 * customer's account. The account service is not rebuilt: an account has only the attributes that
 * a test's own call sets, and asking for any other answers the callback's error.
 */
package com.amazon.identity.auth.device.api;

import android.content.Context;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class CustomerAttributeStore {
    private static final Map<String, String> sAttributes = new HashMap<String, String>();

    public CustomerAttributeStore(Context context) {
    }

    /**
     * For tests only: an attribute of an account (null removes it).
     */
    public static void setAttribute(String account, String key, String value) {
        synchronized (sAttributes) {
            sAttributes.put(account + '\n' + key, value);
        }
    }

    public void getAttribute(String account, String key, Callback callback) {
        String value;
        synchronized (sAttributes) {
            value = sAttributes.get(account + '\n' + key);
        }
        Bundle result = new Bundle();
        if (value == null) {
            result.putInt(TokenManagement.KEY_ERROR_CODE, 2);
            result.putString(TokenManagement.KEY_ERROR_MESSAGE, "No attribute " + key);
            callback.onError(result);
        } else {
            result.putString(TokenManagement.KEY_VALUE, value);
            callback.onSuccess(result);
        }
    }

    public static String getValueOrAttributeDefault(Bundle result) {
        return result.getString(TokenManagement.KEY_VALUE);
    }
}
