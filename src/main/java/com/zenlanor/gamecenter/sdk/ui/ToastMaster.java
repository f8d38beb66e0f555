/*
 * Shows toasts through the application context and holds back quick repeats of the same text. The
 * resource-ID overload resolves the string and passes it to the String overload. That overload
 * asks isLastMessage whether the text matches the previous one. If it does, the toast is shown
 * only after the previous one's display time has passed. lastTime and softRef_LastMessage are
 * static state shared by every caller.
 */
package com.zenlanor.gamecenter.sdk.ui;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.zenlanor.cyanalytics.log.CYLog;

import java.lang.ref.SoftReference;

/**
 * 针对toast进行处理(如避免toast重复显示)
 * 
 */
public final class ToastMaster {

	/**
	 * Time in milliseconds when a toast was last actually shown. Repeats that are held back leave
	 * it unchanged.
	 */
	private static long lastTime;
	
	/** 上一次的消息 */
	private static SoftReference<String> softRef_LastMessage;

	/**
	 * 显示消息
	 * 
	 * @param context
	 * @param stringId
	 *            消息id
	 * @param duration
	 *            显示时长
	 */
	public static final void makeText(Context context, int stringId,
			int duration) {
		context = context.getApplicationContext();
		try {
			// A missing resource ID throws here and the empty catch drops it, so nothing is shown.
			String string = context.getResources().getString(stringId);
			makeText(context, string, duration);
		} catch (Exception e) {

		}
	}

	/**
	 * 显示消息
	 * 
	 * @param context
	 * @param value
	 *            消息
	 * @param duration
	 *            显示时长
	 */
	public static final void makeText(Context context, String value,
			int duration) {
		if(!TextUtils.isEmpty(value)){
			context = context.getApplicationContext();
			
			// Roughly how long each toast stays on screen. For example, with LENGTH_SHORT the same
			// text is shown at 0 ms, skipped at 1500 ms and shown again at 2100 ms.
			long delay = (duration == Toast.LENGTH_LONG)?3500:2000;
			boolean isLastMessage = isLastMessage(value);
			if(isLastMessage){
				long time = System.currentTimeMillis();
				if(time - lastTime > delay){
					Toast.makeText(context, value, duration).show();
					lastTime = time;
				}
			}else{
				Toast.makeText(context, value, duration).show();
				lastTime = System.currentTimeMillis();
			}
			CYLog.e("makeText", value);
		}
	}

	private ToastMaster() {
		// nothing
	}

	/**
	 * 判断是否为相同的最后一条消息
	 * 
	 * @param string
	 * @return
	 */
	private static final boolean isLastMessage(String string) {
		boolean isEquals = false;
		if(softRef_LastMessage != null && softRef_LastMessage.get() != null){
			// The match ignores case, so "OK" after "ok" counts as a repeat. If the collector has
			// cleared the soft reference, the text is treated as new and shown at once.
			isEquals = (softRef_LastMessage.get().equalsIgnoreCase(string));
		}

		if (!isEquals) {
			if (softRef_LastMessage != null){
				softRef_LastMessage.clear();
			}
			softRef_LastMessage = new SoftReference<String>(string);
		}

		return isEquals;
	}

}
