/*
 * Keeps one watcher for the whole process. setUrl stores the URL, scheduleWatch posts a delayed
 * start on the main looper, and startWatch launches the shell process, replacing any earlier one.
 * The URL is read when the delayed start runs, not when it is scheduled.
 */
package com.mimeren.browser.task;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.IOException;

/**
 * Opens a feedback URL after the app is removed: a small shell process, started a few seconds
 * after scheduleWatch, waits while the app's data directory exists and then asks the activity
 * manager to view the URL.
 */
public class UninstallWatcher {
    private static final String TAG = "UninstallWatcher";
    /**
     * In milliseconds; used as the postDelayed delay.
     */
    static final long WATCH_DELAY = 5000;
    // $0 = data directory, $1 = URL; both are passed as arguments, never pasted into the script.
    private static final String WATCH_SCRIPT = "while [ -d \"$0\" ]; do sleep 10; done; "
            + "am start -a android.intent.action.VIEW -d \"$1\"";

    private static UninstallWatcher instance;

    String url;
    /**
     * The running shell process, kept so that a later startWatch can destroy it first.
     */
    Process watcher;

    public static synchronized UninstallWatcher getInstance() {
        if (instance == null) {
            instance = new UninstallWatcher();
        }
        return instance;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Starts the watcher WATCH_DELAY ms later on the main thread; a watcher of an earlier call is
     * stopped first. Nothing starts while no URL is set.
     */
    public void scheduleWatch(Context context) {
        // The data directory is read now, before the delay, so only the URL can still change
        // before the watcher starts; e.g. a setUrl call 3 s after scheduleWatch is still used.
        final String dataDir = context.getApplicationInfo().dataDir;
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                startWatch(dataDir);
            }
        }, WATCH_DELAY);
    }

    synchronized void startWatch(String dataDir) {
        // If either value is empty, the method returns here and any earlier watcher keeps running.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(dataDir)) {
            return;
        }
        if (watcher != null) {
            watcher.destroy();
        }
        try {
            // Passing an argument array means exec does no whitespace splitting of the path or the
            // URL; a failure to start is only logged.
            watcher = Runtime.getRuntime().exec(new String[] {"sh", "-c", WATCH_SCRIPT, dataDir, url});
            Logger.debug(TAG, "Watching %s for %s", dataDir, url);
        } catch (IOException e) {
            Logger.error(TAG, e);
        }
    }
}
