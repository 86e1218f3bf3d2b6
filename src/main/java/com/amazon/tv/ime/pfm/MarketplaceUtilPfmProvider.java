/*
 * Reads the PFM from the marketplace utility on every call, logs it, and maps a missing value to
 * "NULL_PFM". Nothing is cached here.
 */
package com.amazon.tv.ime.pfm;

import android.util.Log;

import com.amazon.android.util.MarketplaceServiceUtil;
import com.amazon.tv.ime.util.Utils;

import org.apache.commons.lang3.StringUtils;

/**
 * {@link PfmProvider} used to retrieve the PFM from {@link MarketplaceServiceUtil}
 */
public final class MarketplaceUtilPfmProvider implements PfmProvider {

    public static final String TAG = Utils.getSafeTag(MarketplaceUtilPfmProvider.class.getSimpleName());

    public MarketplaceServiceUtil mMarketplaceServiceUtil;

    @Override
    public String getPfm() {
        Log.i(TAG, "Getting PFM from MarketplaceServiceUtil");
        final String pfm = mMarketplaceServiceUtil.getPfm();
        Log.i(TAG, "Got PFM from MarketplaceServiceUtil " + pfm);
        // Both null and "" become "NULL_PFM", so callers never get an empty result.
        return StringUtils.isEmpty(pfm) ? "NULL_PFM" : pfm;
    }

}
