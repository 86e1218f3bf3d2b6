/*
 * Shared effect named "Event" with one channel, Enabled, at index 0.
 */
package com.amazon.evrotra.effect;

public final class Event extends Effect
{
    public static final Event Instance = new Event();

    public final EffectChannel EnabledChannel = new EffectChannel("Enabled", 0);

    public Event() {super("Event");}
}
