/*
 * Callback contract for ActivationManager.activate: the listener supplies the server URL, may edit
 * or veto the query map, and is told a skip reason or the ping result.
 */
package com.mimeren.browser.activation;

import java.util.HashMap;

/**
 * Listener of the install activation ping.
 */
public interface ActivationListener {

    /**
     * May change the queries (src, did, uid) before they are sent; false cancels the ping.
     */
    boolean beforeActivation(HashMap<String, String> queries);

    void afterActivation(boolean success);

    /**
     * 1: this install is already activated; 2: the listener cancelled the ping; 3: no Wi-Fi
     * while the ping waits for it.
     */
    void onSkipActivation(int reason);

    String getServerUrl();
}
