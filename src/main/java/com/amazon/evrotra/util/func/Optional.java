/*
 * Holds either a value or an explicit empty state. get returns the value, or throws when the
 * instance was built empty.
 */
package com.amazon.evrotra.util.func;

public final class Optional<T>
{
    public static final Optional None = new Optional();

    public final T mSome;
    public final boolean mNone;

    /**
     * A null argument still makes a non-empty instance, and get returns null for it.
     */
    public Optional(T val)
    {
        mSome = val;
        mNone = false;
    }

    public Optional()
    {
        mSome = null;
        mNone = true;
    }

    public final T get()
    {
        if (mNone)
            throw new RuntimeException("Attempted to use an empty value!");
        return mSome;
    }

    @Override
    public final boolean equals(Object o)
    {
        if (o == null)
            return false;
        if (o instanceof Optional && o.getClass().isAssignableFrom(Optional.class))
            return ((Optional)o).mSome == mSome;
        return false;
    }
}
