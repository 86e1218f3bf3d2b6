/*
 * Serves the same URI and search-hint resources as its parent, but through its own singleton and
 * its own copy of the resource enum. Because its static instance field is separate, it holds a
 * cache distinct from the one returned by the parent's getInstance. The enum-typed getters route
 * to the parent's name-based lookups. The exception is the overrides variant, which leaves out the
 * country qualifier and formats the locale differently.
 */
package com.amazon.tv.util;

import android.content.Context;

import java.util.Locale;

/**
 * Retrieve URI resources. This includes:
 * <ul>
 * <li>uris for aiv and mediabrowse app</li>
 * <li>website uris</li>
 * <li>search hints</li>
 * </ul>
 *
 */
public class UriController extends ResourceMgr {
    private static UriController sInstance = null;

    /**
     * Holds the same names as the parent's enum; overloads taking this type are chosen over the
     * parent's by the argument's static type.
     */
    public static enum Resource {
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

    public synchronized static UriController getInstance(final Context context) {
        if (sInstance == null) {
            sInstance = new UriController(context, UserLocationManager.getInstance());
        }
        return sInstance;
    }

    public String getString(final Resource resource) {
        return getString(resource.getBaseResourceName());
    }

    public String[] getStringArray(final Resource resource) {
        return getStringArray(resource.getBaseResourceName());
    }

    /**
     * For locale en_US the qualifiers are the marketplace, then en_us after lowercasing, rather
     * than the en_rus that localeString gives. The four-argument parent call passes no country.
     */
    public String getStringWithOverrides(final String overridesString, final Resource resource) {
        // uses the default locale's toString() form as the locale qualifier
        return super.getStringWithOverrides(overridesString,
                                            resource.getBaseResourceName(),
                                            getPfm(),
                                            Locale.getDefault().toString());
    }

    /**
     * Construct a new instance of the UriController. Use <code>getInstance()</code>
     * to retrieve the <code>UriController</code> singleton.
     * 
     * @param context module context
     * @param userLocationManager User Location Manager
     */
    private UriController(Context context, UserLocationManager userLocationManager) {
        // Private, so getInstance is the only way to obtain one.
        super(context, userLocationManager);
    }
}
