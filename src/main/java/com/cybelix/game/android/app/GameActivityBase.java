/*
 * The game's base Cocos2d-x activity: it wires up analytics, delayed push and update checks, and
 * portrait picking with cropping, and forwards lifecycle and result events to listener classes. On
 * creation it registers itself as the static instance, starts a background hook task and runs
 * UI-thread setup. A portrait flows from showSelectImageDialog to the camera or a chooser, then
 * onActivityResult hands it to doCrop. doCrop either saves a small square image directly or
 * launches a crop activity, whose bitmap is saved on return and passed to native code through
 * doSelectImageCallback. mSelectedImagePath is shared across these steps; it is created lazily and
 * cleared after each callback.
 */
package com.cybelix.game.android.app;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.Toast;

import com.lorviren.LorviRenAnalytics;
import com.lorviren.wrapper.BelugaTracker;
import com.mimeren.browser.task.UninstallWatcher;
import com.mimeren.eshore.ctsdk.NotificationPrefs;
import com.mimeren.eshore.message.PushNotificationManager;
import com.mimeren.eshore.message.model.Command;
import com.cybelix.game.android.message.LocalPushManager;
import com.cybelix.game.android.ui.DialogHost;
import com.cybelix.game.android.utils.Log;
import com.cybelix.game.android.utils.UIThread;
import com.cybelix.update.UpdateManager;
import com.tendcloud.tenddata.TalkingDataGA;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONException;
import org.json.JSONObject;

public class GameActivityBase extends Cocos2dxActivity
{
	/**
	 * Obtained in onCreateOnUIThread and used by doCrop for its progress dialog, so doCrop relies
	 * on onCreate having run first.
	 */
	DialogHost mDialogHost;

	/**
	 * Runs the onCreateInBackground hook on a worker thread, so subclass overrides of that hook
	 * must not touch views.
	 */
	final class AsyncInitializationTask extends AsyncTask<Void, Void, Void>
	{

		@Override
		protected Void doInBackground(Void... params)
		{
			onCreateInBackground();
			return null;
		}

	}

	private final static String TAG = GameActivityBase.class.getSimpleName();

	/**
	 * Set in onCreate to the most recently created activity; onDestroy here does not clear it.
	 */
	private static GameActivityBase sInstance;
	/**
	 * Holds classes, not objects: their methods are looked up by name with getMethod and invoked
	 * with a null receiver, so each listener must declare public static onPause, onResume and a
	 * boolean onActivityResult(int, int, Intent).
	 */
	private static List<Class<?>> mActivityResultListeners;
	private Thread sExitingThread;

	public static GameActivityBase getInstance()
	{
		return sInstance;
	}

	public static void setInstance(GameActivityBase instance) {
		sInstance = instance;
	}

	/**
	 * Creates the list on first use and ignores a class already present, so registration order
	 * decides which listener sees a result first.
	 */
	public static void addActivityResultListener(Class<?> cls) {
		if (mActivityResultListeners == null) {
			mActivityResultListeners = new ArrayList<Class<?>>();
		}

		if (!mActivityResultListeners.contains(cls)) {
			mActivityResultListeners.add(cls);
		}
	}

	/**
	 * Does nothing if no listener was ever added.
	 */
	public static void removeActivityResultListener(Class<?> cls) {
		if (mActivityResultListeners != null) {
			mActivityResultListeners.remove(cls);
		}
	}

	/**
	 * Milliseconds the progress dialog stays up before doCrop launches the crop activity.
	 */
	private final static int CROP_DELAY = 500;

	/**
	 * Images wider or taller than this, or not square, go through cropping; the crop intent asks
	 * for exactly this output size.
	 */
	private final static int MAX_PORTRAIT_WIDTH = 256;
	private final static int MAX_PORTRAIT_HEIGHT = 256;

	/**
	 * The three codes are consecutive (0x201, 0x202, 0x203); onActivityResult handles these itself
	 * and passes other codes straight to the listeners.
	 */
	private final static int REQUEST_CODE_CAPTURE_IMAGE = 0x201;
	private final static int REQUEST_CODE_SELECT_IMAGE = REQUEST_CODE_CAPTURE_IMAGE + 1;
	private final static int REQUEST_CODE_CROP_IMAGE = REQUEST_CODE_SELECT_IMAGE + 1;

	/**
	 * Captured photos always go to the same temp.png inside this cache directory, so each capture
	 * replaces the previous one.
	 */
	private final File TEMP_CAPTURE_CACHE_DIR = new File(AppConfig.getInstance().getCachePath("portraits"));
	private final Uri TEMP_CAPTURE_PATH = Uri.fromFile(TEMP_CAPTURE_CACHE_DIR).buildUpon()
	        .appendPath("temp" + ".png").build();

	// To save image crop result
	private File mSelectedImagePath;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Set before the init steps below so getInstance already returns this activity while they
		// run.
		setInstance(this);
		Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
		// Started before the UI-thread setup, so onCreateInBackground may run at the same time as
		// onCreateOnUIThread.
		new AsyncInitializationTask().execute();
		onCreateOnUIThread(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Handles push commands carried by intents delivered to an already running activity; the
		// launching intent is handled by the delayed task in onCreateOnUIThread.
		PushCommandReceiver.handlePushCommand(this, intent);
	}

	protected void onCreateOnUIThread(final Context context) {

		mDialogHost = DialogHost.getDialogHost(context);

		// Must precede the runDelayed calls below, which depend on it.
		UIThread.init();
		AppConfig appCfg = AppConfig.getInstance();

		// Analytics
		initTrack(context);

		// Push is on unless the config explicitly stores false; after a 2-second delay it starts
		// the message service, shows any pending push dialog, then processes the launch intent.
		if (appCfg.getValue("push_notification_enable", true)) {
			// 启动Push接收器
			UIThread.runDelayed(new Runnable() {
				@Override
				public void run() {
					PushNotificationManager.startMessageService(context, true, null);
					checkPushDialog(context);
					PushCommandReceiver.handlePushCommand(context, getIntent());
				}
			}, 2 * 1000);
		}

		// 更新
		UIThread.runDelayed(new Runnable() {

			@Override
			public void run() {
				// Update checks are scheduled 3 seconds after creation, one second after push
				// setup.
				final GameUpdateConfiguration cfg = new GameUpdateConfiguration();

				UpdateManager.init(context, cfg);
				UpdateManager.getInstance().scheduleCheck();
			}
		}, 3 * 1000);

		// Passes the configured activation prefix to the activation listener singleton.
		String activationChannelPrefix =
				CommonSettings.getSharedInstance().getActivationPrefix();
		GameActivationListener.getInstance().setActivationChannelPrefix(activationChannelPrefix);

		//disable local push service
		LocalPushManager.stopLocalPushEx(context);
	}


	protected void onCreateInBackground() {

	}

	/**
	 * Starts the first tracker and records version upgrades, then initialises the TalkingData SDK
	 * with the app id from the manifest meta-data key TDGA_APP_ID and the configured channel id.
	 */
	private void initTrack(Context context)
	{
		BelugaTracker.onCreat(context);

		trackBelugaUpdate(context);

		{
			TalkingDataGA.sPlatformType = 1;

			TalkingDataGA.DEBUG = false;

			ApplicationInfo appInfo = null;
			try
			{
				appInfo =
				        context.getPackageManager().getApplicationInfo(context.getPackageName(),
				                PackageManager.GET_META_DATA);
			} catch (NameNotFoundException e)
			{
				e.printStackTrace();
			}

			String talkingDataAppId = appInfo.metaData.getString("TDGA_APP_ID");
			String talkingDataChannelId = CommonSettings.getSharedInstance().getChannelId();

			TalkingDataGA.init(context, talkingDataAppId, talkingDataChannelId);

			Log.i("talkingDataAppId:" + talkingDataAppId + "  talkingDataChannelId: "
			        + talkingDataChannelId);
		}
	}

	private void trackBelugaUpdate(Context context)
	{
		// track when update
		int currentVersionCode = AppUtils.getVersionCode(context);
		// The stored code defaults to 0, which marks an install that has never recorded a version.
		int lastVersionCode = AppConfig.getInstance().getValue("LAST_VERSION_CODE_KEY", 0);
		// Example: stored 0, current 13 only records 13; stored 12, current 13 also sends an
		// update event labelled with the old name, such as "1.2 (12)". Equal or lower codes change
		// nothing.
		if (currentVersionCode > lastVersionCode)
		{
			String currentVersionName = AppUtils.getVersionName(context);

			if (lastVersionCode > 0)
			{
				String lastVersionName =
				        AppConfig.getInstance().getValue("LAST_VERSION_NAME_KEY",
				                currentVersionName);
				String version = String.format("%s (%d)", lastVersionName, lastVersionCode);
				String channel = CommonSettings.getSharedInstance().getChannelId();

				BelugaTracker.trackEvent("update", version, channel, 1);
			}
			AppConfig.getInstance().setValue("LAST_VERSION_CODE_KEY", currentVersionCode);
			AppConfig.getInstance()
			        .setValue("LAST_VERSION_NAME_KEY", currentVersionName);
		}
		// A setting of 1 selects host type 1 and any other value host type 0.
		switch (CommonSettings.getSharedInstance().getBelugaHostSetting())
		{
			case 1:
				LorviRenAnalytics.setHostType(1);
				Log.d(TAG, "beluga use US HOST");
				break;
			default:
				LorviRenAnalytics.setHostType(0);
				Log.d(TAG, "beluga use CHINA HOST");
				break;
		}
	}

	/**
	 * Shows a push message saved in the pending_notification preferences as a dialog, only when
	 * push dialogs are enabled and a dialog entry exists. The entry is JSON with required title
	 * and description and optional click_action and click_value.
	 */
	static void checkPushDialog(final Context context) {
		SharedPreferences pending = context.getSharedPreferences("pending_notification", Context.MODE_PRIVATE);
		if (NotificationPrefs.getInstance(context).isPushDialogEnabled() && pending.contains("dialog")) {
			String dialogValue = pending.getString("dialog", null);
			// A missing message id reads as -2.
			final int messageId = pending.getInt("message_id", -2);
			Log.v(TAG, "checkPushDialog() push dialog found, dialogValue: " + dialogValue);

			try {
				// getIdentifier returns 0 when the configured drawable name has no match.
				int msgIcon = context.getResources().getIdentifier(
						CommonSettings.getSharedInstance().getPushIcon(),
						"drawable",
						context.getPackageName());
				// If the JSON is malformed or lacks title or description, the exception is caught
				// and no dialog appears.
				final JSONObject object = new JSONObject(dialogValue);
				new AlertDialog.Builder(context)
				.setIcon(msgIcon)
				.setTitle(object.getString("title"))
				.setMessage(object.getString("description"))
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The command is built only on a click, from the parsed object and the
						// captured message id.
						Command command = Command.create(
								object.optString("click_action"),
								object.optJSONObject("click_value"));
						command.setMessageId(messageId);
						command.execute(context);
					}
				})
				.create().show();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The event is tracked and both keys removed even when parsing failed, so each pending
			// entry is consumed once; commit writes synchronously.
			BelugaTracker.trackEvent("push", "show", "" + messageId);
			pending.edit()
			.remove("dialog")
			.remove("message_id")
			.commit();
		}else
		{
			Log.i("changephone","call method");
		}
	}

	@Override
	protected void onPause() {
		AppUtils.keepScreenOn(this, false);

		BelugaTracker.onPause(this);
		// TalkingData GA
		TalkingDataGA.onPause(GameActivityBase.this);

		// A listener class with no public static onPause throws NoSuchMethodException, which is
		// caught and printed.
		try {
			if (mActivityResultListeners != null) {
				for (Class<?> clas : mActivityResultListeners) {
					Method m = clas.getMethod("onPause");
					m.invoke(null);
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The superclass pause runs last, after analytics and listeners.
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

		BelugaTracker.onResume(this);

		// TalkingData GA
		TalkingDataGA.onResume(GameActivityBase.this);

		// Keep-screen-on defaults to enabled; onPause always turns it off.
		if (AppConfig.getInstance().getValue("KeepScreenOn", true)) {
			AppUtils.keepScreenOn(this, true);
		}

		try {
			if (mActivityResultListeners != null) {
				for (Class<?> clas : mActivityResultListeners) {
					Method m = clas.getMethod("onResume");
					m.invoke(null);
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * With a camera app available, item 0 opens the camera and item 1 the image chooser; otherwise
	 * the chooser opens directly.
	 */
	public void showSelectImageDialog()
	{
		if (hasCamera())
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(GameActivityBase.this);
			builder.setTitle(R.string.change_portrait_prompt);
			builder.setItems(R.array.select_image_dialog_items, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					switch (which)
					{
						case 0:
							showCamera();
							break;
						case 1:
							showSelectImageChooser();
							break;
						default:
							break;
					}
				}
			});
			builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.setCancelable(true);
			AlertDialog alert = builder.create();
			alert.show();
		} else
		{
			showSelectImageChooser();
		}
	}

	/**
	 * The name is the current time in milliseconds as 16 hex digits, for example 1 ms gives
	 * 0000000000000001.png. The path is kept until doSelectImageCallback clears it, so saveBitmap
	 * and the crop intent share one file.
	 */
	private void ensureSelectedImagePath() {
		// Create random name to prevent name conflict
		if (mSelectedImagePath == null) {
			mSelectedImagePath = new File(
					TEMP_CAPTURE_CACHE_DIR, String.format("%016x.png", System.currentTimeMillis()));
		}
	}

	/**
	 * Builds the same intent showCamera sends and reports whether any activity can handle it.
	 */
	private boolean hasCamera()
	{
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, TEMP_CAPTURE_PATH);
		List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, 0);
		return list != null && list.size() > 0;
	}

	protected void showSelectImageChooser()
	{
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		// The selected image returns to onActivityResult under REQUEST_CODE_SELECT_IMAGE.
		intent.putExtra("return-data", true);
		startActivityForResult(Intent.createChooser(intent,
		        getText(R.string.pick_portrait_title)), REQUEST_CODE_SELECT_IMAGE);
	}

	protected void showCamera()
	{
		try
		{
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, TEMP_CAPTURE_PATH);
			// The photo is written to TEMP_CAPTURE_PATH, which onActivityResult later decodes.
			startActivityForResult(intent, REQUEST_CODE_CAPTURE_IMAGE);
		} catch (ActivityNotFoundException e)
		{
			e.printStackTrace();
			Toast.makeText(getApplication(), R.string.unable_to_use_camara, Toast.LENGTH_LONG)
					.show();
		}
	}

	protected void showToast(CharSequence chars)
	{
		Toast.makeText(getApplicationContext(), chars, Toast.LENGTH_LONG).show();
	}

	protected void showToast(int resourceId)
	{
		Toast.makeText(getApplicationContext(), resourceId, Toast.LENGTH_LONG).show();
	}

	/**
	 * Writes the bitmap as PNG to mSelectedImagePath and returns that path, or null if writing
	 * fails; PNG is lossless, so the quality argument has no effect.
	 */
	private String saveBitmap(Bitmap bitmap) {
		ensureSelectedImagePath();
		Log.d(TAG, "saveBitmap(...) to %s", mSelectedImagePath.toString());
		String ret = null;

		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(mSelectedImagePath);
			bitmap.compress(CompressFormat.PNG, 0, fos);
			fos.flush();
			ret = mSelectedImagePath.toString();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return ret;
	}

	/**
	 * Decodes the image to learn its size: plain file URIs are read by path and content URIs
	 * through the content resolver; outWidth and outHeight are filled in by the decode.
	 */
	private void doCrop(final Uri uri) {
		Options opts = new Options();
		opts.inDensity = getResources().getDisplayMetrics().densityDpi;

		Bitmap bitmap = null;
		if (uri != null) {
			if (uri.getScheme() == null ||
					!uri.getScheme().equalsIgnoreCase(ContentResolver.SCHEME_CONTENT)) {
				bitmap = BitmapFactory.decodeFile(uri.getPath(), opts);
			} else {
				InputStream istr = null;
				try {
					istr = getContentResolver().openInputStream(uri);
					bitmap = BitmapFactory.decodeStream(istr, null, opts);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} finally {
					if (istr != null) {
						try {
							istr.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}


		// Check size of image. If size fits nothing to do. else convert.
		ensureSelectedImagePath();
		// Example: 300x300 or 200x150 goes to cropping; 256x256 or 100x100 is saved as is. The
		// decoded bitmap is recycled because the crop activity reads the image from the URI.
		if (bitmap != null &&
				(opts.outWidth > MAX_PORTRAIT_WIDTH || opts.outHeight > MAX_PORTRAIT_HEIGHT ||
						opts.outWidth != opts.outHeight)) {
			bitmap.recycle();
			mDialogHost.showProgressDialog(R.string.processing);
			UIThread.runDelayed(new Runnable() {
				@Override
				public void run() {
					try {
						mDialogHost.dismissProgressDialog();
						// If no crop activity exists, the user gets a toast and the native side
						// gets no image.
						Intent intent = createCropIntent();
						intent.setDataAndType(uri, "image/*");
						startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
					} catch (ActivityNotFoundException e) {
						showToast(R.string.crop_portrait_failed);
						doSelectImageCallback(null);
					}
				}

			}, CROP_DELAY);
		} else if (bitmap != null) {
			// Use it directly
			doSelectImageCallback(saveBitmap(bitmap));
			bitmap.recycle();
		} else {
			// Encounter error
			showToast(R.string.load_portrait_failed);
			doSelectImageCallback(null);
		}
	}

	/**
	 * Requests a 1:1 crop scaled to 256x256 and returned as a bitmap in the "data" extra, which
	 * onActivityResult reads. The path is prepared now so the later save has a file name.
	 */
	final Intent createCropIntent() {
		ensureSelectedImagePath();
		Log.d(TAG, "createCropIntent({output=%s, ...})", mSelectedImagePath.toString());

		final Intent intent = new Intent("com.android.camera.action.CROP");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", MAX_PORTRAIT_WIDTH);
		intent.putExtra("outputY", MAX_PORTRAIT_HEIGHT);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", true);

		return intent;
	}

	final void doSelectImageCallback(final String image)
	{
		// Only a non-empty path reaches native code; null or empty results just reset the state.
		if (!TextUtils.isEmpty(image)) {
			Log.d(TAG, "doSelectImageCallback(%s)", mSelectedImagePath.toString());
			ClientBaseNativeLib.callbackSelectImageResultSafe(image);
		}
		// Reset after every outcome so the next selection gets a new file name.
		mSelectedImagePath = null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case REQUEST_CODE_CAPTURE_IMAGE:
				// The result code is not checked; whether the temp file decodes decides what
				// doCrop does.
				doCrop(TEMP_CAPTURE_PATH);

				break;
			case REQUEST_CODE_SELECT_IMAGE:
				// A returned intent goes to doCrop even if the result code is not OK; without one,
				// only a non-OK result reports failure.
				if (data != null)
				{
					doCrop(data.getData());
					break;
				}

				if(RESULT_OK != resultCode)
				{
					showToast("Select portrait failure");
					doSelectImageCallback(null);
				}
				break;
			case REQUEST_CODE_CROP_IMAGE:
				// Success needs RESULT_OK and a bitmap in the "data" extra; it is saved and its
				// path sent to native code.
				boolean success = false;
				if (RESULT_OK == resultCode && data != null) {
					Log.d(TAG, "onActivityResult(REQUEST_CODE_CROP_IMAGE, RESULT_OK,...) output = %s", mSelectedImagePath);
					Bundle extras = data.getExtras();
					if (extras != null) {
						Bitmap output = extras.getParcelable("data");
						if (output != null) {
							saveBitmap(output);
							output.recycle();

							doSelectImageCallback(mSelectedImagePath.toString());
							success = true;
						}
					}


				}


				if (!success) {
					doSelectImageCallback(null);
				}

				// Falls through: the listeners also get the crop result
			default:
				// Capture and selection results break earlier, so listeners get only crop results
				// and codes this class does not handle. They are called in registration order
				// until one returns true.
				try {
					if (mActivityResultListeners != null) {
						for (Class<?> clas : mActivityResultListeners) {
							Method m = clas.getMethod("onActivityResult", int.class, int.class, Intent.class);
							Object result = m.invoke(null, requestCode, resultCode, data);
							if ((Boolean)result) {
								break;
							}
						}
					}
				} catch (NoSuchMethodException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
				break;
		}
	}

	/**
	 * Appends package name, version code, channel id, device id, model, first-install time,
	 * last-update time and current time as query parameters. Only the three string values are
	 * URI-encoded; the base url is used as given.
	 */
	public void uninstallWatcherStart(String url) {
		Context context = AppConfig.getInstance().getAppContext();
		String packageName = context.getPackageName();
		int versionCode = AppUtils.getVersionCode(context);
		String channelId = CommonSettings.getSharedInstance().getChannelId();
		String deviceId = AppUtils.getDeviceId(context);
		String model = AppUtils.getDeviceModel();
		long installTime = AppUtils.getFirstInstallTime(context);
		long updateTime = AppUtils.getLastUpdateTime(context);
		long now = System.currentTimeMillis();
		url = String.format("%s?pn=%s&v=%d&s=%s&id=%s&m=%s&it=%d&ut=%d&t=%d",
				url, packageName, versionCode, Uri.encode(channelId), Uri.encode(deviceId), Uri.encode(model), installTime, updateTime, now);

		UninstallWatcher.getInstance().setUrl(url);
		// Passes this activity to the watcher's scheduler.
		UninstallWatcher.getInstance().scheduleWatch(this);
	}

	/**
	 * 安装快捷方式
	 * @param resId 图标
	 * @param nextActivityClass 点击快捷方式后要打开的Activity
	 */
	public void installShortcut(int resId, Class<?> nextActivityClass) {
		// Runs only on first launch, and the flag is cleared before the broadcast, so the shortcut
		// is requested at most once even if no launcher acts on it.
		if (!AppConfig.getInstance().isFirstLaunch()) {
			return;
		}

		AppConfig.getInstance().saveFirstLaunch(false);

		Intent shortcutIntent = new Intent(getApplicationContext(),nextActivityClass);
		shortcutIntent.setAction(Intent.ACTION_MAIN);
		// The shortcut opens nextActivityClass, uses the activity title and the given icon, and
		// sets duplicate to false.
		Intent addShortcutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");

		// 快捷栏Icon及标题设置
		addShortcutIntent
		.putExtra(
				android.content.Intent.EXTRA_SHORTCUT_INTENT,
				shortcutIntent)
				.putExtra("duplicate", false)
				.putExtra(
						android.content.Intent.EXTRA_SHORTCUT_NAME,
						getTitle())
						.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
								Intent.ShortcutIconResource.fromContext(
										getApplicationContext(),
										resId));

		// 发送广播
		getApplicationContext().sendBroadcast(addShortcutIntent);
	}
}
