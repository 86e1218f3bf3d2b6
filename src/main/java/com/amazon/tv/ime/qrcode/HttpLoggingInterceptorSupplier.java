/*
 * Builds the HTTP logging interceptor once and keeps it in the shared dependencies. The
 * interceptor type is set to the logging kind, and the other kinds throw IllegalArgumentException.
 */
package com.amazon.tv.ime.qrcode;

import com.amazon.tv.ime.models.FireTvImeSupplier;
import com.amazon.tv.ime.types.NetworkInterceptorType;

import okhttp3.logging.HttpLoggingInterceptor;

public final class HttpLoggingInterceptorSupplier implements FireTvImeSupplier<HttpLoggingInterceptor> {

    private final QRCodeDependencies dependencies;

    public HttpLoggingInterceptorSupplier(QRCodeDependencies dependencies) {
        this.dependencies = dependencies;
    }

    @Override
    public HttpLoggingInterceptor get() {
        if (dependencies.mHTTPLoggingInterceptor == null) {
            final NetworkInterceptorType interceptorType = NetworkInterceptorType.HTTP_LOGGING_INTERCEPTOR;

            if (interceptorType.equals(NetworkInterceptorType.HTTP_LOGGING_INTERCEPTOR)) {
                HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
                // Level NONE makes the interceptor log no requests or responses.
                httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
                dependencies.mHTTPLoggingInterceptor = httpLoggingInterceptor;
            } else if (NetworkInterceptorType.SESSION_INFO_API_INTERCEPTOR.equals(interceptorType)) {
                throw new IllegalArgumentException("Missing MAP Token");
            } else {
                throw new IllegalArgumentException("Unknown Interceptor: " + interceptorType);
            }
        }
        return dependencies.mHTTPLoggingInterceptor;
    }

}
