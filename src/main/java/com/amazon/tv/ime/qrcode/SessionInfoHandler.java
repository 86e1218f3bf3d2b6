/*
 * Keeps session info for the QR code in shared preferences, keyed by region and account, together
 * with its token expiry. When that cache cannot be used, it fetches fresh info from the cloud.
 * isQRTokenValid decides between the two paths for QRCodeManager. A successful cloud fetch is
 * stored first and then handed to SessionInfoFetchCallback, while a fetch that brings nothing back
 * reports a failure to the callback's QRCodeManager.
 */
package com.amazon.tv.ime.qrcode;

import android.content.SharedPreferences;
import android.util.Log;

import com.amazon.tv.ime.models.FireTvImeSupplier;
import com.amazon.tv.ime.network.SessionInfoApiGatewayProvider;
import com.amazon.tv.ime.qrcode.types.QRCodeVisibilityStatus;
import com.amazon.tv.ime.types.AwsRegion;
import com.amazon.tv.ime.types.SessionInfo;
import com.amazon.tv.ime.util.MinervaMetricEmitter;
import com.amazon.tv.ime.util.Utils;
import com.google.gson.Gson;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

public final class SessionInfoHandler {

    public static final String TAG = Utils.getSafeTag(SessionInfoHandler.class.getSimpleName());

    public final FireTvImeSupplier<TokenProvider> mTokenProvider;
    public final SharedPreferences mSharedPreferences;
    public final FireTvImeSupplier<AwsRegion> mRegion;
    public final FireTvImeSupplier<SessionInfoApiGatewayProvider> mSessionInfoApiGatewayProvider;
    public final MinervaMetricEmitter mMinervaMetricEmitter;
    public final Gson mGson;

    public SessionInfoHandler(
            final FireTvImeSupplier<TokenProvider> tokenProvider,
            final SharedPreferences sharedPreferences,
            final FireTvImeSupplier<AwsRegion> awsRegion,
            final FireTvImeSupplier<SessionInfoApiGatewayProvider> sessionInfoApiGatewayProvider,
            final MinervaMetricEmitter minervaMetricEmitter
    ) {
        mTokenProvider = tokenProvider;
        mSharedPreferences = sharedPreferences;
        mRegion = awsRegion;
        mGson = new Gson();
        mSessionInfoApiGatewayProvider = sessionInfoApiGatewayProvider;
        mMinervaMetricEmitter = minervaMetricEmitter;
    }

    /**
     * Expiry is stored in epoch seconds, and a missing key reads as 0, which is never valid. With
     * an expiry of 10000, the check passes up to second 9399 and fails from 9400.
     */
    public final boolean isQRTokenValid() {
        final String tokenExpirationKey = getSharedPreferencesTokenExpirationKey();
        final long tokenExpiration = mSharedPreferences.getLong(tokenExpirationKey, 0);
        final long currentEpochSeconds = System.currentTimeMillis() / 1000L;
        // A token that expires within the next ten minutes is treated as already expired.
        final long tenMinutesInSeconds = 600;
        final boolean isValid = currentEpochSeconds < (tokenExpiration - tenMinutesInSeconds);
        Log.i(TAG, "Is QR Token Valid: " + isValid);
        return isValid;
    }

    /**
     * Both values go through one editor, so they are applied together; apply updates memory at
     * once and writes to disk in the background. Errors are only logged and do not stop the caller
     * from using the fetched info.
     */
    public final void persistSessionInfoInSharedPreferences(final SessionInfo sessionInfo) {
        try {
            Log.d(TAG, "Persisting Session Info in Shared Prefs");
            final SharedPreferences.Editor editor = mSharedPreferences.edit();
            final String sessionInfoJson = mGson.toJson(sessionInfo);
            final String sessionInfoKey = getSharedPreferencesSessionInfoKey();
            editor.putString(sessionInfoKey, sessionInfoJson);
            final String tokenExpirationKey = getSharedPreferencesTokenExpirationKey();
            editor.putLong(tokenExpirationKey, sessionInfo.getTokenExpiration());
            editor.apply();
        } catch (Exception e) {
            Log.e(TAG,"Exception Persisting Session Info in Shared Prefs", e);
        }
    }

    /**
     * Resolves region and account again on every call, so switching either one points both keys at
     * a different entry. The result has the form _REGION_ID.
     */
    public final String getSharedPreferencesKeySuffix() {
        final String region = mRegion.get().name();
        final String accountDirectedId = mTokenProvider.get().getAccountDirectedId();
        return  "_" + region + "_" + accountDirectedId;
    }

    public final String getSharedPreferencesSessionInfoKey() {
        return "QrSessionInfo" + getSharedPreferencesKeySuffix();
    }

    public final String getSharedPreferencesTokenExpirationKey() {
        return "QrTokenExpiration" + getSharedPreferencesKeySuffix();
    }

    /**
     * Blocks the calling thread on synchronous requests and one-second pauses, so it is run from
     * the executor. A null token at the start reports failure without sending any request.
     */
    public final void fetchSessionInfoFromCloud(final SessionInfoFetchCallback sessionInfoFetchCallback)
            throws InterruptedException {

        final FireTvImeSupplier<TokenProvider> tokenProvider = mTokenProvider;
        String mapToken = tokenProvider.get().getMapToken();

        final QRCodeVisibilityStatus gettingSessionInfoFailedVisibilityStatus
                = QRCodeVisibilityStatus.GETTING_SESSION_INFO_FAILED;
        final QRCodeManager qrCodeManager = sessionInfoFetchCallback.qrCodeManager;
        if (mapToken == null) {
            qrCodeManager.onQRCodeBitmapNotGenerated(gettingSessionInfoFailedVisibilityStatus);
            return;
        }

        SessionInfo sessionInfo = null;
        Call<SessionInfo> sessionInfoCall;
        Response<SessionInfo> sessionInfoResponse = null;
        final long oneSecondInMillis = 1000;
        final int retryLimit = 5;
        int retryCount = 0;
        boolean tryRefreshMapToken = true;

        // Allows up to five attempts, each with a new Call because a Retrofit call runs only once.
        // Example: if the attempt at count 3 gets a 401, the token is fetched again and the count
        // is reset to 0, then raised to 1, so four more attempts follow. A second 401 sets the
        // count to the limit, which ends the loop, and a refreshed token that is null ends it as
        // well.
        do  {
            try {
                Log.d(TAG, "Fetching Session Info From Cloud Try Number: " + retryCount);

                if (retryCount > 0) {
                    Thread.sleep(oneSecondInMillis);
                }

                sessionInfoCall = mSessionInfoApiGatewayProvider.get()
                        .provideFetchSessionInfoAPI(mapToken)
                        .fetchSessionInfo();

                sessionInfoResponse = sessionInfoCall.execute();

                // Success needs a 2xx status and a non-null body. Session info is persisted before
                // the callback runs, and once it is set the loop ends.
                if (sessionInfoResponse.raw().isSuccessful()
                        && sessionInfoResponse.body() != null) {
                    sessionInfo = sessionInfoResponse.body();
                    Log.d(TAG, "Fetching Session Info From Success");
                    persistSessionInfoInSharedPreferences(sessionInfo);
                    sessionInfoFetchCallback.onFetchSessionInfoSuccess(sessionInfo);
                } else {
                    final okhttp3.Response rawResponse = sessionInfoResponse.raw();
                    final int statusCode = rawResponse.code();

                    // Only a 401 changes the retry rules: the first one refreshes the token and
                    // restarts the count, and a second one stops the loop. Any other error uses up
                    // one attempt.
                    if (statusCode == 401) {
                        if (tryRefreshMapToken) {
                            tryRefreshMapToken = false;
                            retryCount = 0;
                            mapToken = tokenProvider.get().getMapToken();
                        } else {
                            // Stop retrying if token is stale.
                            retryCount = retryLimit;
                        }
                    }

                    final ResponseBody errorBody = sessionInfoResponse.errorBody();
                    if (errorBody != null) {
                        final String errorString = errorBody.string();
                        Log.e(TAG, "Fetching Session Info From Cloud Failed: " + errorString);
                    }
                }

                // The metric records the count as it stands after any 401 handling, so a refresh
                // reports 0 and a stop reports 5. An exception from execute skips the metric for
                // that attempt.
                final MinervaMetricEmitter minervaMetricEmitter = mMinervaMetricEmitter;
                final okhttp3.Response rawResponse = sessionInfoResponse.raw();
                final boolean isSuccessful = rawResponse.isSuccessful();
                final int statusCode = rawResponse.code();
                minervaMetricEmitter.recordQRCodeSessionInfoResponse(retryCount,
                        statusCode, isSuccessful);
            } catch (InterruptedException e) {
                // Cancellation ends the retries; the caller restores the flag and reports it.
                throw e;
            } catch (Exception e) {
                Log.e(TAG, "Fetching Session Info From Cloud Failed: ", e);
            }
            retryCount++;
        } while (sessionInfo == null && mapToken != null && retryCount < retryLimit);

        // Failure is reported whenever no attempt brought session info, including when none
        // received a response.
        if (sessionInfo == null) {
            qrCodeManager.onQRCodeBitmapNotGenerated(gettingSessionInfoFailedVisibilityStatus);
        }
    }

}
