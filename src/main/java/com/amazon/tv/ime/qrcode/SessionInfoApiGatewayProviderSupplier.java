/*
 * Lazily builds the session info API gateway provider and caches it in the shared dependencies. It
 * gives the provider the package name, the resources, a stage number read from a system property,
 * and suppliers for the interceptor and the region.
 */
package com.amazon.tv.ime.qrcode;

import com.amazon.tv.ime.models.FireTvImeSupplier;
import com.amazon.tv.ime.network.SessionInfoApiGatewayProvider;
import com.amazon.tv.sysappsinternal.SystemPropertyUtil;

public final class SessionInfoApiGatewayProviderSupplier implements FireTvImeSupplier<SessionInfoApiGatewayProvider> {

    private final QRCodeDependencies dependencies;

    public SessionInfoApiGatewayProviderSupplier(QRCodeDependencies dependencies) {
        this.dependencies = dependencies;
    }

    @Override
    public SessionInfoApiGatewayProvider get() {
        if (dependencies.mSessionInfoApiGatewayProvider == null) {
            // Suppliers are passed instead of values, so the interceptor and region are resolved
            // only when the provider asks for them.
            final HttpLoggingInterceptorSupplier httpLoggingInterceptorSupplier = new HttpLoggingInterceptorSupplier(dependencies);
            // Stage 2 for "prod", otherwise 1
            final int apiStageNumber = "prod".equals(SystemPropertyUtil.getProperty("qr_code_stage", "prod")) ? 2 : 1;

            final AwsRegionSupplier awsRegionSupplier = new AwsRegionSupplier(dependencies);

            // A "qr_code_stage" property that is missing counts as "prod", so the stage defaults
            // to 2.
            dependencies.mSessionInfoApiGatewayProvider = new SessionInfoApiGatewayProvider(httpLoggingInterceptorSupplier,
                    dependencies.mResources, dependencies.mPackageName, apiStageNumber, awsRegionSupplier);
        }
        return dependencies.mSessionInfoApiGatewayProvider;
    }

}
