/*
 * Shows dialogs and short toasts from any thread by posting the work through UIThread.run.
 */
package com.cybelix.game.android;

import android.app.Dialog;
import android.content.Context;
import android.widget.Toast;

import com.cybelix.game.android.utils.Log;
import com.cybelix.game.android.utils.UIThread;

public class UIUtil {

	/**
	 * Shows the dialog on the UI thread. A null dialog, or a window that is gone, is ignored.
	 */
	public static void showDialogSafe(final Dialog dialog) {
		if (dialog == null) {
			return;
		}
		UIThread.run(new Runnable() {
			@Override
			public void run() {
				// A show that throws is logged inside the posted runnable, so the exception never
				// reaches the UI thread's loop.
				try {
					dialog.show();
				} catch (RuntimeException e) {
					Log.w("UIUtil", e);
				}
			}
		});
	}

	public static void showToastSafe(final Context context, final String text) {
		UIThread.run(new Runnable() {
			@Override
			public void run() {
				// Unlike showDialogSafe, nothing here is caught, and a null context is passed
				// straight to Toast.
				Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
