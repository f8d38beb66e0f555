// Stand-in for the third-party crash SDK's start call (com.b.a.d, not served). The crash reporting that runs here
// is the app's own ErrorReporter; this start only records the context it was given.
package com.b.a;

import android.content.Context;

public class d {
	static Context sContext;

	public static void a(Context context, float delay) {
		sContext = context.getApplicationContext();
	}
}
