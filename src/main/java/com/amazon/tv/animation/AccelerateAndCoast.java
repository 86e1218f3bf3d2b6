/*
 * Runs two phases in turn. The first is an Accelerate phase driven by a Quartic. Inside update,
 * once that phase reports completion, it is replaced by a Coast phase driven by a Linear.
 * Position, velocity and completion queries go to whichever phase is current.
 */
package com.amazon.tv.animation;

import android.graphics.Matrix;

/**
 * {@link Animation} which accelerates from its current state until a given velocity.
 *
 */
public final class AccelerateAndCoast extends Animation {
    public final float mCoastDuration;
    public boolean mSteadyState = false;
    public Animation mCurrentAnimation;

    /**
     * Create a new {@link AccelerateAndCoast} which will accelerate from its current velocity to the
     * specified velocity and then coast at that velocity.
     */
    public AccelerateAndCoast(float duration, float velocity, Animation carry) {
        super(null, 0, false);

        float initialVelocity = carry == null ? 0 : carry.initialVelocity();
        float deltaV = velocity - initialVelocity;
        Matrix system = new Matrix();
        // The matrix solves for p and q in the velocity curve v0 + p·t² + q·t. Row one, T²p + Tq =
        // deltaV, makes the velocity change by deltaV at t = duration; row two, 2Tp + q = 0, makes
        // the acceleration zero there. Example: duration 2 and deltaV 4 give vt0 = -1 and vtf = 4,
        // so velocity is v0 - t² + 4t, which reaches v0 + 4 at t = 2 with zero slope.
        system.setValues(new float[]{duration * duration, duration, 0,
                duration * 2, 1, 0,
                0, 0, 1});
        system.invert(system);

        float[] matrix = new float[9];
        system.getValues(matrix);
        float vt0 = matrix[0] * deltaV + matrix[1] * 0 + matrix[2] * 0;
        float vtf = matrix[3] * deltaV + matrix[4] * 0 + matrix[5] * 0;

        // The position coefficients are the velocity ones integrated: t² becomes t³/3 and t
        // becomes t²/2, the linear term is the initial velocity, and the constant is 0.
        mCurrentAnimation = new Accelerate(new Quartic(0, vt0 / 3, vtf / 2, initialVelocity, 0),
                duration, false);

        mCoastDuration = Float.MAX_VALUE;
    }

    @Override
    public final float initialPosition() {
        return mCurrentAnimation.initialPosition();
    }

    @Override
    public final float initialVelocity() {
        return mCurrentAnimation.initialVelocity();
    }

    @Override
    public final boolean isComplete() {
        return mCurrentAnimation.isComplete();
    }

    @Override
    public final float update() {
        float position = mCurrentAnimation.update();
        // mSteadyState makes the switch happen only once. The Coast starts from the finished
        // phase's reported velocity and position, and gets mCoastDuration (Float.MAX_VALUE) as its
        // second argument.
        if (!mSteadyState && mCurrentAnimation.isComplete()) {
            mSteadyState = true;
            Animation current = mCurrentAnimation;
            float velocity = current == null ? 0 : current.initialVelocity();
            float position2 = current == null ? 0 : current.initialPosition();
            mCurrentAnimation = new Coast(new Linear(velocity, position2), mCoastDuration, false);
        }
        // On the call that switches phases, the position returned still comes from the Accelerate
        // phase.
        return position;
    }
}
