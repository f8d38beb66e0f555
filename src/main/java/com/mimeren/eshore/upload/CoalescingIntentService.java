/*
 * Runs start requests through a handler on a private looper thread and folds bursts of starts into
 * one delayed request. onCreate must run before onStart, because it creates the looper and the
 * handler that onStart posts to. onStartCommand forwards every start to onStart, and onDestroy
 * quits the looper. A start that finds a request still waiting replaces it, so the queue never
 * holds more than one waiting message.
 */
package com.mimeren.eshore.upload;

import android.app.Service;
import android.content.Intent;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

/**
 * Runs each start request on one background thread, one at a time, and coalesces starts that
 * arrive while a request is still queued.
 */
public abstract class CoalescingIntentService extends Service {

    private volatile Looper looper;
    private volatile ServiceHandler handler;
    private String name;
    private boolean redeliver;

    public CoalescingIntentService(String name) {
        super();
        this.name = name;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Each service instance gets its own looper thread, and onDestroy quits it.
        HandlerThread thread = new HandlerThread("IntentService[" + this.name + "]");
        thread.start();
        this.looper = thread.getLooper();
        this.handler = new ServiceHandler(this, this.looper);
    }

    @Override
    public void onStart(Intent intent, int startId) {

        Message msg = this.handler.obtainMessage();
        msg.arg1 = startId;
        msg.obj = intent;
        // The fixed what code is how a still-queued request is recognised on the next start.
        msg.what = 2013;

        // a pending request is replaced and postponed by one minute
        if (this.handler.hasMessages(msg.what)) {
            // Each start that lands while a request is still waiting restarts the 60 second wait,
            // so a steady stream of starts keeps pushing the request back.
            this.handler.removeMessages(msg.what);
            // Only the newest intent and startId survive. The dropped startIds never reach
            // stopSelf(int), which stops only on the latest id anyway.
            this.handler.sendMessageDelayed(msg, 60*1000);
        } else {
            this.handler.sendMessage(msg);
        }

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onStart(intent, startId);
        // START_REDELIVER_INTENT asks the system to restart the service and deliver the last
        // intent again if the process is killed. START_NOT_STICKY does not restart it.
        return this.redeliver ? START_REDELIVER_INTENT : START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        this.looper.quit();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind, so the service is driven only by start
        // requests.
        return null;
    }

    protected abstract void onHandleIntent(Intent paramIntent);
}
