/*
 * Receives the voice input broadcast and, when the IME's static flag allows it, forwards the
 * intent's extras to the IME service under the same action. Otherwise it broadcasts a rejected
 * voice state to the android package with the original extras, records a ReceivedWhenHidden
 * metric, and shuts the metric client down on a background thread. Other actions are ignored.
 */
package com.amazon.tv.ime;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.amazon.minerva.client.api.MetricEvent;
import com.amazon.tv.ime.util.MinervaMetricEmitter;
import com.amazon.tv.ime.util.MinervaShutdownRunnable;
import com.amazon.tv.ime.util.Utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class VoiceInputReceiver extends BroadcastReceiver {
    public static final String TAG = Utils.getSafeTag("VoiceInputReceiver");

    @Override
    public final void onReceive(Context context, Intent intent) {
        if ("com.amazon.tv.ime.action.VOICE_INPUT".equals(intent.getAction())) {
            Log.i(TAG, "com.amazon.tv.ime.action.VOICE_INPUT Intent received from FireTVKeyPolicyManager");
            // The static flag is read at delivery time, so the decision reflects whatever the IME
            // last set it to.
            if (FireTVIME.sCanHandleVoiceInput) {
                context.startService(new Intent(context, FireTVIME.class).setAction("com.amazon.tv.ime.action.VOICE_INPUT").putExtras(intent.getExtras()));
                // Returning keeps the rejection broadcast and metric from running after a
                // successful forward.
                return;
            }
            Log.e(TAG, "com.amazon.tv.ime.action.VOICE_INPUT Intent sent to the IME even though it's not visible. Rejecting.");
            // setPackage restricts delivery of the rejection to the android package; the REJECTED
            // extra is set before the original extras are copied in.
            context.sendBroadcast(new Intent("com.amazon.tv.ime.action.VOICE_STATE").putExtra("com.amazon.tv.ime.extras.REJECTED", true).putExtras(intent.getExtras()).addFlags(268435456).setPackage("android"));
            // The emitter instance is not kept; it is constructed before the static
            // recordMetricEvent call.
            new MinervaMetricEmitter(context);
            MetricEvent metricEvent = new MetricEvent("psd22jxs", "f27m/2/03330400");
            metricEvent.addString("eventName", "ReceivedWhenHidden");
            metricEvent.addLong("eventCount", 1L);
            MinervaMetricEmitter.recordMetricEvent(metricEvent);
            // The shutdown task is scheduled only when a static client exists; each rejection
            // creates its own single-thread executor.
            if (MinervaMetricEmitter.minervaClient != null) {
                ExecutorService single = Executors.newSingleThreadExecutor();
                single.execute(new MinervaShutdownRunnable());
                // The thread ends once the task has run.
                single.shutdown();
            }
        }
    }
}
