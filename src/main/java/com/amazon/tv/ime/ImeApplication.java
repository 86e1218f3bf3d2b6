/*
 * Runs once per process at startup. It publishes the device information singleton, starts loading
 * the stored emails on the cache's own executor, and then initializes the remote configuration.
 */
package com.amazon.tv.ime;

import android.app.Application;

import com.amazon.tv.config.DeviceInfo;
import com.amazon.tv.ime.configuration.ArcusConfig;
import com.amazon.tv.ime.emailstore.StoredEmailCache;

/**
 * The program's start: sets up what the keyboard service reads before any service is created.
 */
public class ImeApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        DeviceInfo.sInstance = new DeviceInfo(this);
        // Loads the stored emails, so the email keyboard and its settings find them.
        StoredEmailCache cache = StoredEmailCache.getInstance();
        // The load runs on the cache's executor, so onCreate returns without waiting for it.
        cache.mExecutorService.execute(new StoredEmailCache.SyncTask(cache, this));
        // Applies the stored remote configuration and schedules its sync job.
        ArcusConfig.getInstance(this).initialize();
    }
}
