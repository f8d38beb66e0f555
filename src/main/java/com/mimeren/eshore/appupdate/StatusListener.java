/*
 * Callback a UI component implements to hear that stored update status changed; StatusChangeRelay
 * invokes it.
 */
package com.mimeren.eshore.appupdate;

public interface StatusListener {
    public void onStatusChanged();
}
