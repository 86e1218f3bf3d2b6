/*
 * Holds the ConnectivityManager that QRCodeManager asks for the active network before it shows a
 * QR code.
 */
package com.amazon.tv.ime.qrcode;

import android.net.ConnectivityManager;

import com.amazon.tv.ime.util.Utils;

public final class QRCodeVisibilityController {

    public static final String TAG = Utils.getSafeTag(QRCodeVisibilityController.class.getSimpleName());

    public final ConnectivityManager mConnectivityManager;

    public QRCodeVisibilityController(final ConnectivityManager connectivityManager) {
        mConnectivityManager = connectivityManager;
    }

}
