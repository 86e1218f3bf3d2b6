/*
 * Lazily builds the QR code visibility controller around the system connectivity service and
 * caches it in the shared dependencies.
 */
package com.amazon.tv.ime.qrcode;

import android.content.Context;
import android.net.ConnectivityManager;

import com.amazon.tv.ime.models.FireTvImeSupplier;

public final class QRCodeVisibilityControllerSupplier implements FireTvImeSupplier<QRCodeVisibilityController> {

    private final QRCodeDependencies dependencies;
    /**
     * A separate context from the one in dependencies; only this one is used to look up the system
     * service.
     */
    private final Context context;

    public QRCodeVisibilityControllerSupplier(final QRCodeDependencies dependencies, final Context context) {
        this.dependencies = dependencies;
        this.context = context;
    }

    @Override
    public QRCodeVisibilityController get() {
        if (dependencies.mQRCodeVisibilityController == null) {
            // The service lookup happens once, when the controller is first created.
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            dependencies.mQRCodeVisibilityController = new QRCodeVisibilityController(connectivityManager);
        }
        return dependencies.mQRCodeVisibilityController;
    }

}
