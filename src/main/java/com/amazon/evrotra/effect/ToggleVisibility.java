/*
 * Shared effect named "Visibility Toggle" whose only channel, at index 0, is labelled "Visible".
 */
package com.amazon.evrotra.effect;

public final class ToggleVisibility extends Effect
{
    public static final ToggleVisibility Instance = new ToggleVisibility();

    public final EffectChannel EnabledChannel = new EffectChannel("Visible", 0);

    public ToggleVisibility() {super("Visibility Toggle");}

}
