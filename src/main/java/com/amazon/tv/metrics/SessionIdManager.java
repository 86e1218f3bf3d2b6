/*
 * Supplies a metrics session id, preferring the metrics factory's value and falling back to the
 * copy persisted in LauncherLibrarySettings. A three-state field tracks where the current id came
 * from. Each getSessionId call re-queries the factory until it yields a non-empty id, which is
 * then written to settings and never looked up again. initialize must run before getInstance.
 */
package com.amazon.tv.metrics;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.amazon.client.metrics.AndroidMetricsFactoryImpl;
import com.amazon.client.metrics.MetricsFactory;
import com.amazon.tv.LauncherLibrarySettings;

/**
 * Provides the current Session ID for this device.
 *
 */
public class SessionIdManager {
    private static final boolean DEBUG = false;
    private static final String TAG = SessionIdManager.class.getSimpleName();
    private final MetricsFactory mMetricsFactory;
    private String mSessionId;
    private State mCurrentState;
    private final long mInitTime;
    private static SessionIdManager sInstance;

    /**
     * UNLOADED means no id is known, LOCAL means the id came only from settings, and CONFIRMED
     * means it came from the metrics factory.
     */
    private enum State {
        UNLOADED,
        LOCAL,
        CONFIRMED
    }

    /**
     * Throws IllegalArgumentException until initialize has been called.
     */
    public static SessionIdManager getInstance() {
        if (sInstance == null) {
            throw new IllegalArgumentException("Cannot access SessionIdManager before initialization");
        }
        return sInstance;
    }

    public static void initialize(Context context) {
        sInstance = new SessionIdManager(context);
    }

    private SessionIdManager(Context context) {
        this.mMetricsFactory = AndroidMetricsFactoryImpl.getInstance(context);
        this.mCurrentState = State.UNLOADED;
        this.mInitTime = System.currentTimeMillis();
    }

    /**
     * May return null when neither the factory nor settings has an id.
     */
    public String getSessionId() {
        switch (this.mCurrentState) {
            case CONFIRMED:
                break;
            default:
                // A locally cached id is re-checked against metrics until confirmed
                loadSessionId();
                break;
        }
        return this.mSessionId;
    }

    private void loadSessionId() {
        String sessionId = getSessionIdFromMetrics();
        if (sessionId != null) {
            this.mSessionId = sessionId;
            String locallyCachedSessionId = LauncherLibrarySettings.getInstance().getMetricsSessionId();
            // A missing cached value is filled in silently; a different cached value is logged as
            // unexpected and then overwritten.
            if (!sessionId.equals(locallyCachedSessionId)) {
                if (locallyCachedSessionId != null) {
                    Log.wtf(TAG, "Unexpected change in Metrics SessionId");
                }
                LauncherLibrarySettings.getInstance().setMetricsSessionId(sessionId);
            }
            this.mCurrentState = State.CONFIRMED;
        }
        // The settings fallback applies only from UNLOADED; in LOCAL the earlier id is kept while
        // the factory stays empty.
        if (this.mCurrentState == State.UNLOADED) {
            sessionId = LauncherLibrarySettings.getInstance().getMetricsSessionId();
            if (sessionId != null) {
                this.mSessionId = sessionId;
                this.mCurrentState = State.LOCAL;
            }
        }
    }

    private String getSessionIdFromMetrics() {
        String sessionId = this.mMetricsFactory.getSessionID();
        // An empty factory id counts as absent, so it can never move the state to CONFIRMED.
        if (TextUtils.isEmpty(sessionId)) {
            sessionId = null;
        }
        return sessionId;
    }
}
