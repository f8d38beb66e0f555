package com.mimeren.eshore.message;

/**
 * Decides when the next push message check fires.
 */
public interface AlarmScheduler {

    /** @return the wall-clock time (ms) of the next check after {@code now} */
    long nextAlarmTime(long now, long interval);
}
