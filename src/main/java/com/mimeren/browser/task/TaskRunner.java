/*
 * Chooses an executor from the Priority and starts the task on it.
 */
package com.mimeren.browser.task;

import java.util.concurrent.Executor;

/**
 * Runs BackgroundTasks on the executor of their priority.
 */
public class TaskRunner {
    /**
     * Runs at priority 6, one above normal, with its own pool of up to 4 threads.
     */
    private static final Executor HIGH_EXECUTOR = BackgroundTask.newExecutor("TaskRunner-high", Thread.NORM_PRIORITY + 1);

    public static <P> void execute(BackgroundTask<P, ?, ?> task, Priority priority, P... params) {
        // Any value other than HIGH, null included, uses the default pool.
        Executor executor = priority == Priority.HIGH ? HIGH_EXECUTOR : BackgroundTask.DEFAULT_EXECUTOR;
        task.executeOn(executor, params);
    }
}
