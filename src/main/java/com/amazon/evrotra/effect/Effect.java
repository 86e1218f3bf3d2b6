package com.amazon.evrotra.effect;

import com.amazon.evrotra.NamedId;

/**
 * An effect, identified by name.
 */

public class Effect
{
    /**
     * The name is wrapped once at construction and stays fixed, since the field is final.
     */
    public Effect(String name) {m_nameId = new NamedId(name);}

    public final NamedId m_nameId;
}
