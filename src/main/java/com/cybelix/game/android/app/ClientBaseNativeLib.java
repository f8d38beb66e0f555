/*
 * Bridges Java events to native code. Each Safe wrapper waits 100 ms through UIThread.runDelayed,
 * then queues the native call with the Cocos2dx GL surface view's queueEvent. The native method
 * therefore runs on the GL thread rather than the caller's. The methods declared native have their
 * bodies in native code.
 */
package com.cybelix.game.android.app;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

import com.cybelix.game.android.utils.UIThread;

public class ClientBaseNativeLib {

    /**
     * Callback method to native code for select image dialog.
     */
    static native void callbackSelectImageResult(final String path);

    public static void callbackSelectImageResultSafe(final String imageFilePath) {
        UIThread.runDelayed(new Runnable() {
            @Override
            public void run() {
                // The surface view instance is read when the delayed runnable fires, not when the
                // wrapper is called.
                Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        callbackSelectImageResult(imageFilePath);
                    }
                });
            }
        }, 100);
    }

    static native void onPushActionImple(String params);

    public static void onPushSafe(final String params) {
        UIThread.runDelayed(new Runnable() {
            @Override
            public void run() {
                Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        onPushActionImple(params);
                    }
                });
            }
        }, 100);
    }

    /**
     * Sends the client id to the server.
     */
    public static native void sendClientIDToServer(String data);
}
