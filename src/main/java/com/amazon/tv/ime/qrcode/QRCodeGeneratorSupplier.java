/*
 * Lazily creates one QR code generator and caches it in the shared dependencies.
 */
package com.amazon.tv.ime.qrcode;

import com.amazon.tv.ime.models.FireTvImeSupplier;

public final class QRCodeGeneratorSupplier implements FireTvImeSupplier<QRCodeGenerator> {

    private final QRCodeDependencies dependencies;

    public QRCodeGeneratorSupplier(QRCodeDependencies dependencies) {
        this.dependencies = dependencies;
    }

    @Override
    public QRCodeGenerator get() {
        if (dependencies.mQRCodeGenerator == null) {
            // Created only on the first call; later calls return the same instance.
            dependencies.mQRCodeGenerator = new QRCodeGenerator();
        }
        return dependencies.mQRCodeGenerator;
    }

}
