/*
 * Keeps one shared ProgressDialog in a static field. Each show call dismisses any dialog still
 * showing and creates a new one for the given context. dismiss closes the current one. The int
 * overloads resolve resources and delegate to the CharSequence version. The listener overload then
 * attaches its cancel listener to the dialog just created.
 */
package com.zenlanor.gamecenter.sdk.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.zenlanor.cyanalytics.log.CYLog;

public class ProgressUtil {

	/**
	 * Holds the most recently created dialog and is never reset to null. dismiss checks isShowing,
	 * so calling it twice does nothing extra.
	 */
	private static ProgressDialog sProgressDialog;

	/**
	 * 用于显示 正在加载中 之类的对话框
	 * 
	 * @param context
	 * @param title
	 * @param msg
	 */
	public static void show(Context context, CharSequence title,
			CharSequence msg) {
		try {
			// Dismissing first keeps at most one progress dialog on screen.
			if (sProgressDialog != null && sProgressDialog.isShowing()) {
				sProgressDialog.dismiss();
			}
			// Errors from creating or showing the dialog, such as a context that cannot host a
			// window, are printed and swallowed.
			sProgressDialog = new ProgressDialog(context);
			sProgressDialog.setTitle(title);
			sProgressDialog.setMessage(msg);
			// Cancelable lets the back key close the dialog, which fires the listener set by the
			// four-argument overload.
			sProgressDialog.setCancelable(true);
			sProgressDialog.show();
			CYLog.e("ProgressDialog", "show");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 用于显示 正在加载中 之类的对话框
	 * 
	 * @param context
	 * @param titleId
	 * @param msgId
	 */
	public static void show(Context context, int titleId, int msgId) {
		try {
			// getText keeps any styling in the string resources. An unknown ID throws and is
			// caught below.
			show(context, context.getText(titleId), context.getText(msgId));
			CYLog.e("ProgressDialog", "show");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 用于显示 正在加载中 之类的对话框
	 * 
	 * @param context
	 * @param titleId
	 * @param msgId
	 */
	public static void show(Context context, int titleId, int msgId,
			DialogInterface.OnCancelListener cancelListener) {
		try {
			show(context, titleId, msgId);
			// The listener is attached after the delegated show, so it lands on the dialog that
			// call just created.
			sProgressDialog.setOnCancelListener(cancelListener);
			CYLog.e("ProgressDialog", "show");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void dismiss() {
		// The dismiss message is logged even when no dialog exists or none is showing.
		CYLog.e("ProgressDialog", "dismiss");
		if (sProgressDialog != null) {
			if (sProgressDialog.isShowing()) {
				try {
					sProgressDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
