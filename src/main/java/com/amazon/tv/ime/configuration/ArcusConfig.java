/*
 * Keeps the keyboard's speech-to-text settings and QR-code flag, filled from a remote
 * configuration. A lazily created singleton builds or reuses a shared RemoteConfigurationManager,
 * seeded with a bundled default JSON asset. initialize() reads the last stored configuration
 * straight from that manager's database, applies it, and asks the scheduler for a sync job. When a
 * sync ends, the manager calls handleSyncSuccess or handleSyncFailure on this object. These apply
 * any new values and then finish the running job through mSyncCallback, which ArcusSyncJobService
 * sets before each sync.
 */
package com.amazon.tv.ime.configuration;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.amazon.tv.ime.util.MinervaMetricEmitter;
import com.amazon.tv.ime.util.Utils;
import com.amazon.tv.sysappsinternal.SystemPropertyUtil;
import com.amazonaws.mobileconnectors.remoteconfiguration.ConfigurationSyncCallback;
import com.amazonaws.mobileconnectors.remoteconfiguration.RemoteConfigurationManager;
import com.amazonaws.mobileconnectors.remoteconfiguration.exceptions.ConfigurationNotFoundException;
import com.amazonaws.mobileconnectors.remoteconfiguration.internal.ConfigurationDb;
import com.amazonaws.mobileconnectors.remoteconfiguration.internal.ConfigurationImpl;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;

public final class ArcusConfig implements ConfigurationSyncCallback {
    public static final String TAG = Utils.getSafeTag("ArcusConfig");

    /**
     * Set once by getInstance; later calls return it whatever Context they pass.
     */
    public static ArcusConfig INSTANCE;

    public final Context mContext;

    /**
     * Set by ArcusSyncJobService before each sync. While it is null, sync results are still
     * applied or recorded, but no job is finished or rescheduled.
     */
    public SyncCallback mSyncCallback;

    /**
     * Parsed on the first getRemoteConfigurationManager call and reused after that.
     */
    public JSONObject mDefaultConfiguration;

    /**
     * Starts empty and is replaced whole, never merged, whenever a configuration holds a
     * SpeechToTextConfiguration object.
     */
    public JSONObject mSpeechToTextConfig = new JSONObject();

    /**
     * Keeps its previous value when a configuration lacks IsQRCodeEnabled.
     */
    public boolean mIsQRCodeEnabled = false;

    public ArcusConfig(final Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * Synchronized so that concurrent first calls, such as one from the job's worker thread,
     * create only one instance.
     */
    public static synchronized ArcusConfig getInstance(final Context context) {
        if (INSTANCE != null) return INSTANCE;
        return (INSTANCE = new ArcusConfig(context.getApplicationContext()));
    }

    /**
     * Picks the prod or beta app configuration from the ImeSpeechToTextConfig system property.
     * Only the exact value "beta" selects beta; anything else, including an unset property,
     * selects prod.
     */
    public RemoteConfigurationManager getRemoteConfigurationManager() {
        if (mDefaultConfiguration == null) {
            // Default configuration is read once from the bundled asset
            String defaultConfigJson = "";
            // If the asset cannot be opened or read, the error is logged and the parse below
            // decides what default is used.
            try (InputStream asset = mContext.getAssets().open("arcus_config.json")) {
                defaultConfigJson = IOUtils.toString(asset);
                Log.i(JSONConfigLoader.TAG, "Loaded asset: " + defaultConfigJson.replaceAll("\n", ""));
            } catch (IOException e) {
                Log.e(JSONConfigLoader.TAG, "Error reading arcus_config.json - returning empty string", e);
            }
            try {
                mDefaultConfiguration = new JSONObject(defaultConfigJson);
            } catch (JSONException e) {
                Log.wtf(TAG, "Unable to convert default config json string to JSONObject");
                MinervaMetricEmitter.recordVoiceConfigSchema("DefaultParsingError");
                // An unparsable asset leaves an empty object instead of null, so the builder
                // checks below do not throw and the asset is not read again on later calls.
                mDefaultConfiguration = new JSONObject();
            }
        }
        final String configurationTag = SystemPropertyUtil.getProperty("ImeSpeechToTextConfig", null);

        String config = "arn:aws:remote-config:us-west-2:000000000000:appConfig:PROD_APP_CONFIG_ID";

        if ("beta".equals(configurationTag)) {
            Log.i(TAG, "Using Beta configuration");
            config = "arn:aws:remote-config:us-west-2:000000000000:appConfig:BETA_APP_CONFIG_ID";
        } else {
            Log.i(TAG, "Using Prod configuration");
        }

        Log.d(TAG, "Retrieving Arcus RemoteConfigManager for config ARN: "
                + config + " with default configuration: " + mDefaultConfiguration);

        final RemoteConfigurationManager.Builder builder =
                new RemoteConfigurationManager.Builder(mContext, config);

        if (mDefaultConfiguration == null) {
            throw new NullPointerException("The default configuration may not be null");
        }
        builder.mDefaultConfiguration = mDefaultConfiguration;

        final String appConfigId = builder.mAppConfigId;
        if (appConfigId == null) {
            throw new IllegalStateException("An App Configuration ID must be specified");
        }
        // Managers are shared per app configuration ID
        final ConcurrentHashMap<String, RemoteConfigurationManager> managers =
                RemoteConfigurationManager.Builder.MANAGERS;
        if (!managers.containsKey(appConfigId)) {
            if (builder.mContext == null) {
                throw new IllegalStateException("The Context may not be null");
            }
            if (builder.mDefaultConfiguration == null) {
                throw new IllegalStateException("The default configuration may not be null");
            }
            // putIfAbsent keeps the first manager if another thread inserted one between the
            // containsKey check and here; get then returns whichever was stored.
            managers.putIfAbsent(appConfigId, new RemoteConfigurationManager(builder));
        }
        return managers.get(appConfigId);
    }

    /**
     * For a sync started by the job, this finishes the job and posts a forced reschedule to the
     * main thread, so the next sync runs no sooner than one day later.
     */
    public void handleSyncSuccess(ConfigurationImpl config) {
        MinervaMetricEmitter.recordVoiceConfigSchema("SyncSuccess");

        processConfiguration(config);
        if (mSyncCallback != null) {
            final ArcusSyncJobService service = ((ArcusSyncJobCallback) mSyncCallback).service;
            Log.i(ArcusSyncJobService.TAG, "ArcusSyncJob succeeded - rescheduling for "
                    + TimeUnit.MILLISECONDS.toHours(ArcusSyncJobService.REGULAR_POLL_INTERVAL)
                    + " hours");
            // False tells JobScheduler not to retry this run. The next run comes only from the
            // reschedule posted below, which is forced and so replaces any pending job with ID
            // 2001.
            service.jobFinished(service.runningJobParams, false);
            new Handler(Looper.getMainLooper()).post(new ArcusSyncJobRescheduler(
                    ArcusSyncJobService.REGULAR_POLL_INTERVAL, service, true));
        }
    }

    public void handleSyncFailure(Exception exception) {
        // The metric name carries the exception's simple class name, for example
        // SyncFailed_IOException.
        MinervaMetricEmitter.recordVoiceConfigSchema("SyncFailed_" + exception.getClass().getSimpleName());
        if (mSyncCallback != null) {
            final ArcusSyncJobService service = ((ArcusSyncJobCallback) mSyncCallback).service;
            Log.i(ArcusSyncJobService.TAG, "ArcusSyncJob failed - it will be rescheduled according"
                    + " to the fallback strategy");
            // True asks JobScheduler to run the job again under its backoff policy, so no
            // reschedule is posted here.
            service.jobFinished(service.runningJobParams, true);
        }
    }

    /**
     * Loads the last stored Arcus configuration and schedules the periodic sync job.
     */
    public void initialize() {
        Log.i(TAG, "Initializing speech to text languages config");

        // Calling the getter makes sure the manager exists, so its database handle is available.
        final ConfigurationDb configurationDb = getRemoteConfigurationManager().mConfigurationDb;
        final ConfigurationImpl configuration;
        // Holds the database object's lock across open, query and close, so other code
        // synchronized on it cannot close the database mid-read.
        synchronized (configurationDb) {
            Cursor cursor = null;
            SQLiteDatabase database = null;
            try {
                database = configurationDb.openDatabase();
                database.beginTransaction();
                // Reads every row with no filter; only the first row is used.
                cursor = database.query("configuration", ConfigurationDb.PROJECTION_CONFIGURATION, null,
                        null, null, null, null);
                database.setTransactionSuccessful();
                // With no stored row, ConfigurationNotFoundException leaves this method, so
                // nothing is applied and no sync job is scheduled here.
                if (cursor == null || !cursor.moveToFirst()) {
                    throw new ConfigurationNotFoundException("Configuration not found");
                }
                configuration = ConfigurationDb.configurationFromCursor(cursor);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                if (database != null) {
                    database.endTransaction();
                }
                configurationDb.closeDatabase();
            }
        }
        processConfiguration(configuration);

        // This is not a reschedule and has no delay. It keeps a sync job that is already pending;
        // otherwise it schedules one to run as soon as a network is available.
        ArcusConfigSyncJobScheduler.scheduleArcusSyncJob(mContext, false, 0l);
    }

    /**
     * Applies a configuration's JSON to the two fields; called at startup and after each
     * successful sync.
     */
    public void processConfiguration(ConfigurationImpl config) {
        Log.i(TAG, "Processing Arcus configuration: " + config.json);
        JSONObject configJson;
        try {
            configJson = new JSONObject(config.json);
        } catch (JSONException e) {
            // Text that is not a JSON object is thrown as a broken state, unlike bad values inside
            // it, which are only logged and recorded.
            throw new IllegalStateException("The configuration is invalid.", e);
        }
        // A JSONException here means a key holds the wrong type, for example
        // SpeechToTextConfiguration as a string or IsQRCodeEnabled as "yes". An update made before
        // the failing key is kept.
        try {
            if (configJson.has("SpeechToTextConfiguration")) {
                JSONObject speechToTextJson = configJson.getJSONObject("SpeechToTextConfiguration");
                Log.d(TAG, "Updating speech to text configuration to: " + speechToTextJson.toString());
                mSpeechToTextConfig = speechToTextJson;
            } else {
                MinervaMetricEmitter.recordVoiceConfigSchema("Invalid");
                Log.e(TAG, "Invalid config in Arcus, SpeechToTextConfiguration was not found");
            }

            if (configJson.has("IsQRCodeEnabled")) {
                mIsQRCodeEnabled = configJson.getBoolean("IsQRCodeEnabled");
            } else {
                Log.e(TAG, "Invalid config in Arcus, IsQRCodeEnabled was not found");
            }

        } catch (JSONException e) {
            MinervaMetricEmitter.recordVoiceConfigSchema("ParsingError");
            Log.e(TAG, "Error while parsing arcus configuration");
        }
    }

    /**
     * Receiver of the result of a configuration sync started by {@link ArcusSyncJobService}.
     */
    public interface SyncCallback {
    }
}
