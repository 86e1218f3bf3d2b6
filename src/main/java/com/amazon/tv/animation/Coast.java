package com.amazon.tv.animation;

/**
 * {@link Animation} which coasts from its current state at its current velocity. Often used by the
 * {@link AccelerateAndCoast} {@link Animation}.
 */
public final class Coast extends Animation {
    /**
     * All behaviour comes from Animation. AccelerateAndCoast builds one with a Linear interpolator
     * for the steady phase.
     */
    public Coast(IInterpolator interpolator, float velocity, boolean shouldSkipAnimation) {
        super(interpolator, velocity, shouldSkipAnimation);
    }
}
