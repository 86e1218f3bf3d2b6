/*
 * Stand-in for the maker's account library (com.amazon.identity.auth.device.api): which account a
 * profile's primary user is signed in with. Sign-in is not rebuilt: no profile has an account
 * unless a test's own call maps one.
 */
package com.amazon.identity.auth.device.api;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class MultipleAccountManager {
    private static final Map<Integer, String> sPrimaryAccounts = new HashMap<Integer, String>();

    public MultipleAccountManager(Context context) {
    }

    /**
     * The account of the first mapping that has one, or null.
     */
    public String getAccountForMapping(AccountMappingType[] mappings) {
        synchronized (sPrimaryAccounts) {
            for (AccountMappingType mapping : mappings) {
                String account = sPrimaryAccounts.get(((PrimaryUserMappingType) mapping).mProfile);
                if (account != null) {
                    return account;
                }
            }
        }
        return null;
    }

    /**
     * For tests only: the account a profile's primary user has (null removes it).
     */
    public static void setPrimaryAccount(int profile, String directedId) {
        synchronized (sPrimaryAccounts) {
            sPrimaryAccounts.put(profile, directedId);
        }
    }

    public abstract static class AccountMappingType {
    }

    public static final class PrimaryUserMappingType extends AccountMappingType {
        final int mProfile;

        private PrimaryUserMappingType(int profile) {
            mProfile = profile;
        }

        public static PrimaryUserMappingType createPrimaryMappingForProfile(int profile) {
            return new PrimaryUserMappingType(profile);
        }
    }
}
