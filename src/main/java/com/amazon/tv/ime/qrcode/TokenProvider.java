/*
 * Supplies the account identity and the access token used for the session info request.
 * getMapToken first resolves the account through getAccountDirectedId. It then asks
 * TokenManagement for this package's access token and waits up to ACCESS_TOKEN_TIMEOUT_MS. Every
 * failure yields null, which SessionInfoHandler treats as a failed fetch.
 */
package com.amazon.tv.ime.qrcode;

import android.util.Log;

import com.amazon.identity.auth.device.api.MAPAccountManager;
import com.amazon.identity.auth.device.api.MAPCallbackErrorException;
import com.amazon.identity.auth.device.api.MultipleAccountManager;
import com.amazon.identity.auth.device.api.TokenKeys;
import com.amazon.identity.auth.device.api.TokenManagement;
import com.amazon.tv.ime.util.Utils;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public final class TokenProvider {

    public static final String TAG = Utils.getSafeTag(TokenProvider.class.getSimpleName());

    /**
     * Two minutes, that is 120000 ms.
     */
    public static final long ACCESS_TOKEN_TIMEOUT_MS = TimeUnit.MILLISECONDS.convert(2, TimeUnit.MINUTES);

    public final TokenManagement mTokenManagement;
    public final MultipleAccountManager mMultipleAccountManager;
    public final MAPAccountManager mMapAccountManager;
    public final String mPackageName;

    public TokenProvider(
            final TokenManagement tokenManagement,
            final MultipleAccountManager multipleAccountManager,
            final MAPAccountManager mapAccountManager,
            final String packageName
    ) {
        mTokenManagement = tokenManagement;
        mMultipleAccountManager = multipleAccountManager;
        mMapAccountManager = mapAccountManager;
        mPackageName = packageName;
    }

    /**
     * Blocks for up to the timeout. Any exception is logged and gives null, and an interruption
     * also sets the thread's flag again so the calling executor thread still sees it.
     */
    public final String getMapToken() {
        Log.d(TAG,"Fetching MAP token");

        final String accountDirectedId = getAccountDirectedId();
        final String accessTokenKey = TokenKeys.getAccessTokenKeyForPackage(mPackageName);

        String token = null;

        try {
            token = mTokenManagement
                    .getValue(accountDirectedId, accessTokenKey,
                            null, ACCESS_TOKEN_TIMEOUT_MS);
        } catch (MAPCallbackErrorException ex) {
            Log.e(TAG, "MAPCallbackErrorException getting Amazon Token", ex);
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
            Log.e(TAG, "InterruptedException getting Amazon Token", ex);
        } catch (ExecutionException ex) {
            Log.e(TAG, "ExecutionException getting Amazon Token", ex);
        } catch (TimeoutException ex) {
            Log.e(TAG, "TimeoutException getting Amazon Token", ex);
        } catch (Exception ex) {
            Log.e(TAG, "Exception getting Amazon Token", ex);
        }

        return token;
    }

    /**
     * Looks up the primary account mapping for profile 0 first and falls back to the
     * MAPAccountManager account. A null or empty answer from both gives null, and each call
     * queries again with nothing cached.
     */
    public final String getAccountDirectedId() {
        String accountDirectedId;

        final MultipleAccountManager.AccountMappingType primaryMapping
                = MultipleAccountManager.PrimaryUserMappingType.createPrimaryMappingForProfile(0);
        final MultipleAccountManager.AccountMappingType[] mappings
                = new MultipleAccountManager.AccountMappingType[] {primaryMapping};

        accountDirectedId = mMultipleAccountManager.getAccountForMapping(mappings);

        if (accountDirectedId == null || accountDirectedId.isEmpty()) {
            // Fallback to MAPAccountManager in case no mapping was found.
            accountDirectedId = mMapAccountManager.getAccount();

            if (accountDirectedId == null || accountDirectedId.isEmpty()) {
                Log.w(TAG, "User is not associated with an amazon account!");
                return null;
            }
        }

        return accountDirectedId;
    }

}
