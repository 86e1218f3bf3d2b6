package com.amazon.evrotra.generated.scene.overlay;

import com.amazon.evrotra.generated.support.SceneHandle;

/**
 * Scene for the processing bar overlay.
 */
public final class ProcessingBarScene extends SceneHandle {
}
