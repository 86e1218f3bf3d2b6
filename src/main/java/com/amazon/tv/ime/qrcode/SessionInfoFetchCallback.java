/*
 * Turns fetched or cached session info into the QR code bitmap and shows it, calling back into the
 * QRCodeManager it was built with. It runs on whatever thread calls it, which for both callers in
 * this package is the executor thread. It writes the result into the manager's mQRCodeBitmap so
 * later visibility checks can reuse it.
 */
package com.amazon.tv.ime.qrcode;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import com.amazon.tv.ime.FireTVIME;
import com.amazon.tv.ime.FireTVIME$16;
import com.amazon.tv.ime.FireTVIME$17;
import com.amazon.tv.ime.R;
import com.amazon.tv.ime.qrcode.types.QRCodeVisibilityStatus;
import com.amazon.tv.ime.types.SessionInfo;

public final class SessionInfoFetchCallback {

    public final QRCodeManager qrCodeManager;

    public SessionInfoFetchCallback(final QRCodeManager qrCodeManager) {
        this.qrCodeManager = qrCodeManager;
    }

    public final void onFetchSessionInfoSuccess(final SessionInfo sessionInfo) {
        Log.i(QRCodeManager.TAG, "Getting Session Info Success");

        final Resources res = qrCodeManager.mContext.getResources();
        final QRCodeVisibilityStatus qrCodeGenerationFailedVisibilityStatus
                = QRCodeVisibilityStatus.QR_CODE_GENERATION_FAILED;

        try {
            final QRCodeGenerator qrCodeGenerator = qrCodeManager.mQRCodeGenerator.get();

            // The field is assigned even when generation returns null, so a failed run clears an
            // earlier bitmap; an exception before the assignment leaves the old one in place. Size
            // and both colors come from resources.
            qrCodeManager.mQRCodeBitmap = qrCodeGenerator
                .generateQrCodeBitMap(
                    qrCodeManager.generateQRCodeURL(sessionInfo),
                    res.getInteger(R.integer.qr_code_size),
                    res.getColor(R.color.qr_code_main_color),
                    res.getColor(R.color.qr_code_secondary_color)
                );

            if (qrCodeManager.mQRCodeBitmap != null) {
                Log.i(QRCodeManager.TAG, "Generating QR Code Success");
                final Bitmap qrCodeBitmap = qrCodeManager.mQRCodeBitmap;
                final FireTVIME fireTVIME = (FireTVIME) qrCodeManager.mQRCodeBitmapProviderCallback;
                Log.w(FireTVIME.TAG, "QR Code Generated Successfully");
                final View qrCodeLinearLayout = fireTVIME.mQrCodeLinearLayout;
                if (qrCodeLinearLayout != null) {
                    qrCodeLinearLayout.setVisibility(View.VISIBLE);
                }
                new Handler(Looper.getMainLooper()).post(new FireTVIME$16(fireTVIME));
                new Handler(Looper.getMainLooper()).post(new FireTVIME$17(fireTVIME, qrCodeBitmap));
            } else {
                // A null bitmap and any exception report the same status, so both follow the same
                // retry rule in the manager.
                qrCodeManager.onQRCodeBitmapNotGenerated(qrCodeGenerationFailedVisibilityStatus);
            }
        } catch (Exception e) {
            Log.e(QRCodeManager.TAG, "Generating QR Code Failed", e);
            qrCodeManager.onQRCodeBitmapNotGenerated(qrCodeGenerationFailedVisibilityStatus);
        }
    }

}
