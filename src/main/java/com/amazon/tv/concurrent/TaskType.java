/*
 * The two lifetimes that an executor's tasks can be declared with.
 */
package com.amazon.tv.concurrent;

/**
 * How long the tasks given to an executor of {@link AsyncTaskManager} live.
 */
public enum TaskType {
    SHORT_LIVED,
    LONG_LIVED
}
