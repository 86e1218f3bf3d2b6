/*
 * Stand-in for the maker's account library (com.amazon.identity.auth.device.api). Sign-in is not
 * rebuilt: there is no account unless a test's own call registers one.
 */
package com.amazon.identity.auth.device.api;

import android.content.Context;

public class MAPAccountManager {
    private static String sAccount;

    public MAPAccountManager(Context context) {
    }

    /**
     * The signed-in account's directed id, or null.
     */
    public String getAccount() {
        return sAccount;
    }

    /**
     * For tests only: signs an account in (null signs it out).
     */
    public static void registerAccount(String directedId) {
        sAccount = directedId;
    }
}
