/*
 * Lazily builds the session info handler and caches it in the shared dependencies.
 */
package com.amazon.tv.ime.qrcode;

import com.amazon.tv.ime.models.FireTvImeSupplier;

public final class SessionInfoHandlerSupplier implements FireTvImeSupplier<SessionInfoHandler> {

    private final QRCodeDependencies dependencies;

    public SessionInfoHandlerSupplier(QRCodeDependencies dependencies) {
        this.dependencies = dependencies;
    }

    @Override
    public SessionInfoHandler get() {
        if (dependencies.mSessionInfoHandler == null) {
            // Every supplier wraps the same dependencies, so the handler reaches the same cached
            // token provider, region and gateway as all other users.
            final TokenProviderSupplier tokenProviderSupplier = new TokenProviderSupplier(dependencies);

            final AwsRegionSupplier awsRegionSupplier = new AwsRegionSupplier(dependencies);

            final SessionInfoApiGatewayProviderSupplier sessionInfoApiGatewayProviderSupplier = 
                new SessionInfoApiGatewayProviderSupplier(dependencies);

            // The handler gets the shared preferences file and the metric emitter straight from
            // dependencies.
            dependencies.mSessionInfoHandler = new SessionInfoHandler(tokenProviderSupplier, dependencies.mSharedPreferences,
                    awsRegionSupplier, sessionInfoApiGatewayProviderSupplier, dependencies.mMinervaMetricEmitter);
        }
        return dependencies.mSessionInfoHandler;
    }

}
