/*
 * Holds the account manager and token management objects built from one context, together with the
 * callback that receives the access token, so a worker thread can fetch a token and hand it back.
 */
package com.amazon.tv.ime.emailstore;

import android.content.Context;

import com.amazon.identity.auth.device.api.MAPAccountManager;
import com.amazon.identity.auth.device.api.TokenManagement;
import com.amazon.tv.ime.util.Utils;

public final class AccessTokenManager {
    public static final String TAG = Utils.getSafeTag("AccessTokenManager");
    public final MAPAccountManager mMapAccountManager;
    public final TokenManagement mTokenManagement;
    public final TokenRetrievalCallback mCallback;

    public interface TokenRetrievalCallback {
        /**
         * Called on whichever thread fetched the token; the job service's implementation uses it
         * to start the profile request.
         */
        void onAccessTokenRetrieved(String accessToken);
    }

    public AccessTokenManager(Context context, TokenRetrievalCallback callback) {
        mMapAccountManager = new MAPAccountManager(context);
        mTokenManagement = new TokenManagement(context);
        mCallback = callback;
    }
}
