// Stand-in for the third-party crash SDK's start call (com.b.a.d, not served). The crash reporting that runs here
// is the app's own ErrorReporter; this start does nothing.
package com.b.a;

import android.content.Context;

public class d {

	public static void a(Context context, float delay) {
	}
}
