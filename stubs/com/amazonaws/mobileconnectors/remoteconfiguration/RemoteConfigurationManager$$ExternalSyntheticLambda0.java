/*
 * Stand-in for the remote configuration client com.amazonaws.mobileconnectors.remoteconfiguration:
 * the task that runs one sync of a manager for a callback.
 */
package com.amazonaws.mobileconnectors.remoteconfiguration;

public final class RemoteConfigurationManager$$ExternalSyntheticLambda0 implements Runnable {
    private final RemoteConfigurationManager mManager;
    private final ConfigurationSyncCallback mCallback;

    public RemoteConfigurationManager$$ExternalSyntheticLambda0(RemoteConfigurationManager manager,
            ConfigurationSyncCallback callback) {
        mManager = manager;
        mCallback = callback;
    }

    @Override
    public void run() {
        mManager.sync(mCallback);
    }
}
