/*
 * Runnable that calls the scheduler with the service's application context, a force flag and a
 * minimum delay. It is posted to the main thread after a job run succeeds or is stopped.
 */
package com.amazon.tv.ime.configuration;

public final class ArcusSyncJobRescheduler implements Runnable {

    public final ArcusSyncJobService service;

    public final boolean forceSchedule;

    public final long minLatencyMillis;

    public ArcusSyncJobRescheduler(final long minimumLatencyMillis, final ArcusSyncJobService service,
            final boolean forceSchedule) {
        this.service = service;
        this.forceSchedule = forceSchedule;
        this.minLatencyMillis = minimumLatencyMillis;
    }

    @Override
    public void run() {
        ArcusConfigSyncJobScheduler.scheduleArcusSyncJob(service.getApplicationContext(), forceSchedule,
                minLatencyMillis);
    }
}
