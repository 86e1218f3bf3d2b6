/*
 * Shared effect named "Cached Layer" with two channels: Enable at index 0 and Mode at index 1.
 */
package com.amazon.evrotra.effect;

public final class CachedLayer extends Effect
{
    public static final CachedLayer Instance = new CachedLayer();

    public final EffectChannel EnabledChannel = new EffectChannel("Enable", 0);
    public final EffectChannel ModeChannel = new EffectChannel("Mode", 1);

    public CachedLayer() {super("Cached Layer");}
}
