/*
 * Acts as the job scheduler for a job service under Robolectric. The constructor builds the
 * service, binds it and wraps the binder as IJobService, and this object goes into the
 * JobParameters as the callback the service reports to. start and stop send the job messages and
 * idle the main looper; awaitFinished then polls until the single-count latch opens. The latch
 * opens when dequeueWork finds the queue empty or when jobFinished is called, and jobFinished also
 * records whether the service asked to be rescheduled.
 */
package com.amazon.tv.ime;

import android.app.Service;
import android.app.job.IJobCallback;
import android.app.job.IJobService;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.app.job.JobWorkItem;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.PersistableBundle;

import org.robolectric.Robolectric;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs a job service the way the system's job scheduler does: binds it, starts the job and hands
 * out the queued work items until none is left or the service reports the job finished.
 */
public class JobRunner extends IJobCallback.Stub {
    /**
     * Work items are handed out in the order given to the constructor.
     */
    private final ArrayDeque<JobWorkItem> mWork;
    /**
     * The count of one means the first of the two ending signals opens it; later countDowns do
     * nothing.
     */
    private final CountDownLatch mFinished = new CountDownLatch(1);
    private final Service mJobService;
    private final IJobService mService;
    private final JobParameters mParams;
    /**
     * Volatile so a value written by another thread is seen by the test thread once awaitFinished
     * returns true.
     */
    public volatile boolean wantsReschedule;

    public JobRunner(Class<? extends Service> service, int jobId, JobWorkItem... work) {
        mWork = new ArrayDeque<JobWorkItem>(Arrays.asList(work));
        mJobService = Robolectric.buildService(service, new Intent()).create().get();
        // The binder the service returns is wrapped as IJobService, so job messages go through the
        // same interface the scheduler uses.
        IBinder binder = mJobService.onBind(new Intent());
        mService = IJobService.Stub.asInterface(binder);
        // This runner is the job's callback, so the service's dequeueWork and jobFinished calls
        // come back here.
        mParams = new JobParameters(this, null, jobId, new PersistableBundle(), new Bundle(), null, 0,
                false, false, false, null, null, null);
    }

    public JobRunner start() throws Exception {
        mService.startJob(mParams);
        // Idling runs onStartJob and anything it posts to the main thread before start returns.
        shadowOf(Looper.getMainLooper()).idle();
        return this;
    }

    public void stop() throws Exception {
        mService.stopJob(mParams);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Whether the service reported the job finished within the time given.
     */
    public boolean awaitFinished(long millis) throws InterruptedException {
        // Waits in 10 ms steps until the deadline, idling the main looper each round so posted
        // work runs. A deadline of 0 ms never enters the loop, so the result is only whether the
        // latch had already opened.
        long end = System.currentTimeMillis() + millis;
        while (mFinished.getCount() > 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // Robolectric's JobService records jobFinished instead of calling back.
            if (mJobService instanceof JobService && shadowOf((JobService) mJobService).getIsJobFinished()) {
                // The shadow's reschedule flag is passed on as if the service had called back
                // itself, which opens the latch and ends the loop.
                jobFinished(mParams.getJobId(), shadowOf((JobService) mJobService).getIsRescheduleNeeded());
            }
            mFinished.await(10, TimeUnit.MILLISECONDS);
        }
        return mFinished.getCount() == 0;
    }

    /**
     * Like the system, the job ends when the service asks for work and none is left.
     */
    @Override
    public synchronized JobWorkItem dequeueWork(int jobId) {
        // poll returns null on an empty queue, which counts as the end of the job; the service
        // receives that null as the sign that no work is left.
        JobWorkItem item = mWork.poll();
        if (item == null) {
            mFinished.countDown();
        }
        return item;
    }

    @Override
    public boolean completeWork(int jobId, int workId) {
        // Every completion is accepted, and items are not tracked after being handed out.
        return true;
    }

    @Override
    public void jobFinished(int jobId, boolean reschedule) {
        wantsReschedule = reschedule;
        mFinished.countDown();
    }

    /**
     * This and the other remaining callbacks accept the service's reports and ignore them; only
     * dequeueWork and jobFinished affect the run.
     */
    @Override
    public void acknowledgeStartMessage(int jobId, boolean ongoing) {
    }

    @Override
    public void acknowledgeStopMessage(int jobId, boolean reschedule) {
    }

    @Override
    public void acknowledgeGetTransferredDownloadBytesMessage(int jobId, int workId, long bytes) {
    }

    @Override
    public void acknowledgeGetTransferredUploadBytesMessage(int jobId, int workId, long bytes) {
    }

    @Override
    public void updateEstimatedNetworkBytes(int jobId, JobWorkItem item, long download, long upload) {
    }

    @Override
    public void updateTransferredNetworkBytes(int jobId, JobWorkItem item, long download, long upload) {
    }

    @Override
    public void setNotification(int jobId, int id, android.app.Notification notification, int policy) {
    }
}
