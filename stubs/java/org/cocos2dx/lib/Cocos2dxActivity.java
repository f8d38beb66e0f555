// Stand-in for the Cocos2d-x engine's Cocos2dxActivity (org.cocos2dx.lib, not served): an Activity that shows the
// view given by onCreateView(). No GL renderer thread is started; the native game draws nothing here.
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(onCreateView());
	}

	public Cocos2dxGLSurfaceView onCreateView() {
		return new Cocos2dxGLSurfaceView(this);
	}
}
