/*
 * Listens to a speech recognizer for the IME. Audio level callbacks drive the coil animation
 * through a sample accumulator kept on the shared coil player. Results and errors both reset the
 * recognition state, update the keyboard view, record metrics, and time the elapsed span from the
 * IME's mMicButtonUpNanoTime. A results bundle that is null or lacks the recognition key goes
 * through onError as a no-match, so both outcomes end the request the same way.
 */
package com.amazon.tv.ime;

import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.SpeechRecognizer;
import android.util.Log;

import com.amazon.minerva.client.api.MetricEvent;
import com.amazon.textinput.engine.ILanguageEngine;
import com.amazon.tv.ime.util.MinervaMetricEmitter;
import com.amazon.tv.ime.util.Utils;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public final class FireTVIME$18 implements RecognitionListener {
    public final FireTVIME fireTVIME;

    public FireTVIME$18(FireTVIME fireTVIME) {
        this.fireTVIME = fireTVIME;
    }

    @Override
    public final void onReadyForSpeech(Bundle params) {
        Log.i(FireTVIME.TAG, "onReadyForSpeech");
    }

    @Override
    public final void onBeginningOfSpeech() {
        Log.i(FireTVIME.TAG, "onBeginningOfSpeech");
    }

    @Override
    public final void onRmsChanged(float rmsdB) {
        if (Utils.isSafeLoggable(FireTVIME.TAG)) {
            Log.d(FireTVIME.TAG, "onRmsChanged - " + rmsdB);
        }
        // NaN levels are dropped entirely; they neither feed the accumulator nor start the player.
        if (!Float.isNaN(rmsdB)) {
            LoopingAnimationPlayer coilPlayer = this.fireTVIME.mCoilPlayer;
            // While the player is inactive, the first valid level only starts it and that sample
            // is discarded; later callbacks feed the accumulator.
            if (coilPlayer.mIsActive) {
                // Normalize the scaled RMS into [0, 1] between the configured bounds
                float scaledRms = rmsdB * 100.0f;
                float rmsMin = this.fireTVIME.mScaledRMSMin;
                float normalizedRms;
                if (scaledRms < rmsMin) {
                    normalizedRms = 0.0f;
                } else {
                    float rmsMax = this.fireTVIME.mScaledRMSMax;
                    // Example with a minimum of 0 and a maximum of 1000: rmsdB 4 scales to 400 and
                    // normalizes to 0.4; rmsdB 12 scales to 1200 and clamps to 1.
                    normalizedRms = scaledRms > rmsMax ? 1.0f : (scaledRms - rmsMin) / (rmsMax - rmsMin);
                }
                // Accumulate samples and update the animation target with their average once enough are collected
                if ((float) coilPlayer.mAccCount >= coilPlayer.mSampleRate) {
                    coilPlayer.mPositionTarget = coilPlayer.mAccSample / (float) coilPlayer.mAccCount;
                    coilPlayer.mAccCount = 0;
                    coilPlayer.mAccSample = 0.0f;
                } else {
                    coilPlayer.mAccCount++;
                    coilPlayer.mAccSample += normalizedRms;
                }
            } else {
                coilPlayer.start();
            }
        }
    }

    @Override
    public final void onBufferReceived(byte[] buffer) {
        if (Utils.isSafeLoggable(FireTVIME.TAG)) {
            Log.d(FireTVIME.TAG, "onBufferReceived");
        }
    }

    @Override
    public final void onEndOfSpeech() {
        Log.i(FireTVIME.TAG, "onEndOfSpeech");
    }

    @Override
    public final void onError(int error) {
        Log.e(FireTVIME.TAG, "onError - error code: " + error);
        // State is reset before the message is chosen, so the view update below runs with
        // recognition already cleared.
        this.fireTVIME.resetRecognitionState(false);
        int errorMessageResourceId = R.string.speech_recognizer_error_unexpected;
        // Codes not listed here, including ERROR_INSUFFICIENT_PERMISSIONS, keep the generic unexpected-error message.
        switch (error) {
            case SpeechRecognizer.ERROR_NETWORK_TIMEOUT:
            case SpeechRecognizer.ERROR_NETWORK:
                errorMessageResourceId = R.string.speech_recognizer_error_network;
                break;
            case SpeechRecognizer.ERROR_SERVER:
                errorMessageResourceId = R.string.speech_recognizer_error_server;
                break;
            case SpeechRecognizer.ERROR_SPEECH_TIMEOUT:
            case SpeechRecognizer.ERROR_NO_MATCH:
                errorMessageResourceId = R.string.speech_recognizer_error_no_match;
                break;
            case SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS:
                Log.wtf(FireTVIME.TAG, "Insufficient permissions to access com.amazon.vizzini.voiceservice.SpeechToTextService");
                break;
        }
        this.fireTVIME.updateKeyboardViewOnRecognitionRequestEnd(this.fireTVIME.getResources().getString(errorMessageResourceId), false);
        // The raw code goes into the metric, so a code of 7 is recorded as ErrorCode_7.
        String errorName = "ErrorCode_" + error;
        MetricEvent metricEvent = new MetricEvent("psd22jxs", "jahc/2/03330400");
        metricEvent.addString("errorName", errorName);
        metricEvent.addLong("isSpeechRecognitionErrorCounter", 1L);
        MinervaMetricEmitter.recordMetricEvent(metricEvent);
        // The nanosecond difference is converted to whole milliseconds with truncation, e.g.
        // 1,500,000 ns becomes 1 ms.
        MinervaMetricEmitter.recordVoiceMicTimeSchema(TimeUnit.MILLISECONDS.convert(System.nanoTime() - this.fireTVIME.mMicButtonUpNanoTime, TimeUnit.NANOSECONDS), "VoiceMicButtonUpToErrorTimer");
    }

    @Override
    public final void onEvent(int eventType, Bundle params) {
        Log.i(FireTVIME.TAG, "onEvent");
    }

    @Override
    public final void onPartialResults(Bundle partialResults) {
        if (Utils.isSafeLoggable(FireTVIME.TAG)) {
            Log.d(FireTVIME.TAG, "onPartialResults");
        }
    }

    @Override
    public final void onResults(Bundle results) {
        Log.i(FireTVIME.TAG, "onResults");
        // Resets before validating; the no-match path below resets again inside onError.
        this.fireTVIME.resetRecognitionState(false);
        if (results == null || !results.containsKey(SpeechRecognizer.RESULTS_RECOGNITION)) {
            // onError shows the no-match message and records the error metric and error timer.
            // Returning here skips the success metric and the result timer.
            onError(SpeechRecognizer.ERROR_NO_MATCH);
            return;
        }
        ArrayList<String> recognizedTextList = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        boolean isEmptyOrMissingOrResetRequested = true;
        // Only the first entry of the list is applied as text. A missing language wrapper or an
        // empty list still ends the request, with success recorded as false.
        if (this.fireTVIME.mLanguageWrapper != null && recognizedTextList != null && !recognizedTextList.isEmpty()) {
            Log.i(FireTVIME.TAG, "Recognition result successfully received");
            this.fireTVIME.mLanguageWrapper.onCommand(ILanguageEngine.Command.SET_TEXT, recognizedTextList.get(0));
            isEmptyOrMissingOrResetRequested = false;
        }
        MinervaMetricEmitter.recordSpeechRecognitionSuccessSchema(!isEmptyOrMissingOrResetRequested);
        // A null message is passed because no error text applies, whether or not text was set.
        this.fireTVIME.updateKeyboardViewOnRecognitionRequestEnd(null, false);
        MinervaMetricEmitter.recordVoiceMicTimeSchema(TimeUnit.MILLISECONDS.convert(System.nanoTime() - this.fireTVIME.mMicButtonUpNanoTime, TimeUnit.NANOSECONDS), "VoiceMicButtonUpToResultTimer");
    }
}
