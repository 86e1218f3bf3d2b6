/*
 * Lazily builds the token provider from account and token managers created over the shared
 * context, and caches it in the shared dependencies.
 */
package com.amazon.tv.ime.qrcode;

import android.content.Context;

import com.amazon.identity.auth.device.api.MAPAccountManager;
import com.amazon.identity.auth.device.api.MultipleAccountManager;
import com.amazon.identity.auth.device.api.TokenManagement;
import com.amazon.tv.ime.models.FireTvImeSupplier;

public final class TokenProviderSupplier implements FireTvImeSupplier<TokenProvider> {

    private final QRCodeDependencies dependencies;

    public TokenProviderSupplier(QRCodeDependencies dependencies) {
        this.dependencies = dependencies;
    }

    @Override
    public TokenProvider get() {
        if (dependencies.mTokenProvider == null) {
            final Context context = dependencies.mContext;
            // The three managers are created here only once, together with the provider, and the
            // package name is passed along with them.
            dependencies.mTokenProvider = new TokenProvider(new TokenManagement(context),
                    new MultipleAccountManager(context),
                    new MAPAccountManager(context),
                    dependencies.mPackageName);
        }
        return dependencies.mTokenProvider;
    }

}
