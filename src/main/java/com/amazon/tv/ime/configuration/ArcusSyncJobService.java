/*
 * JobService for the sync job. It gives ArcusConfig a callback tied to this service, starts the
 * remote sync on background threads and reports the job as still running. The job ends in
 * ArcusConfig's sync handlers, which call jobFinished with the stored parameters.
 */
package com.amazon.tv.ime.configuration;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.amazon.tv.ime.util.Utils;
import com.amazonaws.mobileconnectors.remoteconfiguration.RemoteConfigurationManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class ArcusSyncJobService extends JobService {
    public static final String TAG = Utils.getSafeTag("ArcusSyncJobService");

    /**
     * 86,400,000 ms, the delay before the next sync after a success or a stop.
     */
    public static final long REGULAR_POLL_INTERVAL = TimeUnit.DAYS.toMillis(1);

    /**
     * Kept for ArcusConfig's handlers, which finish this job with it; each start overwrites it.
     */
    public JobParameters runningJobParams;

    @Override
    public final boolean onStartJob(final JobParameters params) {
        Log.d(TAG, "ArcusSyncJob started");

        runningJobParams = params;
        final ArcusSyncJobCallback callback = new ArcusSyncJobCallback(this);
        // The work leaves the main thread, where onStartJob runs, because building the manager may
        // read the asset.
        final ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                final ArcusConfig arcusConfig = ArcusConfig.getInstance(getApplicationContext());
                Log.i(ArcusConfig.TAG, "Syncing arcus configuration for FTV keyboard");
                arcusConfig.mSyncCallback = callback;
                final RemoteConfigurationManager manager = arcusConfig.getRemoteConfigurationManager();
                final ExecutorService syncExecutor = Executors.newSingleThreadExecutor();
                // sync reports back through ArcusConfig's ConfigurationSyncCallback methods;
                // shutdown lets the thread end once this single task finishes.
                syncExecutor.submit(() -> manager.sync(arcusConfig));
                syncExecutor.shutdown();
            }
        });
        executorService.shutdown();
        // True keeps the job running until ArcusConfig calls jobFinished.
        return true;
    }

    @Override
    public final boolean onStopJob(JobParameters params) {
        Log.d(TAG, "ArcusSyncJob stopped");
        // The job reschedules itself instead of asking the system to retry
        new Handler(Looper.getMainLooper()).post(
                new ArcusSyncJobRescheduler(REGULAR_POLL_INTERVAL, this, false));
        // False means no system retry. The posted non-forced reschedule keeps any ID 2001 job
        // still pending; otherwise it schedules one a day later.
        return false;
    }
}
