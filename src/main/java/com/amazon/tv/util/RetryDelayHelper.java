/*
 * Holds retry settings in which only the retry limit comes from the builder.
 */
package com.amazon.tv.util;

/**
 * Holds retry delay settings, constructed with RetryDelayHelper.Builder.
 */
public final class RetryDelayHelper {

    // Configuration
    public final long mBaseTimeout;

    public final long mMaxTimeout;

    public final int mMaxRetry;

    public final boolean mFirstRetryImmediate;

    /**
     * Base timeout 5, maximum 30000 and an immediate first retry are fixed regardless of the
     * builder.
     */
    public RetryDelayHelper(RetryDelayHelper.Builder builder) {
        this.mBaseTimeout = 5;
        this.mMaxTimeout = 30000;
        this.mMaxRetry = builder.mMaxRetry;
        this.mFirstRetryImmediate = true;
    }

    public static final class Builder {

        public int mMaxRetry;
    }
}
