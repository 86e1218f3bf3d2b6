/*
 * Adds a token header to every request sent through the OkHttp client it is attached to.
 */
package com.amazon.tv.ime.network;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * An interceptor adds an authentication header for the request which
 * fetches remote session info
 *
 */
public final class SessionInfoAPIInterceptor implements Interceptor {

    public final String mMAPToken;

    public SessionInfoAPIInterceptor(final String mapToken) {
        mMAPToken = mapToken;
    }

    @Override
    public final Response intercept(final Chain chain) throws IOException, IllegalArgumentException {
        // A null token is rejected for each request rather than at construction, so the failure
        // shows up on the first call.
        if (mMAPToken == null) {
            throw new IllegalArgumentException("Null Token");
        }

        // newBuilder copies the request, leaving the original unchanged. addHeader appends rather
        // than replacing an existing header of the same name.
        final Request request = chain.request().newBuilder()
                .addHeader("firetvwebapp-auth-token", mMAPToken)
                .build();

        return chain.proceed(request);
    }
}
