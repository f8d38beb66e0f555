/*
 * Holder for the push check interval and alarm scheduler.
 * ClientEventDispatcher.dispatchMessageEvent reads its package-private fields directly.
 */
package com.mimeren.eshore.ctsdk;

import com.mimeren.eshore.message.AlarmScheduler;

/** Bundles all the system parameters about push */
public final class MessageEvent {

    /*package*/ long checkInterval;

    /*package*/ AlarmScheduler scheduler;

    public MessageEvent(long checkInterval, AlarmScheduler scheduler) {
        this.checkInterval = checkInterval;
        this.scheduler = scheduler;
    }
}
