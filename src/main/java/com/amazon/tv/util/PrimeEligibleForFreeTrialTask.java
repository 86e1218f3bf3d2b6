/*
 * Asks an offers service whether the customer can start a Prime free trial, using an
 * OAuth-authenticated GET on a background thread, and stores the answer in LauncherLibrarySettings
 * on the UI thread. queryPrimeFreeTrialEligibility() sends the request built by getUrl(), parses
 * the JSON body into a map with a shared Jackson mapper and reads its customerEligible value.
 * doInBackground() turns connection and type errors into false. onPostExecute() stores true only
 * for a non-null true result, so a missing account or a missing key also ends as false.
 */
package com.amazon.tv.util;

import android.os.AsyncTask;
import android.util.Log;

import com.amazon.identity.auth.device.api.AuthenticatedHttpGet;
import com.amazon.identity.auth.device.api.AuthenticationAwareHttpClient;
import com.amazon.identity.auth.device.api.AuthenticationMethod;
import com.amazon.identity.auth.device.api.AuthenticationMethodFactory;
import com.amazon.identity.auth.device.api.AuthenticationType;
import com.amazon.tv.LauncherLibrarySettings;
import com.amazon.tv.config.DeviceInfo;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.Map;

import org.apache.http.HttpResponse;

/**
 * Task to check if the customer is eligible for the prime free trial
 *
 * @Component PrimeEligibleForFreeTrialTask
 */
public class PrimeEligibleForFreeTrialTask extends AsyncTask<Void, Void, Boolean> {
    private static final String TAG = "PrimeEligibleForFreeTrialTask";
    private final String mUrlBase;
    private final String mMarketPlace;
    private static final String PRIME_ELIGIBLE = "customerEligible";
    private static final ObjectMapper MAPPER = new ObjectMapper();
    private static final JsonFactory FACTORY = new JsonFactory();

    static  {
        // Lets readValue accept response fields it does not know without failing.
        MAPPER.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    }

    /**
     * Constructor.
     *
     * @param urlBase The base URL for the offers service.
     * @param marketPlace The user's Market Place ID.
     */
    public PrimeEligibleForFreeTrialTask(String urlBase, String marketPlace) {
        mUrlBase = urlBase;
        mMarketPlace = marketPlace;
    }

    @Override
    protected Boolean doInBackground(Void... commands) {
        // Always initialize to false if an exception occurs
        Boolean primeFreeTrialEligibility = false;
        try {
            // Returns null when there is no account or the key is absent, and onPostExecute
            // receives that null unchanged.
            primeFreeTrialEligibility = queryPrimeFreeTrialEligibility();
        } catch (IOException e) {
            // Jackson parse errors are also IOExceptions, so a malformed body lands here and the
            // task returns false.
            Log.e(TAG,"Failed to make a connection to the prime eligible service", e);
        } catch (ClassCastException e) {
            // Thrown by the cast in the query when customerEligible holds a non-boolean value,
            // such as a string.
            Log.e(TAG, "Prime eligible's service returned in a format we can't handle properly!", e);
        }
        return primeFreeTrialEligibility;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // The null check comes first, because unboxing a null result would throw.
        if (result != null && result) {
            LauncherLibrarySettings.getInstance().setPrimeFreeTrialEligibility(true);
        } else {
            LauncherLibrarySettings.getInstance().setPrimeFreeTrialEligibility(false);
        }
    }

    private Boolean queryPrimeFreeTrialEligibility() throws IOException {
        // No request is made without an account; onPostExecute stores the null result as false.
        if (!LauncherLibrarySettings.getInstance().hasAmazonAccount()) {
            return null;
        }
        if (Utils.isSafeLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "queryPrimeFreeTrialEligibility: "+getUrl());
        }
        final AuthenticationMethodFactory authFactory = LauncherLibrarySettings.getInstance()
                .getAuthenticationFactory();
        final AuthenticationMethod oauth = authFactory.newAuthenticationMethod(
                AuthenticationType.OAuth);

        final AuthenticationAwareHttpClient httpClient = new AuthenticationAwareHttpClient();
        final AuthenticatedHttpGet httpGet = new AuthenticatedHttpGet(getUrl(), oauth);
        final HttpResponse amosResponse = httpClient.execute(httpGet);

        final JsonParser jp = FACTORY.createJsonParser(amosResponse.getEntity().getContent());
        try {
            Map<?, ?> response = MAPPER.readValue(jp, Map.class);
            // A missing key gives null, while a non-boolean value throws ClassCastException here.
            return (Boolean) response.get(PRIME_ELIGIBLE);
        } finally {
            jp.close();
        }
    }
    /**
     * Builds base + /offers/isCustomerEligible?deviceTypeID=<encrypted device
     * type>&marketplaceID=<marketplace>.
     */
    private String getUrl() {
        final String baseUrl = "/offers/isCustomerEligible";
        final String eligibleChecker = "?deviceTypeID="
                + DeviceInfo.getInstance().getEncryptedDeviceTypeId()
                + "&marketplaceID=" + mMarketPlace;

        return mUrlBase + baseUrl + eligibleChecker;
    }
}
