/*
 * Sets up process-wide services when the app starts, and gives the crash reporter its report
 * address and dialog text. onCreate runs a fixed sequence: logging, the shared context and config
 * holders, a check for a pending native crash, then the tracking library and the push SDK. Both
 * SDK setups read CommonSettings. The push setup also reads and writes AppConfig, so it must
 * follow AppConfig.init. getCrashResources also reads the client GUID from AppConfig when it
 * builds the report subject.
 */
package com.cybelix.game.android.app;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.lorviren.wrapper.BelugaTracker;
import com.mimeren.eshore.ctsdk.ClientEventDispatcher;
import com.mimeren.eshore.ctsdk.DeviceConfig;
import com.mimeren.eshore.ctsdk.MessageEvent;
import com.mimeren.eshore.ctsdk.SettingsBundle;
import com.mimeren.eshore.message.DefaultAlarmScheduler;
import com.mimeren.eshore.util.ServerConfig;
import com.cybelix.game.android.AppContext;
import com.cybelix.game.android.crashreporter.CrashReportingApplication;
import com.cybelix.game.android.crashreporter.GameBugReporter;
import com.cybelix.game.android.utils.Log;

/** Application entry point, all global resources should be initialized here..
 */

public class GameApplicationBase extends CrashReportingApplication {

	@Override
	public void onCreate() {
		super.onCreate();
		
		// debuggable() always returns false, so logging always starts in non-debug mode.
		Log.init(this, debuggable());
		AppContext.init(this);
		// Must come before initCtsdk, which reads and stores the ctsdk_api_channel value through
		// AppConfig.
		AppConfig.init(this);
		GameBugReporter.getInstance().checkNativeCrashAndEmail(null);
		initBeluga(getApplicationContext());
		initCtsdk(getApplicationContext());

	}
	
	@Override
    public void onTerminate() {
		super.onTerminate();

    }

	private boolean debuggable() {
		return false;
	}
	
	@Override
	public String getReportEmail() {
		return "service@mail.example";
	}
	
	@Override
	public Bundle getCrashResources() {
		// Resources shown in the crash dialog and the report e-mail
		Bundle result = new Bundle();
		// The dialog icon is the resource id of the application's own icon, taken from its
		// ApplicationInfo.
		result.putInt("RES_DIALOG_ICON", getApplicationInfo().icon);
		result.putString("RES_DIALOG_TITLE", getString(R.string.crash_dialog_title));
		result.putString("RES_DIALOG_TEXT", getString(R.string.crash_dialog_message));
        // The subject template is filled with the client GUID from AppConfig, so each report
        // subject carries the sending client's id.
        result.putString("RES_EMAIL_SUBJECT", getString(R.string.report_email_title, AppConfig.getInstance().getClientGUID()));
        result.putString("RES_EMAIL_TEXT", getString(R.string.report_email_text));
		result.putString("RES_BUTTON_REPORT", getString(R.string.crash_dialog_report));
		result.putString("RES_BUTTON_CANCEL", getString(R.string.crash_dialog_cancel));

		return result;
	}


    /**
     * Configures the push SDK only when a push app id is set. With an empty id, no settings are
     * applied and no alarm is scheduled.
     */
    private void initCtsdk(Context context) {
        final CommonSettings settings = CommonSettings.getSharedInstance();

        String clientKey = settings.getPushNotificationAppId();
        if(!TextUtils.isEmpty(clientKey)) {
            // a channel stored in the config takes precedence over the configured app id
            String newClientKey = AppConfig.getInstance().getValue("ctsdk_api_channel", "");
            // On the first run nothing is stored yet, so the configured id is saved and used.
            // Later runs use the saved value even if the configured id has changed: saved "A" and
            // configured "B" gives "A".
            if(TextUtils.isEmpty(newClientKey)) {
                AppConfig.getInstance().setValue("ctsdk_api_channel", clientKey);
            }else{
                clientKey = newClientKey;
            }
            ServerConfig.ofwKey = clientKey;
            // Looks up the push icon drawable by name in this package. getIdentifier returns 0
            // when no drawable has that name.
            int iconId =  context.getResources().getIdentifier(CommonSettings.getSharedInstance().getPushIcon(), "drawable",context.getPackageName());
            int type = 0;
            boolean branded = false;
            ClientEventDispatcher.applySettingsBundle(new SettingsBundle(context, iconId, "", type, branded));

            String sn = "";
            String deviceKey = "";
            // Serial number and device key are passed as empty strings. Only the push URL and the
            // market-update URL come from settings.
            ClientEventDispatcher.applyDeviceConfig(new DeviceConfig(settings.getPushNotificationUrl(), settings.getOpenMarketUpdateUrl(), sn, deviceKey));

            int hourOfDay = settings.getPushAlarmHour();
            DefaultAlarmScheduler scheduler = new DefaultAlarmScheduler(hourOfDay);
            int updateInterval = settings.getPushCheckingInterval();
            // The scheduler is built for the configured hour of day. It is handed to the SDK
            // together with the checking interval in one message event.
            ClientEventDispatcher.dispatchMessageEvent(new MessageEvent(updateInterval, scheduler));
        }
    }

    /**
     * Starts the tracker with two values: the track id from the manifest meta-data key
     * BELUGA_TRACK_ID, and the channel id from CommonSettings.
     */
    private void initBeluga(Context context){
        String channelId = CommonSettings.getSharedInstance().getChannelId();
        ApplicationInfo info = null;
        try {
            info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String trackId = info.metaData.getString("BELUGA_TRACK_ID");
        BelugaTracker.initBeluga(context, trackId, channelId);
    }
}
