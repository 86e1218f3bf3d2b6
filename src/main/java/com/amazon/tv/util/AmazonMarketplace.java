/*
 * Maps locales and country codes to one of four marketplace id constants, and maps an id back to a
 * locale. Every method falls back to the US value for unrecognised input and logs a warning
 * instead of failing.
 */
package com.amazon.tv.util;

import android.text.TextUtils;
import android.util.Log;

import java.util.Locale;

public class AmazonMarketplace {

    private static final String TAG = AmazonMarketplace.class.getSimpleName();

    /**
     * Opaque ids that are returned by the guess methods and matched by equals in getLocale.
     */
    public static final String DE = "A1PA6795UKMFR9";
    public static final String UK = "A1F83G8C2ARO7P";
    public static final String FR = "A13V1IB3VIYZZH";
    public static final String US = "ATVPDKIKX0DER";

    /**
     * @return marketplaceId for Germany, UK, US, or France. Defaults to US.
     */
    @Deprecated
    public static String guessFromLocale(Locale locale) {
        String marketplace;
        // A country takes precedence over the language: Locale("fr", "DE") yields DE. Only a
        // locale without a country is judged by its language.
        if (!TextUtils.isEmpty(locale.getCountry())) {
            marketplace = guessFromCountry(locale.getCountry());
        } else if (locale.getLanguage().equals(Locale.GERMAN.getLanguage())) {
            marketplace = DE;
        } else if (locale.getLanguage().equals(Locale.FRANCE.getLanguage())) {
            marketplace = FR;
        } else {
            // English without a country is an expected input; any other language still maps to US,
            // but a warning is logged.
            if (!locale.getLanguage().equals(Locale.US.getLanguage())) {
                Log.w(TAG, "guessFromLocale: unexpected language code: " + locale.getLanguage());
            }
            marketplace = US;
        }
        return marketplace;
    }

    /**
     * @return marketplaceId for Germany, UK, US, or France. Defaults to US.
     */
    @Deprecated
    public static String guessFromCountry(String country) {
        // The match is exact and case-sensitive, so the UK is matched by Locale.UK's country,
        // "GB", and country must not be null.
        if (country.equals(Locale.GERMANY.getCountry())) {
            return DE;
        } else if (country.equals(Locale.UK.getCountry())) {
            return UK;
        } else if (country.equals(Locale.FRANCE.getCountry())) {
            return FR;
        } else {
            if (!country.equals(Locale.US.getCountry())) {
                Log.w(TAG, "guessFromCountry: unexpected country code: " + country);
            }

            return US;
        }
    }

    @Deprecated
    public static Locale getLocale(String marketplaceId) {
        Locale locale;
        // DE maps to Locale.GERMAN, which has no country, while UK, FR and US map to locales that
        // carry one.
        if (DE.equals(marketplaceId)) {
            locale = Locale.GERMAN;
        } else if (UK.equals(marketplaceId)) {
            locale = Locale.UK;
        } else if (FR.equals(marketplaceId)) {
            locale = Locale.FRANCE;
        } else {
            // A null id reaches this branch, since equals is called on the constant, and is logged
            // and mapped to US.
            if (!US.equals(marketplaceId)) {
                Log.w(TAG, "getLocale: Unknown marketplaceId: " + marketplaceId);
            }
            locale = Locale.US;
        }
        return locale;
    }
}
