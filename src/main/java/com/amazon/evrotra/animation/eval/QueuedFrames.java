/*
 * Fixed room for eight frame positions and their matching weights; mNumQueuedFrames counts the
 * entries queued.
 */
package com.amazon.evrotra.animation.eval;

public final class QueuedFrames {
    public final float[] mQueuedFrames = new float[8];
    public final float[] mQueuedWeights = new float[8];
    public int mNumQueuedFrames;

    public QueuedFrames() {
        mNumQueuedFrames = 0;
    }
}
