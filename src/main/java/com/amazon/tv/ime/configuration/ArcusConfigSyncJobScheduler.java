/*
 * Schedules the configuration sync job under the fixed ID 2001, run by ArcusSyncJobService,
 * persisted and needing any network. A plain request keeps a job that is already pending, while a
 * reschedule replaces it, optionally with a minimum delay.
 */
package com.amazon.tv.ime.configuration;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.util.Log;

import com.amazon.tv.ime.util.Utils;

public final class ArcusConfigSyncJobScheduler {
    public static final String TAG = Utils.getSafeTag("ArcusConfigSyncJobScheduler");

    /**
     * Returns true when a job is already pending and isRescheduledFromCallback is false, or when
     * scheduling succeeds. Returns false when the scheduler service is missing or rejects the job.
     */
    public static boolean scheduleArcusSyncJob(Context context, boolean isRescheduledFromCallback, long delayMillis) {
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (jobScheduler == null) {
            Log.e(TAG, "Unable to retrieve JobSchedulerService from the system.");
            return false;
        }

        // 2001 is the job ID of the Arcus sync job
        if (!isRescheduledFromCallback) {
            for (JobInfo pendingJob : jobScheduler.getAllPendingJobs()) {
                if (pendingJob.getId() == 2001) {
                    Log.i(TAG, "ArcusSyncJob is already active - skipping.");
                    return true;
                }
            }
        }

        // Cancelling first makes the new JobInfo replace any pending job with the same ID.
        jobScheduler.cancel(2001);
        int scheduleResult;
        // Only a positive delay sets a minimum latency; zero or a negative value lets the job
        // start once a network is up. For example, 86400000 ms waits at least a day.
        if (delayMillis > 0) {
            scheduleResult = jobScheduler.schedule(
                    new JobInfo.Builder(2001,
                            new ComponentName(context, ArcusSyncJobService.class))
                            .setPersisted(true)
                            .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                            .setMinimumLatency(delayMillis)
                            .build());
        } else {
            scheduleResult = jobScheduler.schedule(
                    new JobInfo.Builder(2001,
                            new ComponentName(context, ArcusSyncJobService.class))
                            .setPersisted(true)
                            .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                            .build());
        }

        Log.i(TAG, "*** ArcusSyncJob schedule result: " + scheduleResult);
        // If Schedule Result is equals to RESULT_SUCCESS then return true
        // Else return false
        if (scheduleResult == JobScheduler.RESULT_SUCCESS) {
            return true;
        } else {
            return false;
        }
    }
}
