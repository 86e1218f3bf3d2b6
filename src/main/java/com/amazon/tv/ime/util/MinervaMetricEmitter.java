/*
 * Records usage metrics through a single client held in a static field, which the constructor
 * builds and which every static record method and MinervaShutdownRunnable share. Each schema
 * method builds a MetricEvent with fixed identifiers, adds its own fields and passes it to
 * recordMetricEvent. That method appends device, marketplace, language and customer fields, then
 * records the event on a new single-thread executor. Until an instance has been constructed the
 * client is null, and events are built but silently dropped.
 */
package com.amazon.tv.ime.util;

import android.content.Context;
import android.util.Log;

import com.amazon.minerva.client.api.AmazonMinerva;
import com.amazon.minerva.client.api.AmazonMinervaClientBuilder;
import com.amazon.minerva.client.api.MetricEvent;
import com.amazon.minerva.client.api.Predefined;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class MinervaMetricEmitter {
  public static final String TAG = Utils.getSafeTag(MinervaMetricEmitter.class.getSimpleName());
  public static AmazonMinerva minervaClient;

  /**
   * Each construction replaces the shared static client, so the client built most recently is the
   * one every record call uses.
   */
  public MinervaMetricEmitter(Context context) {
    minervaClient = AmazonMinervaClientBuilder.standard(context)
          .withRegion("us-east-1")
          .build();
  }

  /**
   * records the layout used when the onscreen keyboard is shown
   *
   * @param keyboardShowType describes the type of layout used when the keyboard is shown
   */
  public static void recordKeyboardLayoutShownSchema(String keyboardShowType) {
    final MetricEvent metricEvent = new MetricEvent("psd22jxs", "b0ei/2/03330400");
    metricEvent.addString("keyboardLayoutShownType", keyboardShowType);
    metricEvent.addLong("keyboardLayoutShownCounter", 1L);
    recordMetricEvent(metricEvent);
  }

  public static void recordMetricEvent(final MetricEvent metricEvent) {

    // Predefined fields are added before the null check, so the event is filled in even when it is
    // then dropped for lack of a client.
    metricEvent.addPredefined(Predefined.DEVICE_TYPE);
    metricEvent.addPredefined(Predefined.MARKETPLACE_ID);
    metricEvent.addPredefined(Predefined.COUNTRY_OF_RESIDENCE);
    metricEvent.addPredefined(Predefined.DEVICE_LANGUAGE);
    metricEvent.addPredefined(Predefined.DEVICE_ID);
    metricEvent.addPredefined(Predefined.CUSTOMER_ID);

    if (null == minervaClient) {
      return;
    }
    // A new executor is created for each event; the shutdown() below refuses further tasks but
    // does not cancel the record call already queued.
    ExecutorService single = Executors.newSingleThreadExecutor();
    single.execute(new Runnable() {
      @Override
      public void run() {
        minervaClient.record(metricEvent);
      }
    });
    // The thread ends once the event is recorded.
    single.shutdown();
  }

  public static void recordQRCodeSessionInfoResponse(int numberOfRetries, int code, boolean success) {
    Log.i(TAG, "Recording QR Code Session Info Response Metric");
    final MetricEvent metricEvent = new MetricEvent("psd22jxs", "i29z/2/02330400");
    metricEvent.addString("GetSessionInfo", "getSessionInfoResponse");
    metricEvent.addLong("Retry", numberOfRetries);
    metricEvent.addLong("Count", 1L);
    metricEvent.addLong("ResponseCode", code);
    // String.valueOf turns the flag into "true" or "false", unlike the speech metric, which writes
    // "1" or "0".
    metricEvent.addString("IsSuccessful", String.valueOf(success));
    MinervaMetricEmitter.recordMetricEvent(metricEvent);
  }

  public static void recordSpeechRecognitionSuccessSchema(boolean isSuccess) {
    final MetricEvent metricEvent = new MetricEvent("psd22jxs", "hxwf/2/03330400");
    if (isSuccess) {
      metricEvent.addString("results", "1");
    } else {
      metricEvent.addString("results", "0");
    }

    metricEvent.addLong("isSpeechRecognitionSuccessCounter", 1L);
    recordMetricEvent(metricEvent);
  }

  public static void recordVoiceConfigSchema(String voiceResultType) {
    final MetricEvent metricEvent = new MetricEvent("psd22jxs", "7j19/2/03330400");
    metricEvent.addString("voiceConfigType", voiceResultType);
    metricEvent.addLong("voiceConfigCounter", 1L);
    recordMetricEvent(metricEvent);
  }

  /**
   * The timer value is recorded as passed in, and unlike the other schema methods no counter field
   * is added.
   */
  public static void recordVoiceMicTimeSchema(long voiceMicTimer, String voiceMicType) {
    final MetricEvent metricEvent = new MetricEvent("psd22jxs", "d3vz/2/03330400");
    metricEvent.addString("voiceMicType", voiceMicType);
    metricEvent.addLong("voiceMicTimer", voiceMicTimer);
    recordMetricEvent(metricEvent);
  }
}
