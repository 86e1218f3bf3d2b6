/*
 * Decides whether the keyboard shows a QR code and drives how the code is made.
 * generateQRCodeBitmapIfNeeded checks setup, profile and network first. If a bitmap is already
 * kept in mQRCodeBitmap and the stored token is still valid, it shows that bitmap. Otherwise it
 * submits mGetSessionInfoRunnable to the executor, which takes session info from shared
 * preferences or from the cloud through SessionInfoHandler. SessionInfoFetchCallback then builds
 * the bitmap from generateQRCodeURL and writes mQRCodeBitmap back. Each failure goes to
 * onQRCodeBitmapNotGenerated, which either hides the code for good or runs the whole check again.
 */
package com.amazon.tv.ime.qrcode;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.View;

import com.amazon.tv.ime.FireTVIME;
import com.amazon.tv.ime.FireTVIME$15;
import com.amazon.tv.ime.FireTVIME$16;
import com.amazon.tv.ime.FireTVIME$17;
import com.amazon.tv.ime.R;
import com.amazon.tv.ime.models.FireTvImeSupplier;
import com.amazon.tv.ime.qrcode.callbacks.QRCodeBitmapProviderCallback;
import com.amazon.tv.ime.qrcode.types.QRCodeVisibilityStatus;
import com.amazon.tv.ime.types.AwsRegion;
import com.amazon.tv.ime.types.SessionInfo;
import com.amazon.tv.ime.util.Utils;
import com.amazon.tv.sysappsinternal.SystemPropertyUtil;

import java.util.concurrent.ExecutorService;

public final class QRCodeManager {

    public static final String TAG = Utils.getSafeTag(QRCodeManager.class.getSimpleName());

    public final Context mContext;
    /**
     * Cast to FireTVIME wherever it is used, so it must be one; its layout, retry counter and own
     * manager are read and changed from here.
     */
    public final QRCodeBitmapProviderCallback mQRCodeBitmapProviderCallback;

    public final FireTvImeSupplier<QRCodeGenerator> mQRCodeGenerator;
    public final FireTvImeSupplier<QRCodeVisibilityController> mQRCodeVisibilityController;
    public final FireTvImeSupplier<SessionInfoHandler> mSessionInfoHandler;
    public final FireTvImeSupplier<ExecutorService> mGenerateQRCodeExecutorService;
    public final FireTvImeSupplier<AwsRegion> mRegion;

    /**
     * Last generated bitmap, null until SessionInfoFetchCallback stores one; it is written on the
     * executor thread and reused only while the token is still valid.
     */
    public Bitmap mQRCodeBitmap = null;

    public QRCodeManager(
        final Context context,
        final QRCodeDependencies dependencies,
        QRCodeBitmapProviderCallback qrCodeBitmapProviderCallback
    ) {
        mContext = context;

        mQRCodeGenerator = new QRCodeGeneratorSupplier(dependencies);
        mQRCodeVisibilityController = new QRCodeVisibilityControllerSupplier(dependencies, context);
        mSessionInfoHandler = new SessionInfoHandlerSupplier(dependencies);
        mGenerateQRCodeExecutorService = new ExecutorServiceSupplier(dependencies);
        mRegion = new AwsRegionSupplier(dependencies);

        this.mQRCodeBitmapProviderCallback = qrCodeBitmapProviderCallback;
    }

    /**
     * Acts on the status ordinal. The retry counter lives on FireTVIME and only grows here: the
     * first and second failures call generateQRCodeBitmapIfNeeded again, and the third (counter 3)
     * hides the code, so the recursion through that method stops after three failures. Statuses
     * with other ordinals are only logged.
     */
    public final void onQRCodeBitmapNotGenerated(final QRCodeVisibilityStatus qrCodeVisibilityStatus) {
        Log.e(TAG, "Generating QR Code Failed: " + qrCodeVisibilityStatus);
        final FireTVIME fireTVIME = (FireTVIME) mQRCodeBitmapProviderCallback;
        // The first five statuses are final; the seventh and eighth are retried a limited number of times.
        final int ordinal = qrCodeVisibilityStatus.ordinal();
        if (ordinal == 0 || ordinal == 1 || ordinal == 2 || ordinal == 3 || ordinal == 4) {
            fireTVIME.onQrCodeIsNotVisible(qrCodeVisibilityStatus);
        } else if (ordinal == 6 || ordinal == 7) {
            final int retryCount = ++fireTVIME.qrCodeGenerationRetryCount;
            if (retryCount >= 3) {
                Log.w(FireTVIME.TAG, "Did not generate QR Code after 3 times: " + qrCodeVisibilityStatus);
                fireTVIME.onQrCodeIsNotVisible(qrCodeVisibilityStatus);
            } else {
                Log.i(FireTVIME.TAG, "Did not generate QR Code after "
                        + fireTVIME.qrCodeGenerationRetryCount + ". time. Retrying...");
                fireTVIME.mQRCodeManager.generateQRCodeBitmapIfNeeded();
            }
        }
    }

    /**
     * Runs once every visibility check has passed. A stored bitmap is shown again only while
     * isQRTokenValid holds, because the URL it encodes carries that token; otherwise the session
     * lookup is moved onto the executor.
     */
    private final class VisibleQRCodeAction {
        void onQRCodeShouldBeVisible() {
            if (mQRCodeBitmap != null && mSessionInfoHandler.get().isQRTokenValid()) {
                Log.i(TAG, "Generating QR Code Success");
                final Bitmap qrCodeBitmap = mQRCodeBitmap;
                final FireTVIME fireTVIME = (FireTVIME) mQRCodeBitmapProviderCallback;
                Log.w(FireTVIME.TAG, "QR Code Generated Successfully");
                final View qrCodeLinearLayout = fireTVIME.mQrCodeLinearLayout;
                if (qrCodeLinearLayout != null) {
                    qrCodeLinearLayout.setVisibility(View.VISIBLE);
                }
                // Both tasks go to the main looper, so they run in the order posted, the second
                // with the bitmap captured above.
                new Handler(Looper.getMainLooper()).post(new FireTVIME$16(fireTVIME));
                new Handler(Looper.getMainLooper()).post(new FireTVIME$17(fireTVIME, qrCodeBitmap));
            } else {
                Log.d(TAG, "Start Generating QR Code Bitmap");
                mGenerateQRCodeExecutorService.get().submit(mGetSessionInfoRunnable);
            }
        }
    }

    /**
     * Anything fetchSessionInfo lets escape is reported as a session info failure; submit would
     * otherwise keep the exception in a Future that nothing here reads.
     */
    public final Runnable mGetSessionInfoRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                fetchSessionInfo();
            } catch (Exception e) {
                onQRCodeBitmapNotGenerated(QRCodeVisibilityStatus.GETTING_SESSION_INFO_FAILED);
                Log.e(TAG, "Getting Session Info Failed: ", e);
            }
        }
    };

    // Uses the session info cached in shared preferences while its token is valid, otherwise fetches it from the cloud.
    private void fetchSessionInfo() {
        final QRCodeVisibilityStatus getSessionInfoFailedVisibilityStatus
                = QRCodeVisibilityStatus.GETTING_SESSION_INFO_FAILED;
        final SessionInfoHandler sessionInfoHandler = mSessionInfoHandler.get();
        final SessionInfoFetchCallback sessionInfoFetchCallback = new SessionInfoFetchCallback(this);

        SessionInfo sessionInfo = null;
        try {
            Log.d(SessionInfoHandler.TAG, "Fetching Session Info from Shared Prefs");
            // The cache is read only while the token is valid. An empty string, which is the
            // default for a missing key, counts as no cache, and a read or parse error is logged
            // and falls through to the cloud path.
            if (sessionInfoHandler.isQRTokenValid()) {
                final String sessionInfoJson = sessionInfoHandler.mSharedPreferences
                        .getString(sessionInfoHandler.getSharedPreferencesSessionInfoKey(), "");
                if (!sessionInfoJson.isEmpty()) {
                    sessionInfo = sessionInfoHandler.mGson.fromJson(sessionInfoJson, SessionInfo.class);
                }
            }
        } catch (Exception e) {
            Log.e(SessionInfoHandler.TAG, "Exception Fetching Session Info from Shared Prefs", e);
        }

        if (sessionInfo != null) {
            Log.d(SessionInfoHandler.TAG, "Fetching Session Info From Shared Prefs Success");
            sessionInfoFetchCallback.onFetchSessionInfoSuccess(sessionInfo);
        } else {
            try {
                final FireTVIME fireTVIME = (FireTVIME) mQRCodeBitmapProviderCallback;
                final View qrCodeLinearLayout = fireTVIME.mQrCodeLinearLayout;
                if (qrCodeLinearLayout != null) {
                    // This runs on the executor thread; views change on the main thread.
                    new Handler(Looper.getMainLooper()).post(() -> qrCodeLinearLayout.setVisibility(View.VISIBLE));
                }
                // These main-thread posts are queued before the blocking cloud request, so they
                // can run while the request and its retries still occupy this thread.
                new Handler(Looper.getMainLooper()).post(new FireTVIME$15(fireTVIME));
                // Reports its own outcome to the callback or to onQRCodeBitmapNotGenerated; the
                // catches below handle only what escapes it.
                sessionInfoHandler.fetchSessionInfoFromCloud(sessionInfoFetchCallback);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                Log.e(SessionInfoHandler.TAG, "Fetching Session Info From Cloud Failed", e);
                onQRCodeBitmapNotGenerated(getSessionInfoFailedVisibilityStatus);
            } catch (Exception e) {
                Log.e(SessionInfoHandler.TAG, "Fetching Session Info From Cloud Failed", e);
                onQRCodeBitmapNotGenerated(getSessionInfoFailedVisibilityStatus);
            }
        }
    }

    /**
     * The first check that fails decides the reported status. A missing user_setup_complete
     * setting reads as 0, so it counts as setup not done. No active network, or one that is not
     * connected, gives NETWORK_DISCONNECTED, and any exception from these checks becomes
     * VISIBILITY_CHECK_ERROR.
     */
    public final void generateQRCodeBitmapIfNeeded() {
        final QRCodeVisibilityController qrCodeVisibilityController = mQRCodeVisibilityController.get();
        final ContentResolver contentResolver = mContext.getContentResolver();
        final VisibleQRCodeAction visibleQRCodeAction = new VisibleQRCodeAction();
        // The QR code is shown only after setup, on an adult profile and with a connected network.
        try {
            if (Settings.Secure.getInt(contentResolver, "user_setup_complete", 0) != 1) {
                onQRCodeBitmapNotGenerated(QRCodeVisibilityStatus.OOBE_NOT_COMPLETE);
            } else if (!Utils.isAdultProfile()) {
                onQRCodeBitmapNotGenerated(QRCodeVisibilityStatus.CHILD_PROFILE);
            } else {
                final NetworkInfo activeNetworkInfo
                        = qrCodeVisibilityController.mConnectivityManager.getActiveNetworkInfo();
                if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
                    visibleQRCodeAction.onQRCodeShouldBeVisible();
                } else {
                    onQRCodeBitmapNotGenerated(QRCodeVisibilityStatus.NETWORK_DISCONNECTED);
                }
            }
        } catch (Exception e) {
            Log.e(QRCodeVisibilityController.TAG, "Checking if QR code is visible failed", e);
            onQRCodeBitmapNotGenerated(QRCodeVisibilityStatus.VISIBILITY_CHECK_ERROR);
        }
    }

    /**
     * Builds the link encoded in the QR code. The qr_code_stage property picks the base URL: prod,
     * which is also the default, selects the production string, and every other value selects the
     * beta one. With base B, token x, topic y, client z and a region constant named R1, the result
     * is B?t=x&tn=y&c=z&r=R1.
     */
    public final String generateQRCodeURL(final SessionInfo sessionInfo) {
        final String qrCodeStage = SystemPropertyUtil.getProperty("qr_code_stage", "prod");
        final int qrCodeBaseUrlId;
        if ("prod".equals(qrCodeStage)) {
            qrCodeBaseUrlId = R.string.qr_code_base_url_prod;
        } else {
            qrCodeBaseUrlId = R.string.qr_code_base_url_beta;
        }

        final String qrCodeBaseURL = mContext.getResources().getString(qrCodeBaseUrlId);

        return qrCodeBaseURL
                + "?t=" + sessionInfo.getQrToken()
                + "&tn=" + sessionInfo.getTopic()
                + "&c=" + sessionInfo.getClientID()
                + "&r=" + mRegion.get().name();
    }
}
