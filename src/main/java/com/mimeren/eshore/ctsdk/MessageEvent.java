package com.mimeren.eshore.ctsdk;

import com.mimeren.eshore.message.AlarmScheduler;

/** Bundles all the system parameters about push */
public final class MessageEvent {

    /*package*/ long id;

    /*package*/ AlarmScheduler message;

    public MessageEvent(long id, AlarmScheduler message) {
        this.id = id;
        this.message = message;
    }
}
