/*
 * A motion curve that animations sample for position and velocity.
 */
package com.amazon.tv.animation;

/**
 * A motion curve: position and velocity at a point in time.
 */
public interface IInterpolator {
    float position(double at);

    float velocity(double at);
}
