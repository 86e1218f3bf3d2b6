/*
 * Runnable carrying a generated QR bitmap; when run, it places the bitmap in the IME's image view
 * and records a completion metric.
 */
package com.amazon.tv.ime;

import android.graphics.Bitmap;
import android.util.Log;

import com.amazon.minerva.client.api.MetricEvent;
import com.amazon.tv.ime.util.MinervaMetricEmitter;
import com.amazon.tv.keyboardlibrary.AmazonKeyboardView;

public final class FireTVIME$17 implements Runnable {
    public final FireTVIME fireTVIME;
    /**
     * Bitmap fixed at construction and applied to the image view when run executes.
     */
    public final Bitmap qrCodeBitmap;

    public FireTVIME$17(FireTVIME fireTVIME, Bitmap bitmap) {
        this.fireTVIME = fireTVIME;
        this.qrCodeBitmap = bitmap;
    }

    @Override
    public final void run() {
        AmazonKeyboardView keyboardView = this.fireTVIME.mKeyboardView;
        // Does nothing, not even log, when the keyboard view is missing, its layout has no QR
        // code, or the image view is not set.
        if (keyboardView != null && keyboardView.includesQRCode() && this.fireTVIME.mQrCodeImageView != null) {
            Log.i(FireTVIME.TAG, "Setting QR Code bitmap to image view and showing QR Code layout");
            try {
                this.fireTVIME.mQrCodeImageView.setImageBitmap(this.qrCodeBitmap);
                Log.i(MinervaMetricEmitter.TAG, "Recording QR Code Generation Complete Metric");
                // The metric is built only after setImageBitmap returns without throwing, so a
                // failed update is logged but not counted.
                MetricEvent metricEvent = new MetricEvent("psd22jxs", "vm04/2/02330400");
                metricEvent.addString("GenerateQRCodeComplete", "qrCodeGenerateComplete");
                metricEvent.addLong("Count", 1L);
                MinervaMetricEmitter.recordMetricEvent(metricEvent);
            } catch (Exception e) {
                Log.e(FireTVIME.TAG, "Updating keyboard view with QR code bitmap failed", e);
            }
        }
    }
}
