/*
 * Hands out a shared executor backed by the AsyncTask thread pool, and offers a serial wrapper
 * that queues runnables so they run one at a time on that pool. getExecutor maps a task type to
 * the shared pool, and the static initializer sets up the pool and flag when the class loads.
 * Inside SerialExecutor, AbstractSerialExecutor.execute wraps each command in a SerialTask and
 * queues it under the outer executor's lock. It starts the task only when nothing is active, and
 * each task's finally block calls scheduleNext to start the next one. Lifecycle calls are
 * forwarded to the shared pool.
 */
package com.amazon.tv.concurrent;

import android.os.AsyncTask;

import java.util.ArrayDeque;
import java.util.List;
import java.util.concurrent.AbstractExecutorService;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Hands out executors for async tasks, backed by the AsyncTask thread pool.
 */
public final class AsyncTaskManager {
    /**
     * Set once in the static block, and read by getExecutor to decide between returning the shared
     * pool and throwing.
     */
    public static final boolean sUseDefaultExecutor;

    /**
     * The AsyncTask pool is cast to ExecutorService so the shutdown and await methods below can be
     * forwarded to it.
     */
    public static final ExecutorService DEFAULT_EXECUTOR;

    public static SerialExecutor sSerialExecutor;

    /**
     * Both types return DEFAULT_EXECUTOR because the static block always sets sUseDefaultExecutor
     * to true, so the exceptions are unreachable as written.
     */
    public static ExecutorService getExecutor(TaskType type) {
        switch (type) {
            case LONG_LIVED:
                if (sUseDefaultExecutor) {
                    return DEFAULT_EXECUTOR;
                }
                throw new IllegalStateException("Caller asked for long lived executor but did not initialize it");
            case SHORT_LIVED:
                if (sUseDefaultExecutor) {
                    return DEFAULT_EXECUTOR;
                }
                throw new IllegalStateException("Caller asked for short lived executor but did not initialize it");
            // A type not matched above yields null rather than an exception.
            default:
                return null;
        }
    }

    /**
     * Runs submitted tasks one after another.
     */
    public static final class SerialExecutor {
        /**
         * The task most recently handed to the pool; null means idle, which is the state execute
         * checks before starting a chain.
         */
        public SerialTask mActive;

        /**
         * Pending tasks in FIFO order, guarded by this SerialExecutor's monitor; subclasses of
         * AbstractSerialExecutor all feed this one queue.
         */
        public final ArrayDeque<SerialTask> mTasks = new ArrayDeque<>();

        public SerialExecutor() {
            new ShortLivedSerialExecutor();
            new LongLivedSerialExecutor();
        }

        public final class ShortLivedSerialExecutor extends AbstractSerialExecutor {
            public ShortLivedSerialExecutor() {
                super();
            }
        }

        public final class LongLivedSerialExecutor extends AbstractSerialExecutor {
            public LongLivedSerialExecutor() {
                super();
            }
        }

        /**
         * A queued task that knows the executor it has to run on.
         */
        public abstract class SerialTask implements Runnable {
            public final Executor mExecutor;

            public SerialTask(ExecutorService executor) {
                mExecutor = executor;
            }
        }

        public abstract class AbstractSerialExecutor extends AbstractExecutorService {
            public final ExecutorService mExecutor = DEFAULT_EXECUTOR;

            @Override
            public final void shutdown() {
                // This shuts down the shared AsyncTask pool itself, not only this wrapper.
                mExecutor.shutdown();
            }

            @Override
            public final List<Runnable> shutdownNow() {
                return mExecutor.shutdownNow();
            }

            @Override
            public final boolean isShutdown() {
                return mExecutor.isShutdown();
            }

            @Override
            public final boolean isTerminated() {
                return mExecutor.isTerminated();
            }

            @Override
            public final boolean awaitTermination(long timeout,
                                                  TimeUnit unit)
                    throws InterruptedException {
                return mExecutor.awaitTermination(timeout, unit);
            }

            @Override
            public final void execute(Runnable command) {
                // Locks the same monitor that synchronized scheduleNext uses, so queuing and the
                // idle check cannot interleave with a finishing task.
                synchronized (SerialExecutor.this) {
                    mTasks.offer(new SerialTask(mExecutor) {
                        @Override
                        public final void run() {
                            try {
                                command.run();
                            } finally {
                                // Runs in finally so a command that throws still advances the
                                // queue; otherwise mActive would stay set and later tasks would
                                // never start.
                                scheduleNext();
                            }
                        }
                    });
                    // Example: while task A runs, task B is offered, mActive is non-null, and B
                    // waits until A's finally polls it.
                    if (mActive == null) {
                        scheduleNext();
                    }
                }
            }
        }

        public final synchronized void scheduleNext() {
            // On an empty queue, poll returns null and resets mActive to null, so the next execute
            // call restarts the chain.
            if ((mActive = mTasks.poll()) != null) {
                mActive.mExecutor.execute(mActive);
            }
        }
    }

    static {
        sUseDefaultExecutor = true;
        DEFAULT_EXECUTOR = (ExecutorService) AsyncTask.THREAD_POOL_EXECUTOR;
    }
}
