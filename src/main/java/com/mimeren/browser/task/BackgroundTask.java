/*
 * Runs a unit of work off the main thread and hands its result back on the main looper. executeOn
 * moves the task from PENDING to RUNNING, calls onPreExecute, wraps doInBackground in a FutureTask
 * and gives it to an executor. The FutureTask's done hook then posts finish to the main thread.
 * finish sets FINISHED and calls onPostExecute unless the task was cancelled or failed. The thread
 * pools come from newExecutor, which TaskRunner also uses.
 */
package com.mimeren.browser.task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.FutureTask;

/**
 * AsyncTask-like task: onPreExecute runs on the calling thread, doInBackground on an executor
 * thread, onPostExecute on the main thread unless the task was cancelled. A task runs once.
 */
public abstract class BackgroundTask<Params, Progress, Result> {

    /**
     * Runs one step below normal priority, at 4, so background work gives way to the UI thread.
     */
    static final Executor DEFAULT_EXECUTOR = newExecutor("BackgroundTask", Thread.NORM_PRIORITY - 1);

    private volatile Status status = Status.PENDING;
    private volatile boolean cancelled;
    /**
     * executeOn sets this; it stays null until then, so a cancel before execute only sets the
     * flag.
     */
    private FutureTask<Result> future;

    /**
     * Up to 4 daemon threads of the given priority; idle threads end after 30 s.
     */
    static Executor newExecutor(final String name, final int priority) {
        // Core and maximum size are both 4 and the queue has no bound, so a fifth task waits in
        // the queue instead of starting another thread. All threads get the same name.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(4, 4, 30, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
                    @Override
                    public Thread newThread(Runnable r) {
                        Thread thread = new Thread(r, name);
                        thread.setDaemon(true);
                        thread.setPriority(priority);
                        return thread;
                    }
                });
        // Lets even the 4 core threads end after 30 s without work.
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }

    protected void onPreExecute() {
    }

    protected abstract Result doInBackground(Params... params);

    protected void onPostExecute(Result result) {
    }

    public final Status getStatus() {
        return status;
    }

    public final boolean isCancelled() {
        return cancelled;
    }

    /**
     * Marks the task cancelled so onPostExecute is skipped; a running doInBackground is
     * interrupted only when mayInterruptIfRunning is set. False when the task already finished.
     */
    public final boolean cancel(boolean mayInterruptIfRunning) {
        // Status becomes FINISHED only in finish on the main thread, so a cancel that comes after
        // doInBackground returns but before that post runs still returns true and stops
        // onPostExecute.
        if (status == Status.FINISHED) {
            return false;
        }
        cancelled = true;
        if (future != null) {
            future.cancel(mayInterruptIfRunning);
        }
        return true;
    }

    public final BackgroundTask<Params, Progress, Result> execute(Params... params) {
        return executeOn(DEFAULT_EXECUTOR, params);
    }

    final BackgroundTask<Params, Progress, Result> executeOn(Executor executor, final Params... params) {
        if (status != Status.PENDING) {
            throw new IllegalStateException("Cannot execute task: the task is " + status);
        }
        status = Status.RUNNING;
        onPreExecute();
        // A new Handler is made for each execution, so finish always runs on the main looper,
        // whatever thread called executeOn.
        final Handler handler = new Handler(Looper.getMainLooper());
        future = new FutureTask<Result>(new Callable<Result>() {
            @Override
            public Result call() {
                return doInBackground(params);
            }
        }) {
            @Override
            protected void done() {
                // done runs once the future completes, is cancelled or fails; result stays null in
                // every case except a normal return.
                Result result = null;
                boolean failed = false;
                try {
                    result = get();
                } catch (CancellationException e) {
                    // finishes without a result
                } catch (InterruptedException e) {
                    failed = true;
                } catch (ExecutionException e) {
                    // An exception thrown by doInBackground arrives here wrapped; its cause is
                    // logged and onPostExecute is skipped.
                    Logger.error("BackgroundTask", e.getCause());
                    failed = true;
                }
                final Result value = result;
                final boolean skip = failed;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        finish(value, skip);
                    }
                });
            }
        };
        executor.execute(future);
        return this;
    }

    private void finish(Result result, boolean failed) {
        // FINISHED is set even for cancelled or failed tasks, so status always ends there and a
        // second execute is refused.
        status = Status.FINISHED;
        if (!cancelled && !failed) {
            onPostExecute(result);
        }
    }
}
