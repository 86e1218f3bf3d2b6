/*
 * Holds the objects the QR code feature needs, shared by all its suppliers. The constructor fixes
 * the context-derived values. The mutable fields start null and are filled by the matching
 * supplier's get, each of which checks for null, creates the object and stores it. Any supplier
 * built over the same instance therefore returns the same cached object.
 */
package com.amazon.tv.ime.qrcode;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import com.amazon.tv.ime.network.SessionInfoApiGatewayProvider;
import com.amazon.tv.ime.types.AwsRegion;
import com.amazon.tv.ime.util.MinervaMetricEmitter;

import java.util.concurrent.ExecutorService;

import okhttp3.logging.HttpLoggingInterceptor;

@SuppressLint("ServiceCast")
public final class QRCodeDependencies {
    public final Context mContext;
    public final String mPackageName;
    public final Resources mResources;
    public final SharedPreferences mSharedPreferences;
    /**
     * Compared with each marketplace's pfm to choose the AWS region.
     */
    public final String mAmazonMarketPlaceID;
    /**
     * Passed on to the session info handler.
     */
    public final MinervaMetricEmitter mMinervaMetricEmitter;

    /* These are set after initialization */
    public QRCodeGenerator mQRCodeGenerator;
    /**
     * Each field below is filled by the matching supplier's get and reused after that.
     */
    public ExecutorService mExecutorService;
    public QRCodeVisibilityController mQRCodeVisibilityController;
    public TokenProvider mTokenProvider;
    public AwsRegion mAwsRegion;
    public HttpLoggingInterceptor mHTTPLoggingInterceptor;
    public SessionInfoApiGatewayProvider mSessionInfoApiGatewayProvider;
    public SessionInfoHandler mSessionInfoHandler;

    public QRCodeDependencies(Context context, final String amazonMarketPlaceID, final MinervaMetricEmitter minervaMetricEmitter) {
        mContext = context;
        // Package name and resources are read once here, for the API gateway provider.
        mPackageName = mContext.getPackageName();
        mResources = mContext.getResources();
        // A private preferences file named "SessionInfoHandler", handed to the session info
        // handler.
        mSharedPreferences = mContext.getSharedPreferences("SessionInfoHandler", Context.MODE_PRIVATE);
        mAmazonMarketPlaceID = amazonMarketPlaceID;
        mMinervaMetricEmitter = minervaMetricEmitter;
    }

}
