/*
 * Background job that fetches the account's primary email and saves it when no stored entry is
 * flagged primary. onHandleWork checks storage and then, on a new single-thread executor, gets a
 * MAP access token, waiting up to five seconds. accessTokenLoaderCallback builds the profile URL
 * with that token and runs a GetEmailRequest on another executor. emailRetrievedCallback then
 * passes the address to the StoredEmailCache executor as an insert task. Each stage runs on its
 * own thread, so onHandleWork returns before the email is saved.
 */
package com.amazon.tv.ime.emailstore;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.JobIntentService;
import android.util.Log;

import com.amazon.identity.auth.device.api.MAPAccountManager;
import com.amazon.identity.auth.device.api.MAPCallbackErrorException;
import com.amazon.identity.auth.device.api.MAPFuture;
import com.amazon.identity.auth.device.api.TokenKeys;
import com.amazon.identity.auth.device.api.TokenManagement;
import com.amazon.tv.ime.util.Utils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class PrimaryEmailRetrievalJobIntentService extends JobIntentService {
    public static final String TAG = Utils.getSafeTag("PrimaryEmailRetrievalJobIntentService");
    public static final String ACTION_PRIMARY_EMAIL_RETRIEVAL_SERVICE = "com.amazon.tv.ime.emailstore.RETRIEVE_PRIMARY_EMAIL_ADDRESS";
    /**
     * Job id passed to enqueueWork; JobIntentService needs the same id on every enqueue of this
     * service.
     */
    public final static int PRIMARY_EMAIL_SERVICE_JOB_ID = 8801;
    /**
     * System property that points the profile request at another server.
     */
    public static final String PROFILE_URL_PROPERTY = "com.amazon.tv.ime.profile.url";

    /**
     * Runs on the token executor's thread; it wires emailRetrievedCallback into a fresh manager
     * before the request can call back.
     */
    public final AccessTokenManager.TokenRetrievalCallback accessTokenLoaderCallback = new AccessTokenManager.TokenRetrievalCallback() {
        @Override
        public void onAccessTokenRetrieved(String accessToken) {
            Log.i(TAG, "MAP Token retrieved successfully");
            // Once we retrieve token, we pass in token to primaryEmailRetrievalManager
            final PrimaryEmailRetrievalManager primaryEmailRetrievalManager = new PrimaryEmailRetrievalManager();
            primaryEmailRetrievalManager.mCallback = emailRetrievedCallback;
            ExecutorService executorService = Executors.newSingleThreadExecutor();
            final PrimaryEmailRetrievalManager.GetEmailRequest request = primaryEmailRetrievalManager.new
                    GetEmailRequest();
            Log.i(PrimaryEmailRetrievalManager.TAG, "Email Request Created");
            executorService.execute(new Runnable() {
                @Override
                public void run() {
                    // Without the system property the public profile endpoint is used, and the
                    // token and the email-only attribute request go in the query string.
                    final String createdUrl = System.getProperty(PROFILE_URL_PROPERTY, "https://api.amazon.com/user/profile")
                            + "?access_token=" + accessToken + "&attributes=email";
                    try {
                        final URL url = new URL(createdUrl);
                        request.makeRequest(url);
                    } catch (MalformedURLException e) {
                        Log.e(PrimaryEmailRetrievalManager.TAG, "Malformed Url when retrieving email address", e);
                    }
                }
            });
            // shutdown lets the queued request finish and then ends the thread; it neither waits
            // nor cancels.
            executorService.shutdown();
        }
    };

    public final PrimaryEmailRetrievalManager.EmailRetrievedCallback emailRetrievedCallback = new PrimaryEmailRetrievalManager.EmailRetrievedCallback() {
        @Override
        public void onEmailRetrieved(String email) {
            Log.i(TAG, "Saving retrieved primary email into storage");
            // Saving runs on the cache's executor rather than this callback's thread, with the
            // application context, the email and true passed to the task.
            final StoredEmailCache cache = StoredEmailCache.getInstance();
            final Context applicationContext = PrimaryEmailRetrievalJobIntentService.this.getApplicationContext();
            cache.mExecutorService.execute(new StoredEmailCache.InsertEmailTask(cache, applicationContext, email, true));
        }
    };

    @Override
    public final void onHandleWork(Intent intent) {
        Log.i(TAG, "PrimaryEmailRetrieval Service Started");

        // Intents with any other action do nothing; a null action throws here.
        if (intent.getAction().equals(ACTION_PRIMARY_EMAIL_RETRIEVAL_SERVICE)) {
            final EmailStorageWrapper emailStorageWrapper = EmailStorageWrapper.getInstance(this.getApplicationContext());
            final List<StoredEmail> emailList = emailStorageWrapper.getEmailListFromStorage();
            // If any stored entry is already primary the job stops, so repeated runs make no
            // network call.
            for (StoredEmail email : emailList) {
                if (email.mPrimary) {
                    Log.i(TAG, "No primary email retrieval necessary");
                    return;
                }
            }
            final Context applicationContext = this.getApplicationContext();
            final AccessTokenManager accessTokenManager = new AccessTokenManager(applicationContext,
                    accessTokenLoaderCallback);
            // The fields are copied to locals so the runnable can capture them as effectively
            // final.
            MAPAccountManager mapAccountManager = accessTokenManager.mMapAccountManager;
            TokenManagement tokenManagement = accessTokenManager.mTokenManagement;
            AccessTokenManager.TokenRetrievalCallback callback = accessTokenManager.mCallback;
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        final String account = mapAccountManager.getAccount();
                        final String accountPackage = TokenKeys
                                .getAccessTokenKeyForPackage(applicationContext.getPackageName());
                        final MAPFuture<Bundle> accessTokenFuture;
                        accessTokenFuture = tokenManagement.getToken(account, accountPackage,
                                null, null);
                        // get blocks this worker thread for up to five seconds; a timeout,
                        // interruption or MAP error is logged and no email request is made.
                        final Bundle authTokenResultBundle = accessTokenFuture.get(5, TimeUnit.SECONDS);
                        // A bundle without value_key gives a null token, which is still passed on
                        // and becomes the text "null" in the URL.
                        final String token = authTokenResultBundle.getString("value_key");
                        callback.onAccessTokenRetrieved(token);
                    } catch (final MAPCallbackErrorException | InterruptedException
                            | ExecutionException | TimeoutException e) {
                        Log.e(AccessTokenManager.TAG, "Unable to fetch token ", e);
                    } catch (Exception e) {
                        Log.e(AccessTokenManager.TAG, "Unable to retrieve Map Token", e);
                    }
                }
            });
            // shutdown returns at once, so onHandleWork completes while the token fetch may still
            // be running.
            executor.shutdown();
        }
    }
}
