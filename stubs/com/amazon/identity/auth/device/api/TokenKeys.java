/*
 * Stand-in for the maker's account library (com.amazon.identity.auth.device.api): names the token
 * that TokenManagement keeps for an app.
 */
package com.amazon.identity.auth.device.api;

public final class TokenKeys {
    private TokenKeys() {
    }

    public static String getAccessTokenKeyForPackage(String packageName) {
        return "access_token:" + packageName;
    }
}
