/*
 * Loads the native library "game" and hooks the base activity's lifecycle. On the UI thread it
 * installs a launcher shortcut and registers payment providers; in the background it runs one
 * guarded library call; on start and stop it opens and closes an optional Flurry session; and it
 * builds the Cocos2d-x GL surface.
 */
package com.cybelix.game.android.zhajinhua;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.b.a.d;
import com.cybelix.game.android.app.GameActivityBase;
import com.cybelix.game.client.payment.PayOrderManager;

import java.lang.reflect.InvocationTargetException;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class GameActivity extends GameActivityBase {
	private static final String TAG = GameActivity.class.getName();
	
	static {
        // Runs once when the class loads, before any native method can be called.
        System.loadLibrary("game");
    }

	@Override
	protected void onCreateOnUIThread(Context context) {
		super.onCreateOnUIThread(context);

        // The icon id is looked up by name in the running package, not through a compiled R
        // constant.
        installShortcut(context.getResources().getIdentifier("ic_launcher", "drawable", context.getPackageName()), GameActivity.class);
        PayOrderManager.configPaymentSetup();
	}

	@Override
	protected void onCreateInBackground() {
		super.onCreateInBackground();
		
		try {
			// Any exception here is logged and swallowed, so background startup still continues.
			d.a(this, 5.0f);
		} catch (Exception ex){
			Log.e(TAG, ex.toString());
		}
		
		Log.d(TAG, "Crashlytics.started");
	}

	@Override
	protected void onStart() {
		super.onStart();
		reflect("com.flurry.FlurryWrapper", "startSession");
	}

	@Override
	protected void onStop() {
		super.onStop();
		reflect("com.flurry.FlurryWrapper", "endSession");		
	}

	/**
	 * Calls a static method that takes an Activity, passing this activity. A missing class only
	 * logs "no flurry", so the app runs without that library.
	 */
	private void reflect(String className, String methodName) {
		try {
			Class<?> target = Class.forName(className);

			target.getMethod(methodName, Activity.class).invoke(null, this);

		} catch (ClassNotFoundException e) {
			Log.d(TAG, "no flurry");
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}

    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
        Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
        // Asks for RGB565 colour with no alpha, a 16-bit depth buffer and an 8-bit stencil buffer.
        glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
        return glSurfaceView;
    }
}
