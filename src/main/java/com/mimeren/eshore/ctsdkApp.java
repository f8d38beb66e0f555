/*
 * Application subclass whose startup does nothing beyond the framework's default onCreate.
 */
package com.mimeren.eshore;

import android.app.Application;

public class ctsdkApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
    }

}
