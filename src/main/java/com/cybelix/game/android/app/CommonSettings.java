/*
 * Reads the app's settings from the bundled property assets "common.properties" and
 * "game.properties" and hands them out through typed getters, each with its own default for a
 * missing key. getSharedInstance creates one shared object on first use, and its constructor loads
 * the properties once. Every later getter reads from that loaded set. A few values are derived and
 * cached in fields: the download server Uri and the channel id. The package and resource download
 * Uris are built from the download server, the game id and, for packages, the channel id.
 */
package com.cybelix.game.android.app;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.cybelix.game.android.AppContext;
import com.cybelix.game.android.utils.Properties;
import com.cybelix.game.android.utils.StringUtils;

import java.io.File;

public class CommonSettings {

    /**
     * AppConfig key under which the resolved channel id is persisted, so later launches reuse it
     * instead of reading the asset.
     */
    private static final String kChannelIdKey = "app_channel_id_key";
    
    private static CommonSettings sInstance;

    /**
     * The first call creates the object and later calls return that same object; T is inferred
     * from the caller's assignment and the cast is unchecked.
     */
    public static <T extends CommonSettings> T getSharedInstance() {
        if (sInstance == null) {
            sInstance = new CommonSettings();
        }
        return (T)sInstance;
    }

    /**
     * Filled once by the constructor; every getter below reads from it rather than from the
     * assets.
     */
    protected final Properties mProperties;
    protected String mChannelId;
    protected Uri mCommonServerAddress;
    protected Uri mDownloadServerUri;

    protected String mGameServerAddress;
    protected int mGameServerPort;
    protected boolean mShowFPS;

    protected CommonSettings() {
        mProperties = loadSettings();
    }

    /**
     * Called from the constructor, so an override runs before any subclass field initialisers have
     * executed.
     */
    protected Properties loadSettings() {
        Properties properties = new Properties();
        properties.loadAssets(AppContext.getInstance(), "common.properties", "game.properties");
        return properties;
    }

    //PAYMENTコールバックサーバ
    public String getPaymentCallBackServer() {
        return mProperties.getString("payment_callback_server");
    }
	//PAYMENT通知サーバ
	public String getPaymentNotifyServer() {
        return mProperties.getString("payment_notify_server");
    }
	//PAYMENT通知サーバのapp id
	public String getPaymentNotifyAppId() {
        return mProperties.getString("payment_notify_id");
    }
    //PAYMENT API Version
    public int getPaymentAPIVersion() {
        return mProperties.getInt("payment_api_version", 1);
    }
    //DPay dev id
	public String getDPayDevId() {
        return mProperties.getString("dpay_dev_id");
    }
	public String getDPayAppId(){
		return mProperties.getString("dpay_app_id");
	}
	public String getDpayProviders(){
		return mProperties.getString("dpay_provider","");
	}
    public int getPaymentNeedInitProvider() {
        return mProperties.getInt("payment_init_provider", 0); //init provider
    }
    public int getPaymentLoginProvider() {
        return mProperties.getInt("payment_login_provider", 0); //login provider
    }
    public String getPaymentSMSProviders() {
        // With the key absent, the default is the pipe-separated list "6|7|16", returned as a
        // single string.
        return mProperties.getString("payment_sms_provider", "6|7|16");
    }
    public String getPaymentThirdProviders() {
        return mProperties.getString("payment_third_provider", "1");
    }
    public String getPaymentThirdParams(){
    	return mProperties.getString("payment_third_params","");
    }
    public String getPaymentMmbillingParams(){
    	return mProperties.getString("payment_mm_params","");
    }
    public String getPaymentMmSMSbillingParams(){
    	return mProperties.getString("payment_mmsms_params","");
    }
	public String getDPayNotifyAppId() {
		return mProperties.getString("dpay_notify_id");
	}
    
    //Ad SDK
    public String getAdsProvider(){
    	return mProperties.getString("ads_provider", "");
    }
    public String getAdsParams(int position){
    	// The position is appended to the key name, so position 2 reads "ads_params2"; an unset
    	// key gives an empty string.
    	return mProperties.getString("ads_params" + String.valueOf(position), "");
    }
    public String getAdsMode(int position){
    	return mProperties.getString("ads_mode" + String.valueOf(position), "");
    	
    }
    
    @Deprecated
    public String getBelugaAppId() {
        return mProperties.getProperty("beluga_app_id");
    }
    
    public int getBelugaHostSetting() {
    	return mProperties.getInt("beluga_host", 0);
    }
    /**
     * Taken from the key "download_server" on first use; null while that key is unset.
     */
    public Uri getDownloadServerAddress() {
        // The Uri is parsed only once and then cached. While the key is unset, the field stays
        // null and the check repeats on each call.
        if (mDownloadServerUri == null && mProperties.getString("download_server") != null) {
            mDownloadServerUri = Uri.parse(mProperties.getString("download_server"));
        }
        return mDownloadServerUri;
    }

    /** The crash report upload address, key "crash_report_server"; defaultUrl when unset. */
    public String getCrashReportServer(String defaultUrl) {
        return mProperties.getString("crash_report_server", defaultUrl);
    }
    /** The activation ping address, key "activation_server"; defaultUrl when unset. */
    public String getActivationServer(String defaultUrl) {
        return mProperties.getString("activation_server", defaultUrl);
    }
    public String getPushNotificationUrl() {
        return mProperties.getString("pushnotification_server");
    }
    public String getPushNotificationAppId() {
        return mProperties.getProperty("pushnotification_app_id");
    }
    public int getPushCheckingInterval() {
        // The default is 4 * 60 * 60 * 1000 = 14,400,000 milliseconds, which is four hours.
        return mProperties.getInt("pushnotification_check_interval", 4 * 60 * 60 * 1000);
    }
    public int getPushAlarmHour() {
    	return mProperties.getInt("pushnotification_alarm_hour", 4);
    }
    public String getPushIcon() {
        return mProperties.getProperty("pushnotification_icon");
    }
    
    public String getOpenMarketUpdateUrl() {
        return mProperties.getProperty("openmarket_update_url");
    }

    public String getPushStartActivityName() {
        return mProperties.getProperty("push_start_activity");
    }

    public String getBoardServiceUrl() {
        return mProperties.getProperty("board_service_url");
    }
    
    public String getActivationPrefix() {
        return mProperties.getProperty("activation_prefix");
    }

    public Uri getPackageDownloadUri(String type) {
        // This depends on getDownloadServerAddress being non-null, so an unset "download_server"
        // key throws a NullPointerException here. For example, base path /dl, game id 12, channel
        // 5 and type "full" give /dl/12/5?p=android&car=<operator>&v=full.
        Uri.Builder uriBuilder = getDownloadServerAddress().buildUpon().appendPath(getGameId()).
            appendPath(getChannelId()).
            appendQueryParameter("p", "android").
            appendQueryParameter("car", AppUtils.getOperatorName());
        // The "v" parameter is left out when type is null or empty.
        if (!TextUtils.isEmpty(type)) {
            uriBuilder.appendQueryParameter("v", type);
        }
        return uriBuilder.build();
    }

    public Uri getResourceDownloadUri(String type) {
        // Unlike the package Uri, this one uses the fixed segment "res" in place of the channel,
        // adds no operator, and appends "v" whatever type holds.
        return getDownloadServerAddress().buildUpon().appendPath(getGameId()).
            appendPath("res").
            appendQueryParameter("p", "android").
            appendQueryParameter("v", type).build();
    }
    
    public String getApkChannelId() {
        // Reads the asset on every call with no caching, unlike getChannelId.
        return StringUtils.loadFromAssets(AppContext.getInstance(), "ChannelId").trim();
    }

    public String getGameId() {
        return mProperties.getString("game_id");
    }

    public String getChannelId() {

        // Resolved only on the first call. A value already stored in AppConfig wins over the
        // asset, so once stored, the asset is not consulted again.
        if (mChannelId == null) {
            mChannelId = AppConfig.getInstance().getValue(kChannelIdKey, "");

            if (TextUtils.isEmpty(mChannelId)) {
                // The trimmed asset value is saved back to AppConfig so that it takes precedence
                // from then on.
                mChannelId = StringUtils.loadFromAssets(AppContext.getInstance(), "ChannelId").trim();                
                AppConfig.getInstance().setValue(kChannelIdKey, mChannelId);                
            }
        }
        
        return mChannelId;
    }

    public File getDownloadDir(Context context) {
        // getExternalCacheDir can return null when external storage is unavailable; in that case
        // the internal files directory is used.
        File downloadDir = context.getExternalCacheDir();
        if (downloadDir == null) {
            downloadDir = context.getFilesDir();
        }
        return downloadDir;
    }

    public boolean showFPS() {
        // mShowFPS is never assigned in this class, so this stays false unless a subclass sets it.
        return mShowFPS;
    }

    public int getGameServerPort() {
        return mProperties.getInt("game.port", 0);
    }

    public String getGameServerAddress() {
    	return mProperties.getString("game.server");
    }

    public String getShopItemFilter() {
        return mProperties.getString("shop_item_filter");
    }

    public int getDefaultLanguage() {
        return mProperties.getInt("default_language", 1);
    }
}
