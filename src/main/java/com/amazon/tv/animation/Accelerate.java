/*
 * Animation subclass that adds no behaviour and passes its interpolator, velocity value and skip
 * flag straight to the Animation constructor.
 */
package com.amazon.tv.animation;

/**
 * {@link Animation} which accelerates.
 */
public final class Accelerate extends Animation {
    public Accelerate(IInterpolator interpolator, float velocity, boolean shouldSkipAnimation) {
        super(interpolator, velocity, shouldSkipAnimation);
    }
}
