/*
 * Effect whose name is supplied by the caller instead of fixed.
 */
package com.amazon.evrotra.effect;

public final class CustomParameterEffect extends Effect
{
    public CustomParameterEffect(String name) {super(name);}
}
