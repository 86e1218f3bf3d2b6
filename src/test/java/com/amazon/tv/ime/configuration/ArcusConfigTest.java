/*
 * Tests the start-up and daily sync of the remote speech and QR code configuration, whose job uses
 * id 2001 on the platform JobScheduler. Each test first rebuilds the process state: it drops the
 * singletons, cancels all jobs and reruns the application's onCreate, which applies the defaults
 * and schedules the job again. JobRunner runs the job service the way the scheduler would. Because
 * the reschedule and the metrics arrive later, the tests poll and idle the main looper instead of
 * asserting right away.
 */
package com.amazon.tv.ime.configuration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.os.Looper;

import com.amazon.minerva.client.api.MetricEvent;
import com.amazon.tv.ime.ImeApplication;
import com.amazon.tv.ime.JobRunner;
import com.amazon.tv.ime.util.MinervaMetricEmitter;
import com.amazonaws.mobileconnectors.remoteconfiguration.RemoteConfigurationManager;
import com.amazonaws.mobileconnectors.remoteconfiguration.internal.ConfigurationDb;
import com.amazonaws.mobileconnectors.remoteconfiguration.internal.ConfigurationImpl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ArcusConfigTest {
    private final Application mApp = RuntimeEnvironment.getApplication();
    private final JobScheduler mScheduler = mApp.getSystemService(JobScheduler.class);

    /**
     * A fresh process: the configuration singletons of earlier tests' applications are dropped
     * and the program starts again with this test's application.
     */
    @Before
    public void freshStart() {
        // The singletons are cleared before onCreate, otherwise onCreate would reuse objects bound
        // to an earlier test's application and its database.
        ArcusConfig.INSTANCE = null;
        RemoteConfigurationManager.Builder.MANAGERS.clear();
        // Cancelling first makes the pending job seen by the tests the one scheduled by this
        // onCreate.
        mScheduler.cancelAll();
        ((ImeApplication) mApp).onCreate();
    }

    @Test
    public void theStartAppliesTheDefaultConfigurationAndSchedulesTheSyncJob() {
        // The start-up schedule is persisted, needs any network and has no minimum latency, so it
        // may run at once.
        JobInfo job = mScheduler.getPendingJob(2001);
        assertNotNull(job);
        assertEquals(ArcusSyncJobService.class.getName(), job.getService().getClassName());
        assertTrue(job.isPersisted());
        assertEquals(0, job.getMinLatencyMillis());
        assertEquals(JobInfo.NETWORK_TYPE_ANY, job.getNetworkType());
        assertFalse(ArcusConfig.getInstance(mApp).mIsQRCodeEnabled);
    }

    @Test
    public void aSyncJobAppliesTheConfigurationAndRunsAgainInADay() throws Exception {
        ArcusConfig config = ArcusConfig.getInstance(mApp);
        // Writing straight into the manager's stored configuration gives the job a known
        // configuration to apply, with en-US and the QR code flag set to true.
        config.getRemoteConfigurationManager().mConfigurationDb.saveConfiguration(new ConfigurationImpl(
                "{\"SpeechToTextConfiguration\":{\"languages\":[\"en-US\"]},\"IsQRCodeEnabled\":true}"));
        JobRunner runner = new JobRunner(ArcusSyncJobService.class, 2001).start();
        // The runner waits up to 5000 ms; a successful sync must finish without asking for a
        // reschedule.
        assertTrue(runner.awaitFinished(5000));
        assertFalse(runner.wantsReschedule);
        assertTrue(config.mIsQRCodeEnabled);
        assertEquals("en-US", config.mSpeechToTextConfig.getJSONArray("languages").getString(0));
        // The reschedule is posted to the main thread right after the job finishes.
        for (int i = 0; i < 100 && (mScheduler.getPendingJob(2001) == null
                || mScheduler.getPendingJob(2001).getMinLatencyMillis() == 0); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // One day is 86,400,000 ms.
        assertEquals(TimeUnit.DAYS.toMillis(1), mScheduler.getPendingJob(2001).getMinLatencyMillis());
    }

    @Test
    public void aFailedSyncAsksForARetryAndAStoppedJobIsRescheduled() throws Exception {
        new MinervaMetricEmitter(mApp);
        ConfigurationDb store = ArcusConfig.getInstance(mApp).getRemoteConfigurationManager().mConfigurationDb;
        ConfigurationImpl stored = store.readConfiguration();
        // Deleting every row of the configuration table makes the sync find no configuration.
        store.openDatabase().delete("configuration", null, null);
        JobRunner runner = new JobRunner(ArcusSyncJobService.class, 2001).start();
        boolean finished = runner.awaitFinished(5000);
        // The saved configuration is restored before any assertion, so a failing assertion cannot
        // leave the store empty.
        store.saveConfiguration(stored);
        assertTrue(finished);
        assertTrue(runner.wantsReschedule);
        MetricEvent last = null;
        // The failure metric is recorded off the test thread, so this polls up to 100 times at 10
        // ms.
        for (int i = 0; i < 100; i++) {
            for (MetricEvent event : MinervaMetricEmitter.minervaClient.getRecordedEvents()) {
                if ("SyncFailed_ConfigurationNotFoundException".equals(event.getValues().get("voiceConfigType"))) {
                    last = event;
                }
            }
            if (last != null) {
                break;
            }
            Thread.sleep(10);
        }
        assertNotNull(last);

        // After all jobs are cancelled, a pending job 2001 can only come from the stop of the
        // running job asking to be rescheduled.
        mScheduler.cancelAll();
        runner.stop();
        assertNotNull(mScheduler.getPendingJob(2001));
    }

    @Test
    public void aPendingSyncJobIsKeptUnlessForced() {
        // Without force, the job that freshStart left pending with latency 0 is kept, and the call
        // still reports true; with force it is replaced by one with 5000 ms.
        assertTrue(ArcusConfigSyncJobScheduler.scheduleArcusSyncJob(mApp, false, 5000));
        assertEquals(0, mScheduler.getPendingJob(2001).getMinLatencyMillis());
        assertTrue(ArcusConfigSyncJobScheduler.scheduleArcusSyncJob(mApp, true, 5000));
        assertEquals(5000, mScheduler.getPendingJob(2001).getMinLatencyMillis());
    }
}
