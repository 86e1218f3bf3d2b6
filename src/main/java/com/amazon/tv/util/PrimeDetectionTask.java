/*
 * Checks, on a background thread, whether the account has the Prime video benefit, using an
 * OAuth-authenticated HTTP GET to a benefits service. doInBackground() returns null without a
 * request when there is no Amazon account. Otherwise it reads the whole JSON body from the URL
 * built by getUrl() and scans the benefits array for the type FREE_STREAMING_VIDEO. Once a request
 * has been attempted, the outcome is stored in LauncherLibrarySettings, with failures stored as
 * false. The optional callback then gets the raw result, including null.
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
import com.amazon.tv.UnhandledException;
import com.amazon.tv.config.DeviceInfo;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Task to check if the user has a prime benefit.
 *
 * @Component PrimeDetectionTask
 */
public class PrimeDetectionTask extends AsyncTask<Void, Void, Boolean> {
    private static final String TAG = "PrimeDetectionTask";
    private static final String BENEFITS_TAG = "benefits";
    private static final String TYPE_TAG = "type";
    private static final String BENEFIT_PRIME_VIDEO = "FREE_STREAMING_VIDEO";
    private final String mUrlBase;
    private final String mMarketPlace;
    private final ObjectCallback<Boolean> mCallback;

    /**
     * Constructor.
     *
     * @param urlBase The base URL for the benefits service.
     * @param marketPlace The user's Market Place ID.
     */
    public PrimeDetectionTask(String urlBase, String marketPlace) {
        this(urlBase, marketPlace, null);
    }

    /**
     * Constructor.
     *
     * @param urlBase The base URL for the benefits service.
     * @param marketPlace The user's Market Place ID.
     * @param callback A callback to fire when done determining primeness
     */
    public PrimeDetectionTask(String urlBase, String marketPlace,
            ObjectCallback<Boolean> callback) {
        // The logged Throwable carries the stack trace of whatever created the task, together with
        // the base URL.
        if (Utils.isSafeLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "PrimeDetectionTask: " + urlBase, new Throwable());
        }
        mUrlBase = urlBase;
        mMarketPlace = marketPlace;
        mCallback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... commands) {
        // This return comes before the try block, so neither the stored flag nor the callback is
        // touched when there is no account.
        if (!LauncherLibrarySettings.getInstance().hasAmazonAccount()) {
            Log.w(TAG, "Cannot check prime status user has no account");
            return null;
        }

        // Stays null if an exception occurs
        Boolean primeAccount = null;
        try {
            if (Utils.isSafeLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "Starting prime check: " + getUrl());
            }
            // A new OAuth method and HTTP client are built on every run.
            final AuthenticationMethodFactory authFactory =
                    LauncherLibrarySettings.getInstance().getAuthenticationFactory();
            final AuthenticationMethod oauth = authFactory.newAuthenticationMethod(
                    AuthenticationType.OAuth
            );

            final AuthenticationAwareHttpClient httpClient = new AuthenticationAwareHttpClient();
            final AuthenticatedHttpGet httpGet = new AuthenticatedHttpGet(getUrl(), oauth);
            final HttpResponse amosResponse = httpClient.execute(httpGet);

            // This is the servers response
            final HttpEntity entity = amosResponse.getEntity();
            final InputStream contentStream = entity.getContent();
            final byte[] content;
            try {
                // The whole body is read into memory before it is decoded as UTF-8, and the stream
                // is closed even if reading fails.
                content = IOUtils.toByteArray(contentStream);
            } finally {
                IOUtils.closeQuietly(contentStream);
            }
            final String json = new String(content, "UTF-8");
            final JSONObject jObject = new JSONObject(json);

            if (Utils.isSafeLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "doInBackground: " + jObject);
            }
            // getJSONArray throws JSONException when the key is missing, which leaves the result
            // null.
            final JSONArray benefits = jObject.getJSONArray(BENEFITS_TAG);
            boolean hasPrime = false;
            for (int index = 0; index < benefits.length(); index++) {
                final JSONObject obj = benefits.getJSONObject(index);
                // obj.get throws JSONException when an element has no type. The first match ends
                // the scan, and an empty array gives false.
                if (obj.get(TYPE_TAG).equals(BENEFIT_PRIME_VIDEO)) {
                    hasPrime = true;
                    break;
                }
            }

            primeAccount = hasPrime;
        } catch (IOException e) {
            Log.e(TAG,
                    "Failed to make a connection to the prime benefit's service", e);
        } catch (ClassCastException e) {
            Log.e(TAG,
                    "Prime benefit's service returned in a format we can't handle properly!", e);
        }
        catch (JSONException e) {
            Log.e(TAG,"Prime benefit service returned invalid JSON!", e);
        }
        catch (Throwable t) {
            // Any other throwable is passed to UnhandledException and also leaves the result null.
            UnhandledException.onException(TAG, t);
        }
        finally {
            // See whether we got a real result or if we need to make sure
            // the user doesn't think they have Prime
            if (primeAccount != null) {
                Log.i(TAG, String.format("User %1$s prime account", primeAccount ? "HAS" : "DOES NOT HAVE"));
                LauncherLibrarySettings.getInstance().setHasPrimeAccount(primeAccount);
            } else {
                Log.i(TAG, "Could not determine prime status");
                // False is stored here, while the callback and the return value still carry null,
                // so callers can tell a failure from a real negative answer.
                LauncherLibrarySettings.getInstance().setHasPrimeAccount(false);
            }
            if (mCallback != null) {
                // Runs on the background thread, because it is called from doInBackground.
                mCallback.onCallback(primeAccount);
            }
        }
        return primeAccount;
    }

    /**
     * With base B and marketplace M, this gives
     * B/benefits/authenticated-customer/benefits?benefitTypes=FREE_STREAMING_VIDEO&deviceType=<encrypted
     * device type>&m=M.
     */
    private String getUrl() {
        final String amosUrl = "/benefits/authenticated-customer/benefits";
        return mUrlBase + amosUrl + "?benefitTypes=" + BENEFIT_PRIME_VIDEO
                + "&deviceType=" + DeviceInfo.getInstance().getEncryptedDeviceTypeId()
                + "&m=" + mMarketPlace;
    }
}
