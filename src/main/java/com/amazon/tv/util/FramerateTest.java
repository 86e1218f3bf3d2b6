/*
 * Measures how long each frame of a view takes and logs a summary. start() resets the counters and
 * can also start Android method tracing, a logcat reader thread and a layout listener. update() is
 * called once per frame and records the time since the previous call. report() stops tracing and
 * the reader, logs the frame count, slow frames, average fps and longest frames, and in FRAME mode
 * writes a per-frame CSV before clearing state. update() and report() do nothing until start() has
 * run, and start() is ignored until report() clears the started flag.
 */
package com.amazon.tv.util;

import android.os.Debug;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.PriorityQueue;

public class FramerateTest {
    private static final String TAG = "FramerateTest";

    /**
     * A frame is slow when its whole-millisecond duration is greater than this value, so a 23 ms
     * frame is not slow but a 24 ms frame is.
     */
    private static final float DEFAULT_SLOW_FRAME_THRESHOLD = 23.0f;
    /**
     * Capacity of the heap kept in update(); only this many of the largest durations reach the
     * report.
     */
    private static final int DEFAULT_LONG_FRAMES_TO_TRACK = 10;

    // The report counter is static so reports from different instances get distinct
    // indices in the log and in trace file names
    private static int sReportCounter = 0;

    private boolean mIsStarted = false;
    private MethodTrace mMethodTrace = MethodTrace.NONE;
    /**
     * Set in start(): true unless the trace mode is FRAME. It picks the clock that currentTime()
     * reads.
     */
    private boolean mUseVsyncTime = false;
    private boolean mEnableLogcatMonitor = false;
    private LogcatMonitor mLogcatMonitor;

    /**
     * Min-heap of the largest frame durations seen so far; its head is the smallest kept value,
     * which a new frame must beat to get in.
     */
    private PriorityQueue<Integer> mLongestFrames;
    /**
     * Both times are in seconds as returned by currentTime(); mCurrentTime marks the end of the
     * last recorded frame.
     */
    private double mStartTime = 0d;
    private double mCurrentTime = 0d;
    private int mNumberOfSlowFrames = 0;
    private List<FrameData> mFrames;
    private View mView;

    private final float mSlowFrameThreshold;
    private final int mLongFramesToTrack;

    /**
     * Logs each global layout pass against the index of the newest recorded frame; start()
     * registers it only when asked to, and report() removes it.
     */
    private final ViewTreeObserver.OnGlobalLayoutListener mLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
        Log.i(TAG, "Measure and Layout occurred at frame " + String.valueOf(
                mFrames.size() - 1) + " " + mCurrentTime + " ms");
        }
    };

    /**
     * SINGLE writes one trace for the whole run, FRAME writes one trace file per frame and
     * switches timing to the wall clock, and NONE records no trace.
     */
    public enum MethodTrace {
        NONE,
        SINGLE,
        FRAME,
    }

    public FramerateTest() {
        this(DEFAULT_SLOW_FRAME_THRESHOLD, DEFAULT_LONG_FRAMES_TO_TRACK);
    }

    public FramerateTest(float slowFrameThreshold, int longFramesToTrack) {
        mSlowFrameThreshold = slowFrameThreshold;
        mLongFramesToTrack = longFramesToTrack;
    }

    /**
     * Always returns seconds: vsync nanoseconds divided by 1e9, or wall-clock milliseconds divided
     * by 1000, so 1500 ms becomes 1.5.
     */
    private double currentTime() {
        if (mUseVsyncTime) {
            return (double) currentVsyncNanos() / 1000000000d;
        } else {
            return (double) System.currentTimeMillis() / 1000d;
        }
    }

    private static long currentVsyncNanos() {
        return FrameTime.getNanos();
    }

    public boolean isActive() {
        return mIsStarted;
    }

    /**
     * Calls made while a run is active are ignored. The report counter is incremented here, so
     * each run gets its own trace and CSV names.
     */
    public void start(final View view, MethodTrace methodTrace, boolean enableLogcatMonitor,
            boolean trackMeasureAndLayout) {
        if (mIsStarted) return;
        sReportCounter++;
        mIsStarted = true;
        mMethodTrace = methodTrace;
        mEnableLogcatMonitor = enableLogcatMonitor;
        mView = view;

        if (trackMeasureAndLayout) {
            mView.getViewTreeObserver().addOnGlobalLayoutListener(mLayoutListener);
        }
        mNumberOfSlowFrames = 0;

        // Vsync time is the default; the FRAME case below turns it off before the start time is
        // read, so the baseline and the frame deltas use the same clock.
        mUseVsyncTime = true;
        mLongestFrames = new PriorityQueue<Integer>(mLongFramesToTrack);
        mFrames = new ArrayList<FrameData>();

        if (mEnableLogcatMonitor) {
            mLogcatMonitor = new LogcatMonitor();
            try {
                // When the monitor is enabled, the sleep below blocks the calling thread for a
                // second. A failure here is only logged and the run continues.
                mLogcatMonitor.start();
                // Let logcat run for a second so we dont get any gc records at the start frame
                Thread.sleep(1000);
                mLogcatMonitor.resetFrame();
            } catch (Exception e) {
                Log.e(TAG, "Failed to start logcat monitor: " + e.getMessage());
            }
        }

        switch (mMethodTrace) {
        case SINGLE:
            // One trace for the whole run, named with the report counter and given a 100 MB buffer
            // (100 * 1024 * 1024 bytes).
            Debug.startMethodTracing(TAG + sReportCounter, 100 * 1024 * 1024);
            break;
        case FRAME:
            mUseVsyncTime = false;
            // The first per-frame trace is numbered 0000; update() stops each trace and opens the
            // next.
            Debug.startMethodTracing(TAG + "_" + sReportCounter + "_0000");
            break;
        default:
            break;
        }
        // The baseline is read after setup, so the logcat sleep and the trace start are not
        // counted in the first frame's duration.
        mStartTime = currentTime();
        mCurrentTime = mStartTime;
    }

    public void update() {
        if (!mIsStarted) return;
        // With the vsync clock, a start time of exactly zero means there is no baseline yet, so
        // this call only sets the baseline and records no frame.
        final boolean needToSkipFirstFrame = mUseVsyncTime && mStartTime == 0;
        if (needToSkipFirstFrame) {
            mStartTime = currentTime();
            mCurrentTime = mStartTime;
        } else {
            if (mMethodTrace == MethodTrace.FRAME) {
                Debug.stopMethodTracing();
            }
            // Seconds since the previous update, truncated to whole milliseconds: 0.0417 s becomes
            // 41 ms.
            double frameTime = currentTime() - mCurrentTime;
            int frameTimeMS = (int) (1000 * frameTime);
            String frameLog = "";
            if (mEnableLogcatMonitor && mLogcatMonitor != null) {
                // Takes the GC lines gathered since the last reset and empties the buffer, so
                // those lines belong to this frame.
                frameLog = mLogcatMonitor.resetFrame();
            }
            // currentTime() is read again here, so the total elapsed time is a little later than
            // the end time used for frameTime.
            mFrames.add(new FrameData(frameTimeMS, currentTime() - mStartTime, frameLog));
            // Fills the heap up to mLongFramesToTrack values, then replaces its smallest entry
            // only with a longer frame. With 3 tracked and {20, 30, 40} held, a 35 ms frame evicts
            // 20 and a 15 ms frame is ignored.
            if (mLongestFrames.size() < mLongFramesToTrack) {
            mLongestFrames.add(frameTimeMS);
            } else if (frameTimeMS > mLongestFrames.peek()) {
                mLongestFrames.poll();
                mLongestFrames.add(frameTimeMS);
            }

            // The comparison is strict, and the logged index is the position just added to
            // mFrames.
            if (frameTimeMS > mSlowFrameThreshold) {
                Log.i(TAG, "DROPPED FRAME (" + String.valueOf(mFrames.size() - 1) + ") "
                        + frameTimeMS + " ms");
                mNumberOfSlowFrames += 1;
            }
            // Start a separate trace file for the next frame
            if (mMethodTrace == MethodTrace.FRAME) {
                // The suffix is the number of frames recorded so far, zero-padded to four digits:
                // report 2 after its fifth frame opens FramerateTest_2_0005.
                Debug.startMethodTracing(TAG + "_"
                                + String.format("%d_%04d", sReportCounter, mFrames.size()));
            }
            // Time spent above on logging and switching traces falls between two measurements, so
            // neither frame counts it.
            mCurrentTime = currentTime();
        }
    }

    /**
     * Stops what start() set up, logs the summary and resets the instance so start() can run
     * again.
     */
    public void report() {
        if (!mIsStarted) return;
        if (mMethodTrace != MethodTrace.NONE) {
            Debug.stopMethodTracing();
        }
        if (mEnableLogcatMonitor && mLogcatMonitor != null) {
            try {
                mLogcatMonitor.interrupt();
                // The reader loop checks the interrupt flag only between lines, so join() returns
                // once the thread next gets a line or the stream ends.
                mLogcatMonitor.join();
                mLogcatMonitor = null;
            } catch (Exception e) {
                Log.e(TAG, "Failed to join logcat monitor: " + e.getMessage());
            }
        }
        // Copies the heap into a list sorted longest first: {20, 40, 30} becomes "40 30 20" with
        // an average of 30.0.
        List<Integer> longestFrames = new ArrayList<Integer>(mLongestFrames);
        Collections.sort(longestFrames);
        Collections.reverse(longestFrames);
        String longestFramesMS = "";
        float avg = 0;
        for (int i = 0; i < longestFrames.size(); i++) {
            longestFramesMS += longestFrames.get(i);
            if (i != longestFrames.size() - 1) {
            longestFramesMS += " ";
            }
            avg += longestFrames.get(i);
        }
        avg /= longestFrames.size();

        // Seconds from the baseline to the end of the last recorded frame; avg_fps divides the
        // frame count by this, so 120 frames over 2.0 s gives 60.
        double totalElapsedTimeS = mCurrentTime - mStartTime;
        Log.e(TAG, String.format("Report %d gc time=%f num_frames=%d num_slow_frames=%d avg_fps=%f",
                        sReportCounter,
                        totalElapsedTimeS,
                        mFrames.size(),
                        mNumberOfSlowFrames,
                        mFrames.size() / totalElapsedTimeS));
        // The header prints the configured count even when fewer durations were kept.
        String longestMsg = String.format(Locale.US, "%d longest frames (ms): %s, Avg: %.1f",
                    mLongFramesToTrack,
                    longestFramesMS,
                    avg);

        String slowMsg = String.format(Locale.US, "Num slow frames (> %d ms): %d",
                                        (int)mSlowFrameThreshold, mNumberOfSlowFrames);

        Log.e(TAG, String.format("gc %s, %s", longestMsg, slowMsg));
        if (mMethodTrace == MethodTrace.FRAME) {
            // The CSV is overwritten, since the append flag is false, with one line per frame.
            File f = new File(Environment.getExternalStorageDirectory(),
                    TAG + "_" + sReportCounter + ".csv");
            try {
                if (!f.exists()) {
                    f.createNewFile();
                }
                FileWriter buf = new FileWriter(f, false);

                int i = 0;
                for (FrameData frame : mFrames) {
                    buf.append(frame.printCsv(i++));
                }

                buf.close();
            } catch (IOException e) {
                Log.e(TAG, "Couldn't write " + TAG + "_" + sReportCounter + ".csv: "
                        + e.getMessage());
            }
        }
        // Removal runs whether or not start() added the listener.
        mView.getViewTreeObserver().removeOnGlobalLayoutListener(mLayoutListener);
        mView = null;
        mFrames.clear();
        mEnableLogcatMonitor = false;
        mMethodTrace = MethodTrace.NONE;
        mIsStarted = false;
    }

    /**
     * One recorded frame: its duration, seconds since the baseline, and the GC log lines captured
     * during it.
     */
    private class FrameData {
        public final long frameTimeMilliseconds;
        public final double totalTimeSeconds;
        public final String logcatGC;

        public FrameData(long frameTimeMilliseconds, double totalTimeSeconds, String gc) {
            this.frameTimeMilliseconds = frameTimeMilliseconds;
            this.totalTimeSeconds = totalTimeSeconds;
            this.logcatGC = gc;
        }

        /**
         * Frame 3 lasting 41 ms at 1.234 s gives "3, 41, 1.23, " followed by the GC text.
         */
        public String printCsv(int frameNumber) {
            return String.format(Locale.US, "%d, %d, %.2f, %s\n", frameNumber, frameTimeMilliseconds,
                    totalTimeSeconds, logcatGC);
        }
    }

    /**
     * Background reader of the logcat stream; it keeps lines containing GC_ until resetFrame()
     * hands them to update().
     */
    private class LogcatMonitor extends Thread {
        private final StringBuffer mFrameLog = new StringBuffer();

        @Override
        public void run() {
            Process logcat = null;
            try {
                // Starts the logcat command and reads its output through a buffer of 10 * 1024
                // characters.
                logcat = Runtime.getRuntime().exec("logcat");
                BufferedReader reader = new BufferedReader(new InputStreamReader(
                                logcat.getInputStream()), 10 * 1024);
                while (!isInterrupted()) {
                    String line = reader.readLine();
                    if (line == null) {
                        break;
                    }
                    // Matching lines are appended with no separator between them.
                    if (line.contains("GC_")) {
                        mFrameLog.append(line);
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "Logcat monitor exception: " + e.getMessage());
            } finally {
                // Destroying the process also closes its streams, and so the reader.
                if (logcat != null) {
                    logcat.destroy();
                }
            }
        }

        /**
         * Returns the buffered lines and clears them in one locked step.
         */
        public String resetFrame() {
            // append locks the buffer too, so no line lands between the read and the delete.
            synchronized (mFrameLog) {
                String frameLog = mFrameLog.toString();
                mFrameLog.delete(0, mFrameLog.length());
                return frameLog;
            }
        }
    }
}
