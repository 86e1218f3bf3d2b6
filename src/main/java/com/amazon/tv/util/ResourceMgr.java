/*
 * Resolves localized strings and string arrays from app resources by turning the user's preferred
 * marketplace, country of residence and device locale into name qualifiers and passing them to a
 * QualifiedStringResourceCache. One lazily created instance is shared, and its overloads differ
 * only in which qualifiers they supply or replace. Marketplace and country are read from the user
 * location manager on every call. A changed location therefore just produces a different cache key
 * instead of returning entries cached for the old one.
 */
package com.amazon.tv.util;

import android.content.Context;
import android.text.TextUtils;

import java.util.Locale;

/**
 * Get localized strings from resources. This includes:
 * <ul>
 * <li>uris</li>
 * <li>search hint</li>
 * </ul>
 * Overrides are done via a map that maps qualifier strings to
 * the desired string return value.
 */
public class ResourceMgr {
    private UserLocationManager mUserLocationManager = null;
    private static ResourceMgr sInstance = null;
    /**
     * Capacity of each of the cache's two LRU maps, one for strings and one for arrays.
     */
    private static final int CACHE_SIZE = 50;
    private final QualifiedStringResourceCache mCache;

    public enum Resource {
        URI_MEDIABROWSE("uri_mediabrowse"),
        URI_AIV_PRIME("uri_aiv_prime"),
        URI_PRIME_CHECK("uri_prime"),

        URI_LEGAL_WEB_BASED_DETAILS("uri_legal_web_based_details"),
        URI_AMAZON_WEBSITE("uri_amazon_website"),
        URI_ACCOUNT_WEBSITE("uri_account_website"),
        URI_TOU_WEBSITE("uri_tou_website"),
        URI_SUPPORT_WEBSITE("uri_support_website"),
        URI_PRIME_WEBSITE("uri_prime_website"),

        URI_AIV("uri_aiv"),
        URI_AIV_SETTINGS("uri_aiv_settings"),
        URI_FIRE_TV_PRIME("uri_fire_tv_prime"),
        URI_FIRE_TV_SUPPORT("uri_fire_tv_support"),
        URI_FIRE_TV_MIRRORING("uri_fire_tv_mirroring"),
        APP_NAMES_HINT("search_hint_app_names"),
        ARTIST_NAMES_HINT("search_hint_artist_names"),
        BAND_NAMES_HINT("search_hint_band_names"),
        GAME_NAMES_HINT("search_hint_game_names"),
        MOVIE_TITLES_HINT("search_hint_movie_titles"),
        TV_TITLES_HINT("search_hint_tv_titles");

        private final String mBaseResourceName;

        public String getBaseResourceName() {
            return mBaseResourceName;
        }

        Resource(String baseResourceName) {
            mBaseResourceName = baseResourceName;
        }
    }

    /**
     * Only the first call's context builds the instance; later calls return it and ignore their
     * argument.
     */
    public static synchronized ResourceMgr getInstance(final Context context) {
        if (sInstance == null) {
            sInstance = new ResourceMgr(context, UserLocationManager.getInstance());
        }
        return sInstance;
    }

    public String getString(final Resource resource) {
        return getString(resource.getBaseResourceName());
    }

    public String[] getStringArray(final Resource resource) {
        return getStringArray(resource.getBaseResourceName());
    }

    public String getString(final String resourceName) {
        // Qualifiers go in the order marketplace, locale, country. With marketplace m1, locale
        // en_rUS and country US, the first name tried is resourceName_m1_en_rus_cus. The default
        // policy then tries descending subsets of those four parts: m1_en_rus next, then
        // m1_en_cus, and so on, ending with the bare name.
        return getStringWithOverrides(null, resourceName, getPfm(), localeString(), getCor());
    }

    public String[] getStringArray(final String resourceName) {
    	// Arrays order their qualifiers as marketplace, country, locale, unlike strings, so array
    	// resource names must follow that order; the country gets the same c prefix.
    	String cor = getCor(); if (cor != null) cor = "c" + cor;
        return mCache.lookupArray(QualifiedStringResourceCache.DEFAULT_POLICY_FACTORY,
        		resourceName, getPfm(), cor, localeString());
    }

    public String getStringWithOverrides(final String overridesString, final String resourceName) {
        return getStringWithOverrides(overridesString, resourceName, getPfm(), localeString(), getCor());
    }

    public String getStringWithOverrides(final String overridesString,
    		final Resource resource) {
        return getStringWithOverrides(overridesString, resource.getBaseResourceName(),
        		getPfm(), localeString(), getCor());
    }

    /**
     * Null is passed for the country, so no country qualifier takes part in this lookup.
     */
    public String getString(final String baseName, final String pfmOverride) {
        return getStringWithOverrides(null, baseName, pfmOverride, localeString(), null);
    }

    public String getStringWithOverrides(final String overridesString,
    		final String baseName, final String pfmOverride) {
        return getStringWithOverrides(overridesString, baseName, pfmOverride, localeString(), null);
    }

    public String getStringWithOverrides(final String overridesString,
    		final String baseName, final String pfmOverride,
    		final String locale) {
        return getStringWithOverrides(overridesString, baseName, pfmOverride, locale, null);
    }
    
    public String getStringWithOverrides(final String overridesString,
    		final String baseName, final String pfmOverride,
    		final String locale, final String corOverride) {
        
    	// The c prefix marks the country part. A null country is skipped when qualifiers are
    	// joined, as are a null or empty marketplace and locale.
    	String cor = corOverride; if (cor != null) cor = "c" + cor;
        return mCache.lookup(overridesString,
        		QualifiedStringResourceCache.DEFAULT_POLICY_FACTORY,
        		baseName, pfmOverride, locale, cor);
    }

    public UserLocationManager getUserLocationManager() {
        return mUserLocationManager;
    }

    /**
     * Sets the user location manager only if none has been set yet.
     * 
     * @param userLocationManager the <code>UserLocationManager</code>
     * to be used when reading location information.
     */
    public synchronized void setUserLocationManagerIfNull(UserLocationManager userLocationManager) {
        if (mUserLocationManager == null) {
            mUserLocationManager = userLocationManager;
        }
    }

    /**
     * Sets the user location manager used when reading
     * location information.
     * 
     * @param userLocationManager user location manager
     */
    public synchronized void setUserLocationManager(UserLocationManager userLocationManager) {
        mUserLocationManager = userLocationManager;
    }
    
    /**
     * Both accessors need a location manager to have been set, and they query it afresh on each
     * call.
     */
    public String getPfm() {
        return mUserLocationManager.getUserLocation().getPreferredMarketplace();
    }

    public String getCor() {
        return mUserLocationManager.getUserLocation().getCountryOfResidence();
    }

    /**
     * Construct a new instance of the ResourceMgr. Instead of the
     * constructor, the class should use the getInstance()
     * method.
     * 
     * @param context module context
     * @param userLocationManager the user location manager
     */
    protected ResourceMgr(Context context, UserLocationManager userLocationManager) {
        // The cache reads from this context's resources and package name.
        mCache = new QualifiedStringResourceCache(context, CACHE_SIZE);
        this.mUserLocationManager = userLocationManager;
    }

    /* returns locale as "ln_rCN" (language_regionCountry) */
    private String localeString() {
        // Gives en_rUS for English in the US, or just en when the locale has no country; the
        // lookup lowercases it.
        Locale locale = Locale.getDefault();
        String country = locale.getCountry();
        return (TextUtils.isEmpty(country)) ?
            locale.getLanguage() :
            locale.getLanguage() + "_r" + country;
    }
}
