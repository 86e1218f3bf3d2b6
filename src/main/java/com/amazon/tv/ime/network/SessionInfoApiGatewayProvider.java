/*
 * Builds Retrofit clients for FetchSessionInfoApi. The constructor resolves the base URL from a
 * string resource named after the stage and the AWS region, and sets the supplied logging
 * interceptor to log full bodies. provideFetchSessionInfoAPI then combines that logging
 * interceptor, a token interceptor, fixed timeouts and a Gson converter into an OkHttp client and
 * a Retrofit proxy.
 */
package com.amazon.tv.ime.network;

import android.content.res.Resources;

import com.amazon.tv.ime.models.FireTvImeSupplier;
import com.amazon.tv.ime.qrcode.AwsRegionSupplier;
import com.amazon.tv.ime.qrcode.HttpLoggingInterceptorSupplier;
import com.amazon.tv.ime.qrcode.models.FetchSessionInfoApi;
import com.amazon.tv.ime.qrcode.types.StageUtils;
import com.amazon.tv.ime.types.NetworkInterceptorType;
import com.google.gson.Gson;

import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public final class SessionInfoApiGatewayProvider {

    public final String mFetchSessionInfoBaseURL;

    public final FireTvImeSupplier<HttpLoggingInterceptor> mHTTPLoggingInterceptor;

    /**
     * Calls get() on both suppliers right away, so both must be able to supply a value at
     * construction.
     */
    public SessionInfoApiGatewayProvider(final HttpLoggingInterceptorSupplier httpLoggingInterceptor, final Resources resources,
                                         final String packageName, final int stage, final AwsRegionSupplier awsRegionFireTvImeSupplier) {
        mHTTPLoggingInterceptor = httpLoggingInterceptor;
        mHTTPLoggingInterceptor
                .get()
                .setLevel(HttpLoggingInterceptor.Level.BODY);

        final String stageOrBeta = StageUtils.getStage(stage);

        // For a stage string S and region R, the looked-up name is "fetch_session_info_S_R".
        // getIdentifier returns 0 when no such resource exists, and getString(0) then throws
        // Resources.NotFoundException, so an unknown combination fails here.
        mFetchSessionInfoBaseURL = resources.getString(resources.getIdentifier(
                "fetch_session_info_" + stageOrBeta + "_" + awsRegionFireTvImeSupplier.get().awsRegion, "string", packageName));
    }

    /**
     * Builds a new OkHttpClient and Retrofit instance on every call. A null token does not fail
     * here; it fails when the first request passes through SessionInfoAPIInterceptor.
     */
    public final FetchSessionInfoApi provideFetchSessionInfoAPI(String mapToken) {
        // With the type fixed to SESSION_INFO_API_INTERCEPTOR, the second branch runs and the
        // proxy sends the given token.
        final NetworkInterceptorType type = NetworkInterceptorType.SESSION_INFO_API_INTERCEPTOR;
        final Interceptor interceptor;
        if (NetworkInterceptorType.HTTP_LOGGING_INTERCEPTOR.equals(type)) {
            final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
            interceptor = loggingInterceptor;
        } else if (NetworkInterceptorType.SESSION_INFO_API_INTERCEPTOR.equals(type)) {
            interceptor = new SessionInfoAPIInterceptor(mapToken);
        } else {
            throw new IllegalArgumentException("Unknown Interceptor: " + type);
        }

        // The token interceptor is an application interceptor, and OkHttp runs those before
        // network interceptors, so the logging network interceptor sees the added header.
        // Connecting times out after 5 seconds; writing and reading each time out after 10
        // seconds.
        return new Retrofit.Builder()
                .baseUrl(mFetchSessionInfoBaseURL)
                .client(new OkHttpClient.Builder()
                        .addNetworkInterceptor(mHTTPLoggingInterceptor.get())
                        .addInterceptor(interceptor)
                        .connectTimeout(5, TimeUnit.SECONDS)
                        .writeTimeout(10, TimeUnit.SECONDS)
                        .readTimeout(10, TimeUnit.SECONDS)
                        .build())
                .addConverterFactory(new GsonConverterFactory(new Gson()))
                .build()
                .create(FetchSessionInfoApi.class);
    }
}
