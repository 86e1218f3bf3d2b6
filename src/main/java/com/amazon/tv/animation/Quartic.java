/*
 * Interpolator that evaluates a fixed fourth-degree polynomial in double precision and returns
 * floats: position gives the polynomial, and velocity gives its derivative. For example,
 * coefficients (0, 1, 0, 0, 2) at x = 2 give position 10 and velocity 12.
 */
package com.amazon.tv.animation;

/**
 * Interpolator that utilizes a quartic polynomial defined as:
 * <br>{@code f(x) = ax^4 + bx^3 + cx^2 + dx + e}
 */
public final class Quartic implements IInterpolator {
    public final float a;

    public final float b;

    public final float c;

    public final float d;

    public final float e;

    public Quartic(float fourthDegree, float cubic, float quadratic, float linear, float constant) {
        this.a = fourthDegree;
        this.b = cubic;
        this.c = quadratic;
        this.d = linear;
        this.e = constant;
    }

    @Override
    public final float position(double at) {
        float pos = (float) (a * at * at * at * at
                                     + b * at * at * at
                                     + c * at * at
                                     + d * at
                                     + e);
        return pos;
    }

    @Override
    public final float velocity(double at) {
        // Term-by-term derivative of position, 4a·x³ + 3b·x² + 2c·x + d; the constant e drops out.
        return (float) (a * 4 * at * at * at
                                + b * 3 * at * at
                                + c * 2 * at
                                + d);
    }
}
