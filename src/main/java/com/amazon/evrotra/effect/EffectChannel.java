package com.amazon.evrotra.effect;

import com.amazon.evrotra.NamedId;

/**
 * Represents a channel associated with an Effect
 *
 */

public final class EffectChannel
{
    /**
     * Channels are identified by index; for example, Mode is 1 in CachedLayer.
     */
    public EffectChannel(String name, int index)
    {
        m_index = index;
        new NamedId(name);
    }

    public final int m_index;
}
