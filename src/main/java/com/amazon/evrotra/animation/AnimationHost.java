package com.amazon.evrotra.animation;

/**
 * Lets an animation block's owner evaluate animations and queue weighted frames.
 */
public interface AnimationHost {
	void evaluateAnimations();

	AnimationBlock getBlock();

	void queueFrame(float normalizedTime, float weight);
}
