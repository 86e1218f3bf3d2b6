/*
 * Stand-in for the remote configuration client com.amazonaws.mobileconnectors.remoteconfiguration,
 * which no registry serves: the receiver of a sync's result.
 */
package com.amazonaws.mobileconnectors.remoteconfiguration;

import com.amazonaws.mobileconnectors.remoteconfiguration.internal.ConfigurationImpl;

public interface ConfigurationSyncCallback {
    void handleSyncSuccess(ConfigurationImpl configuration);

    void handleSyncFailure(Exception exception);
}
