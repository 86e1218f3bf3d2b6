package com.amazon.tv.ime.configuration;

/**
 * Links a sync started by the {@link ArcusSyncJobService} back to the running job,
 * so that the job can be finished and rescheduled once the sync ends.
 */
public final class ArcusSyncJobCallback implements ArcusConfig.SyncCallback {
    /**
     * The running job to finish and reschedule when the sync result arrives.
     */
    public final ArcusSyncJobService service;

    public ArcusSyncJobCallback(final ArcusSyncJobService service) {
        this.service = service;
    }
}
