package com.amazon.tv.animation;

/**
 * Interpolator that merely provides a simple linear velocity curve and a corresponding polynomial
 * position curve, given a series of assumptions.
 */
public final class SimpleMotion implements IInterpolator {
    public final float s0;
    public final float v0;
    public final float a;

    public SimpleMotion(float startVel, float linearAcceleration) {
        s0 = 0;
        v0 = startVel;
        a = linearAcceleration;
    }

    @Override
    public float position(double at) {
        // s0 is always 0, so position = v0*t + a*t^2/2. Example: v0 = 2, a = 4, t = 1 gives 4, and
        // velocity gives 6.
        double naivePosition = (s0 + v0 * at);
        return (float) (naivePosition + a * 0.5 * at * at);
    }

    @Override
    public float velocity(double at) {
        return (float) (v0 + a * at);
    }
}
