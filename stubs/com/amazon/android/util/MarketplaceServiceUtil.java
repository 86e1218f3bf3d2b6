/*
 * Stand-in for the maker's marketplace service (com.amazon.android.util), which reports the
 * device's preferred marketplace. The service is not rebuilt: there is none unless a test's own
 * call sets it.
 */
package com.amazon.android.util;

public class MarketplaceServiceUtil {
    private static String sPfm;

    public String getPfm() {
        return sPfm;
    }

    /**
     * For tests only: the marketplace the device reports.
     */
    public static void setPfm(String pfm) {
        sPfm = pfm;
    }
}
