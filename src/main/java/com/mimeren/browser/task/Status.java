/*
 * The states a BackgroundTask moves through; getStatus reports the current one.
 */
package com.mimeren.browser.task;

/**
 * Life cycle of a BackgroundTask; each task passes through these once, in order.
 */
public enum Status {
    PENDING,
    RUNNING,
    FINISHED
}
