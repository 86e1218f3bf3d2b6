package com.amazon.tv.metrics;

import android.util.SparseArray;

import com.amazon.android.trapz.TLogger;
import com.amazon.android.trapz.TLoggerFactory;

public final class UiLibraryTLoggerReporter {
    public static final boolean ENABLE_DEBUG_LOGGING = false;
    public static final boolean ENABLE_SYSTRACE_LOGGING = false;
    /**
     * Marker values in the third logger argument: START (1) begins a duration, END (0) ends it.
     * The two trailing arguments are always passed as END.
     */
    private static final int TLOG_TRACE_EXTRA_END = 0;
    private static final int TLOG_TRACE_EXTRA_START = 1;
    /**
     * Trace ids are resolved once, when the class loads, from the names registered here.
     */
    public static final TLogger TLOG = TLoggerFactory.getLogger("LauncherUiLibrary");
    public static final int TLOG_TRACE_ID_IS_DEVICE_REGISTERED = TLOG.getTraceId("IsDeviceRegistered");
    public static final int TLOG_TRACE_ID_GET_AMAZON_ACCOUNT = TLOG.getTraceId("GetAmazonAccount");
    public static final int TLOG_TRACE_ID_CAROUSELVIEW_DRAW = TLOG.getTraceId("CarouselDraw");
    public static final int TLOG_TRACE_ID_CAROUSELITEM_CREATEVIEW = TLOG.getTraceId("CarouselItemCreateView");
    public static final int TLOG_TRACE_ID_CAROUSELVIEW_POSITION_VIEWS = TLOG.getTraceId("CarouselPositionViews");
    public static final int TLOG_TRACE_ID_CAROUSELVIEW_SETSELECTION = TLOG.getTraceId("CarouselSetSelection");
    public static final int TLOG_TRACE_ID_MINIDETAILSVIEW_DRAW = TLOG.getTraceId("MiniDetailsViewDraw");
    public static final int TLOG_TRACE_ID_MINIDETAILSVIEW_POSITION_VIEWS = TLOG.getTraceId("MiniDetailsViewPositionViews");
    public static final int TLOG_TRACE_ID_MINIDETAILSMANAGER_CONFIGURE = TLOG.getTraceId("MiniDetailsManagerConfigure");
    public static final int TLOG_TRACE_ID_SICS_CACHING_POLICY_UPDATE = TLOG.getTraceId("SicsCachingPolicyUpdate");
    public static final int TLOG_TRACE_SICS_REQUEST = TLOG.getTraceId("SicsRequest");
    public static final int TLOG_TRACE_SICS_PRELOAD_REQUEST = TLOG.getTraceId("SicsPreloadRequest");
    public static final int TLOG_TRACE_SICS_LOAD_REQUEST = TLOG.getTraceId("SicsLoadRequest");
    private static SparseArray<String> sTrapzToNameMap;

    /**
     * Logs a point event with no extra value.
     */
    public static void logTrapzEvent(int traceId) {
        TLOG.h(traceId);
    }

    public static void logTrapzEvent(int traceId, int extra) {
        // The extra goes in the second slot. The marker slot is 0, the same value an end marker
        // uses.
        TLOG.h(traceId, extra, 0, TLOG_TRACE_EXTRA_END, TLOG_TRACE_EXTRA_END);
    }

    public static void logTrapzBeginDuration(int traceId) {
        // Uses 0 as the default extra value.
        logTrapzBeginDuration(traceId, TLOG_TRACE_EXTRA_END);
    }

    public static void logTrapzBeginDuration(int traceId, int extra) {
        // The literal 1 matches TLOG_TRACE_EXTRA_START.
        TLOG.h(traceId, extra, 1, TLOG_TRACE_EXTRA_END, TLOG_TRACE_EXTRA_END);
    }
    /**
     * Logs the trace identifier alongside a begin duration marker.
     *
     * @param traceId The trace identifier to log.
     * @param extra Extra value to log.
     * @param arg Additional argument to log.
     */
    public static void logTrapzBeginDuration(int traceId, int extra, String arg) {
        // The l variant also records a string argument after the four integers.
        TLOG.l(traceId, extra, TLOG_TRACE_EXTRA_START, TLOG_TRACE_EXTRA_END, TLOG_TRACE_EXTRA_END, arg);
    }

    /**
     * Logs the trace identifier alongside an end duration marker.
     *
     * @param traceId The trace identifier to log.
     */
    public static void logTrapzEndDuration(int traceId) {
        // Uses 0 as the default extra value.
        logTrapzEndDuration(traceId, TLOG_TRACE_EXTRA_END);
    }

    /**
     * Logs the trace identifier alongside an end duration marker.
     *
     * @param traceId The trace identifier to log.
     * @param extra Extra value to log.
     */
    public static void logTrapzEndDuration(int traceId, int extra) {
        TLOG.h(traceId, extra, TLOG_TRACE_EXTRA_END, TLOG_TRACE_EXTRA_END, TLOG_TRACE_EXTRA_END);
    }
    /**
     * Logs the trace identifier alongside an end duration marker.
     *
     * @param traceId The trace identifier to log.
     * @param extra Extra value to log.
     * @param arg Additional argument to log.
     */
    public static void logTrapzEndDuration(int traceId, int extra, String arg) {
        TLOG.l(traceId, extra, TLOG_TRACE_EXTRA_END, TLOG_TRACE_EXTRA_END, TLOG_TRACE_EXTRA_END, arg);
    }
}
