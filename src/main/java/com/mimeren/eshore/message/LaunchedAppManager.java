/*
 * Process-wide in-memory record of message ids, used to tell whether a message was already
 * handled.
 */
package com.mimeren.eshore.message;

import android.util.SparseArray;

import com.mimeren.eshore.util.Logger;

/**
 * Remembers, for this process, the LaunchB messages already seen (id and command JSON).
 */
public class LaunchedAppManager {

    private static LaunchedAppManager instance;

    /**
     * SparseArray is not thread-safe, so every access to it is synchronized on the instance.
     */
    private final SparseArray<String> launched = new SparseArray<String>();

    public static synchronized LaunchedAppManager getInstance() {
        if (instance == null) {
            instance = new LaunchedAppManager();
        }
        return instance;
    }

    public synchronized boolean isLaunched(int messageId) {
        return launched.indexOfKey(messageId) >= 0;
    }

    public synchronized void markLaunched(int messageId, String json) {
        // Marking an id that is already stored overwrites its JSON.
        launched.put(messageId, json);
    }

    public void postEnterHomeTask(int messageId, String packageName) {
        // Only logs the launch; nothing is recorded.
        Logger.debug("LaunchedAppManager", "msg " + messageId + " launched " + packageName);
    }
}
