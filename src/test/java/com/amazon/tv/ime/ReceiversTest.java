/*
 * Robolectric tests that the receivers and provider declared for the keyboard app answer as
 * expected. A voice input broadcast must be rejected with a voice state reply and a recorded
 * metric. A warm start must start the keyboard service, and the media button receiver must be
 * resolvable, with the audio manager field set while shown and cleared after hiding. The account
 * information provider must be created from its authority.
 */
package com.amazon.tv.ime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProviderClient;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.text.InputType;

import com.amazon.minerva.client.api.MetricEvent;
import com.amazon.tv.ime.util.MinervaMetricEmitter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {
    private final Application mApp = RuntimeEnvironment.getApplication();

    @Test
    public void voiceInputIsRejectedWithTheRequestsExtrasAndRecorded() throws Exception {
        // The request id 42 is set so that the reply can be checked to carry the caller's extras
        // back.
        mApp.sendBroadcast(new Intent("com.amazon.tv.ime.action.VOICE_INPUT").putExtra("requestId", 42));
        // Idling the main looper delivers the broadcast to its receiver before the sent broadcasts
        // are inspected.
        shadowOf(Looper.getMainLooper()).idle();
        Intent rejected = null;
        // The loop keeps the last voice state broadcast, so an earlier one cannot hide the reply.
        for (Intent sent : shadowOf(mApp).getBroadcastIntents()) {
            if ("com.amazon.tv.ime.action.VOICE_STATE".equals(sent.getAction())) {
                rejected = sent;
            }
        }
        assertNotNull(rejected);
        assertTrue(rejected.getBooleanExtra("com.amazon.tv.ime.extras.REJECTED", false));
        assertEquals(42, rejected.getIntExtra("requestId", 0));
        assertEquals("android", rejected.getPackage());
        // The metric is recorded off the test thread, so this polls up to 100 times at 10 ms,
        // about one second, before reading the events.
        for (int i = 0; i < 100 && MinervaMetricEmitter.minervaClient.getRecordedEvents().isEmpty(); i++) {
            Thread.sleep(10);
        }
        List<MetricEvent> events = MinervaMetricEmitter.minervaClient.getRecordedEvents();
        assertEquals("ReceivedWhenHidden", events.get(0).getValues().get("eventName"));
        // The first event must carry six predefined values besides its own name.
        assertEquals(6, events.get(0).getPredefined().size());
    }

    @Test
    public void aWarmStartBroadcastStartsTheKeyboard() {
        mApp.sendBroadcast(new Intent(mApp, WarmStartReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(mApp).getNextStartedService();
        assertEquals(FireTVIME.class.getName(), started.getComponent().getClassName());
        assertEquals("com.amazon.tv.ime.action.WARM_SPEECH_CONFIG", started.getAction());
    }

    @Test
    public void showingTheKeyboardTakesTheMediaButtonsAndHidingReleasesThem() {
        // Resolving ACTION_MEDIA_BUTTON within this package proves the receiver is reachable
        // through the manifest.
        List<ResolveInfo> receivers = mApp.getPackageManager().queryBroadcastReceivers(
                new Intent(Intent.ACTION_MEDIA_BUTTON).setPackage(mApp.getPackageName()), 0);
        assertEquals(FireTVIME.MediaKeysReceiver.class.getName(), receivers.get(0).activityInfo.name);
        ImeHarness h = new ImeHarness(InputType.TYPE_CLASS_TEXT, null);
        assertNotNull(ReflectionHelpers.getField(h.ime, "mSystemAudioManager"));
        h.ime.hideWindow();
        // Idling runs any main-thread work that hideWindow posted before the field is checked
        // again.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ReflectionHelpers.getField(h.ime, "mSystemAudioManager"));
    }

    @Test
    public void theAccountInformationProviderIsCreatedFromTheManifest() {
        ContentProviderClient client = mApp.getContentResolver()
                .acquireContentProviderClient("com.amazon.tv.ime.MAPInformationProvider");
        assertTrue(client.getLocalContentProvider() instanceof FireTvKeyboardMAPInformationProvider);
        // Closing releases the client acquired above.
        client.close();
    }
}
