/*
 * Stand-in for the remote configuration client com.amazonaws.mobileconnectors.remoteconfiguration.
 * The configuration server is not rebuilt: the manager keeps the default configuration in its
 * database when it is made, and a sync hands back what that database holds (a test's own call may
 * put a newer configuration there).
 */
package com.amazonaws.mobileconnectors.remoteconfiguration;

import android.content.Context;

import com.amazonaws.mobileconnectors.remoteconfiguration.exceptions.ConfigurationNotFoundException;
import com.amazonaws.mobileconnectors.remoteconfiguration.internal.ConfigurationDb;
import com.amazonaws.mobileconnectors.remoteconfiguration.internal.ConfigurationImpl;

import org.json.JSONObject;

import java.util.concurrent.ConcurrentHashMap;

public class RemoteConfigurationManager {
    public final ConfigurationDb mConfigurationDb;

    public RemoteConfigurationManager(Builder builder) {
        mConfigurationDb = new ConfigurationDb(builder.mContext, builder.mAppConfigId);
        if (mConfigurationDb.readConfiguration() == null) {
            mConfigurationDb.saveConfiguration(new ConfigurationImpl(builder.mDefaultConfiguration.toString()));
        }
    }

    /**
     * Reports the stored configuration to the callback, or its absence as a failure.
     */
    public void sync(ConfigurationSyncCallback callback) {
        ConfigurationImpl configuration = mConfigurationDb.readConfiguration();
        if (configuration != null) {
            callback.handleSyncSuccess(configuration);
        } else {
            callback.handleSyncFailure(new ConfigurationNotFoundException("Configuration not found"));
        }
    }

    public static class Builder {
        /**
         * One manager per app configuration id.
         */
        public static final ConcurrentHashMap<String, RemoteConfigurationManager> MANAGERS =
                new ConcurrentHashMap<String, RemoteConfigurationManager>();

        public final Context mContext;
        public final String mAppConfigId;
        public JSONObject mDefaultConfiguration;

        public Builder(Context context, String appConfigId) {
            mContext = context;
            mAppConfigId = appConfigId;
        }
    }
}
