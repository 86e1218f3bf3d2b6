package com.amazon.evrotra.generated.scene.overlay;

import okhttp3.internal.RouteDatabase;

/**
 * Scene for the processing bar overlay.
 */
public final class ProcessingBarScene extends RouteDatabase {

    /**
     * Passes the value straight to the superclass; VoiceChromeScene passes 1.
     */
    public ProcessingBarScene(int value)
    {
        super(value);
    }
}
