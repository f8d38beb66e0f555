/*
 * Records analytics events on Android, queues them in a local FinalDb table for each bean type,
 * and uploads them to report and push endpoints. A single static instance is built by getInstance,
 * which must run before any tracking call. The instance holds the session ID, app key, channel and
 * a cached server time (pvt). Each track call saves the bean and then runs updateToServer on an
 * AsyncTask. That upload posts every stored startup, crash, custom-event and duration row as one
 * batch and the clicks as a second request, deleting rows only after the server answers code 0.
 * trackUser instead posts straight to the register endpoint on its own thread.
 */
package com.zenlanor.cyanalytics.tracker;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.zenlanor.cyanalytics.bean.BatchBean;
import com.zenlanor.cyanalytics.bean.BatchBeanFactory;
import com.zenlanor.cyanalytics.bean.ClickBean;
import com.zenlanor.cyanalytics.bean.CrashBean;
import com.zenlanor.cyanalytics.bean.CustomEventBean;
import com.zenlanor.cyanalytics.bean.DurBean;
import com.zenlanor.cyanalytics.bean.ProvenTimeRequestBean;
import com.zenlanor.cyanalytics.bean.ProvenTimeResponseBean;
import com.zenlanor.cyanalytics.bean.StartUpBean;
import com.zenlanor.cyanalytics.bean.TrackBean;
import com.zenlanor.cyanalytics.bean.UserBean;
import com.zenlanor.gamecenter.sdk.http.HttpRequestUtils;
import com.zenlanor.cyanalytics.log.CYLog;
import com.zenlanor.cyanalytics.util.CyouUtil;
import com.zenlanor.gamecenter.sdk.util.MD5Converter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.List;

import javax.net.ssl.SSLHandshakeException;

import net.tsz.afinal.FinalDb;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CYAnalyticsTracker {

	/**
	 * Used at two levels: doPost makes up to 3 HTTP attempts per call, and trackUser calls doPost
	 * up to 3 times, so one user registration can issue up to 9 requests.
	 */
	private static final int MAX_RETRY_TIME = 3;// 最多发送次数
	/**
	 * Attempt counter for doPost; it is reset to 0 at the start of each call.
	 */
	private int mRetryCount = 0;

	Context mContext;
	private String sessionID;
	private FinalDb mFinalDb;
	private String appKey;
	private int channelId;
	/**
	 * Startup "first" flag read from InfoManager; trackStartUp sends it and then sets it to 0, so
	 * only the first startup bean of the process carries the stored value.
	 */
	private static int first = 0;
	private static CrashHandler mCrashHandler;// 创建自定义的UncaughtException实例
	private static CYAnalyticsTracker mCYAnalyticsTracker = null;
	/**
	 * Server time stamped as each bean's pvt; -1 means not yet known. Once set online (from the
	 * time service or, if that fails, device time), it is kept for the rest of the process and
	 * never fetched again.
	 */
	private long pvt = -1;
	private boolean isAutoCatchCrash = false;
	/**
	 * User ID last registered successfully; trackUser skips a repeat of the same non-null ID, and
	 * trackDuration clears it so the next trackUser sends again.
	 */
	String lastTrackUserID = null;

	/**
	 * Pairs of base URLs for the report and push services; passing one to setMode rebuilds
	 * ConfigCheck's default endpoint URLs from it.
	 */
	public static enum CyAnalyticsMode {
		Test("http://203.0.113.10:8081/sdk-report",
				"http://203.0.113.20:8080/push"),

		HK_Test("http://203.0.113.10:8081/sdk-report", "http://203.0.113.20:8080/push"),

		ZXF_Test("http://203.0.113.30:8089/sdk-report", "http://203.0.113.30:8088"),

		Official("http://report.analytics.example", "http://push.analytics.example");
		private String reportIP = null;
		private String pushIP = null;

		private CyAnalyticsMode(String report, String push) {
			reportIP = report;
			pushIP = push;
		}

		public String getPushIP() {
			return pushIP;
		}

		public String getReportIP() {
			return reportIP;
		}
	}

	/**
	 * Parallel to eventBeanClasses. Entry i is the JSON key for the array of the bean class at index i,
	 * so both arrays must keep the same length and order. Clicks are not listed because they go to
	 * a separate endpoint.
	 */
	private final String[] eventArrayKeys = { "startups", "crashs", "cevents", "durs" };
	private final Class[] eventBeanClasses = { StartUpBean.class, CrashBean.class, CustomEventBean.class, DurBean.class };

	private CYAnalyticsTracker() {

	}

	/**
	 * Builds the singleton on the first call only; later calls return the existing instance and
	 * ignore their arguments. The app key and channel are saved first so getInstance(Context) can
	 * rebuild the tracker later from storage alone.
	 */
	public static CYAnalyticsTracker getInstance(Context context, String appKey, int channelId) {

		if (mCYAnalyticsTracker == null) {
			InfoManager.saveAppKey(context, appKey);
			InfoManager.saveChannelId(context, channelId);

			mCYAnalyticsTracker = new CYAnalyticsTracker();

			first = InfoManager.getFirst(context);
			// A stored value of 1 is cleared at once, so a later process reads a different value
			// and the flag is reported only once.
			if (first == 1) {
				InfoManager.clearFirst(context);
			}
			mCYAnalyticsTracker.mContext = context;
			mCYAnalyticsTracker.mFinalDb = FinalDb.create(context);
			mCYAnalyticsTracker.sessionID = getSessionID(context);
			mCYAnalyticsTracker.appKey = appKey;
			mCYAnalyticsTracker.channelId = channelId;
			if (mCYAnalyticsTracker.isAutoCatchCrash) {
				mCrashHandler = new CrashHandler(context, mCYAnalyticsTracker);
				Thread.setDefaultUncaughtExceptionHandler(mCrashHandler);
			}
		}
		return mCYAnalyticsTracker;
	}

	/**
	 * Rebuilds from the saved app key and channel; returns null when no key is stored or the
	 * channel is -1, so callers must check the result.
	 */
	public static CYAnalyticsTracker getInstance(Context context) {
		if (mCYAnalyticsTracker == null) {
			String appKey = InfoManager.getAppKey(context);
			int channelId = InfoManager.getChannelId(context);

			if (!TextUtils.isEmpty(appKey) && channelId != -1) {
				mCYAnalyticsTracker = getInstance(context, appKey, channelId);
			}

		}
		return mCYAnalyticsTracker;
	}

	/**
	 * The crash handler is created only once. On later calls only the flag changes and the default
	 * handler is left as it is; setAutoCatchCrash is what switches it afterwards.
	 */
	public static CYAnalyticsTracker getInstance(Context context, String appKey, int channelId, boolean isAutoCatchCrash) {
		if (mCYAnalyticsTracker == null) {
			mCYAnalyticsTracker = getInstance(context, appKey, channelId);
		}

		mCYAnalyticsTracker.isAutoCatchCrash = isAutoCatchCrash;
		if (mCrashHandler == null) {
			if (isAutoCatchCrash) {
				mCrashHandler = new CrashHandler(context, mCYAnalyticsTracker);
				Thread.setDefaultUncaughtExceptionHandler(mCrashHandler);
			} else {
				// With auto-catch off a handler is still created so setAutoCatchCrash can install
				// it later; setHandlerToDefault is called on it now.
				mCrashHandler = new CrashHandler(context, mCYAnalyticsTracker);
				mCrashHandler.setHandlerToDefault();

			}
		}
		return mCYAnalyticsTracker;
	}

	/**
	 * Does nothing until both the instance and a CrashHandler exist.
	 */
	public static void setAutoCatchCrash(boolean isAutoCatchCrash) {
		if ((mCYAnalyticsTracker != null) && (mCrashHandler != null)) {
			mCYAnalyticsTracker.isAutoCatchCrash = isAutoCatchCrash;
			if (isAutoCatchCrash) {
				Thread.setDefaultUncaughtExceptionHandler(mCrashHandler);
			} else {
				mCrashHandler.setHandlerToDefault();

			}
		}
	}

	/**
	 * 启动数据分析事件包装类
	 */
	@Deprecated
	public void trackStartUp(StartUpBean bean) throws Exception {
		// Consumes the first flag so repeated startup calls report 0.
		bean.setFirst(first);
		first = 0;
		track(bean);
	}

	public void trackStartUp() {
		try {
			StartUpBean bean = new StartUpBean(first);

			first = 0;
			track(bean);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 自定义事件包装类
	 */
	@Deprecated
	public void trackCustomEvent(CustomEventBean bean) throws Exception {
		track(bean);
	}

	public void trackCustomEvent(String eventId, String category, String ep, long duration) {
		try {
			CustomEventBean bean = new CustomEventBean(eventId, category, ep, duration);
			track(bean);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 崩溃事件包装类
	 */
	@Deprecated
	public void trackCrash(CrashBean bean) throws Exception {
		track(bean);
	}

	public void trackCrash(String description, String stacks) {
		try {
			CrashBean bean = new CrashBean(description, stacks);

			track(bean);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 在线时长事件包装类
	 */
	@Deprecated
	public void trackDuration(DurBean bean) throws Exception {
		track(bean);
	}

	public void trackDuration(long dur) {
		try {
			DurBean bean = new DurBean(dur);
			track(bean);
			lastTrackUserID = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs the registration on a new thread rather than through track, so the user bean is never
	 * stored in FinalDb and is not resent if all attempts fail.
	 */
	public void trackUser(String registrationId, int isFirst, final String user) {
		try {
			Log.e("response", "userId:" + user + "   lastTrackUserID" + lastTrackUserID);
			// An equal non-null user means this ID was already registered since the last
			// trackDuration, so nothing is sent; a null user is always sent.
			if ((user != null) && (user.equals(lastTrackUserID))) {
				// Do nothing
			} else {
				final UserBean bean = new UserBean(registrationId, isFirst);
				bean.setUser(user);
				final BatchBean batchBean = getBatchBean();
				batchBean.setPvt(pvt);
				 Thread thread = new Thread() {
				
				 @Override
				 public void run() {
				 try {
				 JSONObject jsonObjectNotContainEvent =
				 batchBean.toJSONObjectWithoutEvents();
				
				 JSONObject jsonObject = bean.toJSONObject();
				
				 JSONArray names = jsonObject.names();
				 CYLog.e("temp", "names:" + names);
				
				 for (int j = 0; j < names.length(); j++) {
				 CYLog.e("temp", "names.getString(j):" + names.getString(j));
				 CYLog.e("temp", "jsonObject.get(names.getString(j))" + jsonObject.get(names.getString(j)));
				
				 if (("dvt".equals(names.getString(j))) || ("pvt".equals(names.getString(j)))) {
				 continue;
				 }
				 // Every user-bean key except dvt and pvt is copied onto the batch header, and
				 // JSONObject.put overwrites any header key with the same name.
				 jsonObjectNotContainEvent.put(names.getString(j), jsonObject.get(names.getString(j)));
				 }
				
				 boolean sent = false;
				 int attempt = 0;
				 for (int i = 0; i < MAX_RETRY_TIME; i++) {
				 attempt = i + 1;
				 sent = doPost(ConfigCheck.getPushRegisterURL(mContext), jsonObjectNotContainEvent.toString()
				 );
				 if (sent) {
				 break;
				 } else {
				 CYLog.e("CYAnalyticsTracker", "update trackUser to server fail  " + (i + 1));
				 continue;
				
				 }
				
				 }
				
				 if (sent) {
				 Log.e("response", "i: " + attempt);
				 // Recorded only after a code-0 answer, so a failed registration is tried again on
				 // the next trackUser with the same ID.
				 lastTrackUserID = user;
				 }
				
				 } catch (Exception e) {
				 e.printStackTrace();
				 CYLog.e("CYAnalyticsTracker", "e " + e.getMessage());
				 }
				
				 }
				 };
				 thread.start();
				 
				new AsyncTask<Void, Void, Void>() {

					@Override
					protected Void doInBackground(Void... params) {
						return null;
					}

				}.execute();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void trackClick(String registrationId, String appId, long msgId) {
		CYLog.e("CYAnalyticsTracker", "trackClick" + registrationId + " " + appId + " " + msgId);

		try {
			ClickBean bean = new ClickBean(registrationId, appId, msgId);
			track(bean);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Throws for a null or incomplete bean before any background work starts. Otherwise it saves
	 * the bean and uploads the whole queue on an AsyncTask. The non-deprecated public wrappers
	 * catch this exception and only print it.
	 */
	public <T extends TrackBean> void track(final T bean) throws Exception {

		CYLog.e("CYAnalyticsTracker", "bean" + bean);
		boolean incomplete = (bean == null) ? false : bean.isIncomplete();
		CYLog.e("CYAnalyticsTracker", "isIncomplete" + incomplete);

		if ((bean == null) || (bean.isIncomplete())) {
			throw new Exception("Bean can not be null");
		}

		CYLog.e("CYAnalyticsTracker", "track getClass : " + bean.getClass());

		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				// Saving must come first so this bean is in the rows updateToServer reads; if the
				// upload fails it stays in the database for the next one.
				saveBean(bean);
				updateToServer();
				return null;
			}
		}.execute();

	}

	/**
	 * Joins current time, bootloader and device ID with underscores and hashes the result with
	 * MD5. If the first converter returns empty it tries getMD5_2, then falls back to the raw
	 * joined string, which contains underscores and so is never empty.
	 */
	private static String getSessionID(Context context) {
		String currTimeStr = new Date().getTime() + "";
		StringBuilder sb = new StringBuilder();
		sb.append(currTimeStr).append("_").append(Build.BOOTLOADER).append("_").append(CyouUtil.getDeviceId(context));
		String sessionID = MD5Converter.getMD5(sb.toString());
		if (TextUtils.isEmpty(sessionID)) {
			sessionID = MD5Converter.getMD5_2(sb.toString());
			if (TextUtils.isEmpty(sessionID)) {
				sessionID = sb.toString();
			}
		}

		return sessionID;
	}

	private BatchBean getBatchBean() {
		BatchBean batchBean = BatchBeanFactory.getInitialedBatchBean(mContext, appKey, true, channelId, false, sessionID);
		batchBean.setPvt(pvt);
		return batchBean;
	}

	/**
	 * Asks the time service for the server clock. Returns -1 on a non-success status, a missing
	 * body or a JSON error, and the caller then falls back to device time.
	 */
	private long getPVT() {
		long ret = -1;

		try {
			HttpResponse response = null;
			InputStream in = null;
			String params = ProvenTimeRequestBean.getBean(mContext, sessionID).toJson();
			response = HttpRequestUtils.postJsonForResponse(ConfigCheck.getTimeURL(mContext), params, null);
			if (response != null) {
				int statusCode = response.getStatusLine().getStatusCode();
				// Integer division: any status from 200 to 399 gives 1 and the body is read; for
				// example, 404 / 200 = 2, so -1 is returned.
				if (statusCode / 200 != 1) {
					return ret;

				}
				HttpEntity entity = response.getEntity();
				if (entity != null) {
					try {
						in = entity.getContent();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (in != null) {
					String result = convertStreamToString(in);

					ProvenTimeResponseBean bean = ProvenTimeResponseBean.fromJSON(result);
					ret = bean.getCurrentTime();
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * save to my db
	 * 
	 * @param bean
	 */
	@SuppressWarnings("unchecked")
	<T extends TrackBean> void saveBean(T bean) {
		CYLog.i("CYAnalyticsTracker saveBean", "bean.getClass() == " + bean.getClass());

		// dvt is the device clock at save time; the pvt set below is shared by every bean of the
		// session.
		bean.setSid(sessionID);
		bean.setDvt(System.currentTimeMillis());
		// Offline, no server time is fetched and device time is not cached into pvt, so a later
		// online save still asks the time service.
		if (!CyouUtil.isNetworkAvailable(mContext)) {
			if (pvt != -1) {
				bean.setPvt(pvt);

			} else {
				bean.setPvt(System.currentTimeMillis());
			}
			mFinalDb.save(bean);
		} else {

			// Online, the time service is asked only while pvt is -1. If that fails, device time
			// is cached, so the service is not asked again in this process.
			if (pvt == -1) {
				pvt = getPVT();
				if (pvt == -1) {
					pvt = System.currentTimeMillis();
				}
			}
			bean.setPvt(pvt);

			mFinalDb.save(bean);

		}
	}

	/**
	 * Synchronized so two AsyncTasks never run an upload on this instance at the same time. When
	 * offline it returns at once, and the stored rows wait for the next tracked event.
	 */
	synchronized final void updateToServer() {

		if (!CyouUtil.isNetworkAvailable(mContext)) {
			return;
		}

		BatchBean batchBean = getBatchBean();
		batchBean.setPvt(pvt);

		try {
			JSONObject jsonObject = batchBean.toJSONObjectWithoutEvents();
			// Walks the parallel key and class arrays, and an empty table adds no key. The batch
			// is still posted when all four are empty, carrying only the header fields.
			for (int i = 0; i < eventArrayKeys.length; i++) {
				JSONArray jsonArray = getListByClass(eventBeanClasses[i]);

				if (jsonArray.length() == 0) {
					continue;
				}

				jsonObject.put(eventArrayKeys[i], jsonArray);
			}
			boolean isDelete = doPost(ConfigCheck.getBatchURL(mContext), jsonObject.toString());
			// Rows are removed only when doPost reports code 0; otherwise they stay and are resent
			// with the next upload.
			if (isDelete) {
				// server return success...
				mFinalDb.deleteAll(StartUpBean.class);
				mFinalDb.deleteAll(CrashBean.class);
				mFinalDb.deleteAll(CustomEventBean.class);
				mFinalDb.deleteAll(DurBean.class);
			}

			// push click
			JSONObject clickObject = batchBean.toJSONObjectWithoutEvents();
			JSONArray clickArray = getListByClass(ClickBean.class);
			boolean isReady = (clickArray.length() != 0);
			if (isReady) {
				clickObject.put("clicks", clickArray);

				boolean clickSuccess = doPost(ConfigCheck.getPushClickURL(mContext), clickObject.toString());

				if (clickSuccess) {
					mFinalDb.deleteAll(ClickBean.class);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads every stored row of the given type and converts each to JSON; a row whose conversion
	 * throws JSONException is logged and left out. For custom events, the ep field is stored as a
	 * string and is parsed into a nested object here, or dropped when empty. A missing or non-JSON
	 * ep throws and skips that row.
	 */
	private JSONArray getListByClass(Class<? extends TrackBean> classType) {
		JSONArray jsonArray = new JSONArray();

		List<? extends TrackBean> list = mFinalDb.findAll(classType);
		for (TrackBean trackBean : list) {
			try {
				JSONObject object = trackBean.toJSONObject();
				if (classType.equals(CustomEventBean.class)) {
					String ep = object.getString("ep");
					if (!TextUtils.isEmpty(ep)) {
						object.put("ep", new JSONObject(ep));
					} else {
						object.remove("ep");
					}
				}

				jsonArray.put(object);
			} catch (JSONException e) {
				CYLog.e("CYAnalyticsTracker", "getListByClass  " + classType.getClass());
				e.printStackTrace();
			}
		}
		return jsonArray;
	}

	/**
	 * @param url
	 * @param body
	 * @return whether success
	 */
	final boolean doPost(String url, String body) {
		boolean isOK = false;
		if ((body != null) && (url != null)) {

			mRetryCount = 0;
			String response = null;
			// The loop stops at the first body read, so a first reply with code 1 returns false
			// after one request, while three failed connections make three requests.
			while ((response == null) && (mRetryCount < MAX_RETRY_TIME)) {
				try {
					CYLog.i("HttpRequestUtils mBatchBean", "mBatchBean:" + body);

					HttpResponse result = HttpRequestUtils.postJsonForResponse(url, body, null);
					if (result != null) {
						// only a 2xx status carries a usable body
						int statusCode = result.getStatusLine().getStatusCode();
						if (statusCode / 200 == 1) {
							HttpEntity entity = result.getEntity();
							if (entity != null) {
								InputStream in = entity.getContent();
								if (in != null) {
									response = convertStreamToString(in);
									CYLog.e("response", "  " + response);
								}
							}
						} else if (result.getEntity() != null) {
							// gives the connection back to the pool
							result.getEntity().consumeContent();
						}
					}
				} catch (SSLHandshakeException e1) {
					e1.printStackTrace();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				mRetryCount++;
			}
			if (response == null) {
				return isOK;
			}

			try {
				CYLog.i("doPostAfterTime onResponse", "response:" + response);
				JSONObject jsonObject = new JSONObject(response);
				int stateCode = jsonObject.getInt("code");
				if (stateCode == 0) {
					isOK = true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return isOK;
	}

	/**
	 * used to parse http response
	 * 
	 * @param is
	 * @return string in the inputstream <code>is</code>
	 */
	private String convertStreamToString(InputStream is) {
		// Joins lines without separators, so line breaks in the body are dropped, and decodes with
		// the platform default charset. The stream is closed even when reading fails.
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

	/**
	 * Affects only URLs fetched afterwards, and a URL stored in ConfigCheck's preferences still
	 * takes precedence over the mode's default.
	 */
	public static void setMode(CyAnalyticsMode mode) {
		ConfigCheck.setMode(mode);
	}
}
