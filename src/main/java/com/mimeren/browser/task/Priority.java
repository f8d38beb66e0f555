/*
 * Picks the executor TaskRunner uses; HIGH is the only value.
 */
package com.mimeren.browser.task;

/**
 * Scheduling class for TaskRunner.
 */
public enum Priority {
    HIGH
}
