/*
 * Lazily creates one executor and keeps it in the shared dependencies. Every caller gets the same
 * instance.
 */
package com.amazon.tv.ime.qrcode;

import com.amazon.tv.ime.models.FireTvImeSupplier;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ExecutorServiceSupplier implements FireTvImeSupplier<ExecutorService> {

    private final QRCodeDependencies dependencies;

    public ExecutorServiceSupplier(QRCodeDependencies dependencies) {
        this.dependencies = dependencies;
    }

    @Override
    public ExecutorService get() {
        if (dependencies.mExecutorService == null) {
            // A single worker thread runs submitted tasks one at a time, in submission order.
            dependencies.mExecutorService = Executors.newSingleThreadExecutor();
        }
        return dependencies.mExecutorService;
    }

}
