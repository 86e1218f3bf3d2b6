/*
 * Fetches the account profile over HTTP and reports its email field through a callback.
 * GetEmailRequest is an inner class, so it is created from a manager instance and reads that
 * manager's mCallback, which the caller sets before the request runs. All requests share one retry
 * helper capped at six retries.
 */
package com.amazon.tv.ime.emailstore;

import android.util.Log;

import com.amazon.tv.ime.util.RetryableHttpRequest;
import com.amazon.tv.ime.util.Utils;
import com.amazon.tv.util.RetryDelayHelper;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;

public final class PrimaryEmailRetrievalManager {
    public static final String TAG = Utils.getSafeTag("PrimaryEmailRetrievalManager");
    public EmailRetrievedCallback mCallback;
    public static final RetryDelayHelper sRetryHelper;

    static {
        final RetryDelayHelper.Builder builder = new RetryDelayHelper.Builder();
        // Set once in the static initializer, so every GetEmailRequest from any manager uses the
        // same retry settings.
        builder.mMaxRetry = 6;
        sRetryHelper = new RetryDelayHelper(builder);
    }

    public PrimaryEmailRetrievalManager() {

    }

    public interface EmailRetrievedCallback {
        public void onEmailRetrieved(String email);
    }

    public final class GetEmailRequest extends RetryableHttpRequest {

        public GetEmailRequest() {
            super(sRetryHelper);
        }
        @Override
        public final HttpURLConnection connect(URL url) throws IOException {
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            // Read timeout is 10 seconds and connect timeout 15 seconds, both given in
            // milliseconds.
            connection.setReadTimeout(10000);
            connection.setConnectTimeout(15000);
            connection.setRequestMethod("GET");
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestProperty("Accept-Language", "en-US,en;q=0.5");
            Log.i(TAG, "Creating connection");
            return connection;
        }

        @Override
        public final void processResponse(InputStream inputStream) {
            try {
                // The whole body is read into one string with the platform default charset before
                // parsing.
                final String inputStreamString = IOUtils.toString(inputStream);
                final JSONObject input = new JSONObject(inputStreamString);
                // A missing or JSON null email is a failed retrieval, not an address.
                if (input.isNull("email")) {
                    throw new JSONException("No email in the profile");
                }
                // toString turns a non-string JSON value, such as a number, into its text rather
                // than failing.
                final String email = input.get("email").toString();
                mCallback.onEmailRetrieved(email);
            } catch (IOException | JSONException e) {
                Log.e(TAG, e.toString());
                Log.i(PrimaryEmailRetrievalJobIntentService.TAG, "Email retrieval failed");
            }
        }
    }
}
