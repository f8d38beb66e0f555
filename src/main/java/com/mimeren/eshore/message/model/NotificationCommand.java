/*
 * Turns a push command into a status-bar notification or a stored dialog, and builds the
 * app-update notification. execute picks the path from display_area. Areas 0 and 2 build a custom
 * RemoteViews notification; when there is an icon URL it is loaded first through RemoteImageLoader
 * with this object as the listener, so the build may happen later in onLoadComplete. Area 1 saves
 * the value to preferences. Taps and dismissals go through PendingIntents to DialogActivity
 * carrying the click and delete commands. The static showUpdateNotification lists upgradable apps
 * from AppUpdateManager as names or up to four icons, and records the time in
 * PushNotificationManager.
 */
package com.mimeren.eshore.message.model;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.lorviren.wrapper.BelugaTracker;
import com.mimeren.eshore.appupdate.AppUpdateInfo;
import com.mimeren.eshore.appupdate.AppUpdateManager;
import com.mimeren.eshore.ctsdk.NotificationPrefs;
import com.mimeren.eshore.message.DialogActivity;
import com.mimeren.eshore.message.PushNotificationManager;
import com.mimeren.eshore.util.AppStoreSettings;
import com.mimeren.eshore.util.ImageLoadListener;
import com.mimeren.eshore.util.ImageSize;
import com.mimeren.eshore.util.Logger;
import com.mimeren.eshore.util.RemoteImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationCommand extends Command implements ImageLoadListener {

    /**
     * Every push notification is posted under this one id, so a newer push replaces the one
     * showing. The delete intent uses this id + 1 as its request code.
     */
    public static final int NOTIFICATION_ID = 428278807;
    /**
     * A separate id lets the update notification sit beside a push notification. It is cancelled
     * when the update count is 0.
     */
    private static final int UPDATE_NOTIFICATION_ID = 428278805;
    /**
     * Static and set through setShowCount, so it holds for every update notification built
     * afterwards. Only the name-list layout reads it.
     */
    private static boolean showCount = false;

    private String title;
    private String description;
    private boolean clearable;
    private Command clickCommand;
    private Command deleteCommand;
    /**
     * 0 gives icon, title and text; 1 gives a stored dialog; 2 gives a large image. Any other
     * value makes execute throw.
     */
    private int displayArea = 0;
    /**
     * Set in execute because onLoadComplete arrives without a context and still has to build the
     * notification.
     */
    private Context context;
    /**
     * The JSON text of click_value, parsed again by isDetailUrl and parseDetailObject.
     */
    private String clickValue;

    NotificationCommand(String type, JSONObject jsonObject) {
        super(type, jsonObject);
        title = jsonObject.optString("title");
        description = jsonObject.optString("description");
        // Defaults to true. false makes the notification ongoing, so the user cannot swipe it
        // away.
        clearable = jsonObject.optBoolean("clearable", true);
        String clickAction = jsonObject.optString("click_action");
        // A missing click_action is read as an empty string, which create maps to NONE, so
        // clickCommand and deleteCommand are never null.
        clickCommand = create(clickAction,
                jsonObject.optJSONObject("click_value"));
        String deleteAction = jsonObject.optString("delete_action");
        deleteCommand = create(deleteAction,
                jsonObject.optJSONObject("delete_value"));
        displayArea = jsonObject.optInt("display_area");
        // optString turns an object value into its JSON text; a missing key gives an empty string.
        clickValue = jsonObject.optString("click_value");
    }

    @Override
    public void execute(Context context) {
        this.context = context;
        // The click command takes this message's id; createDialogIntent also passes the id as
        // message_id.
        clickCommand.setMessageId(getMessageId());
        switch (displayArea) {
            case 0:
            case 2:
                Logger.debug("Notification", "execute display a push notification, title: "
                        + title);
                showNotification(context);
                break;
            case 1:
                Logger.debug("Notification", "execute display a push dialog, title: "
                        + title);
                showDialog(context);
                break;
            default:
                // The throw leaves before onExecuted. When the call comes from
                // PushNotificationManager.runMessage, that method catches and logs it.
                throw new IllegalArgumentException("Unknown display area: " + displayArea);
        }
        // For areas 0 and 2 with an icon URL this runs before the image arrives, so the command is
        // logged as finished while the notification is still pending.
        onExecuted();
    }

    private void showNotification(Context context) {
        final String iconUrl = data.optString("icon_url");
        Logger.debug("Notification", "executeNotification id: " + getMessageId()
                + " iconUrl: " + iconUrl);
        if (!TextUtils.isEmpty(iconUrl)) {
            // The initial value is always replaced below: area 0 asks for icon size and area 2 for
            // a wide thumbnail.
            ImageSize sz = ImageSize.SIZE_ICON;
            if (displayArea == 0) {
                sz = ImageSize.SIZE_ICON;
            } else {
                sz = ImageSize.SIZE_WIDE_THUMB;
            }
            RemoteImageLoader ril = RemoteImageLoader.getInstance(context);
            // The loader reports back through onLoadComplete on this object, and the notification
            // is built there.
            ril.load(iconUrl, this, sz);
        } else {
            // With no icon URL the notification is built at once with no bitmap, leaving the
            // layout's own image views unchanged.
            buildNotification(context, null);
        }
        // The show event is tracked when the request is made, which for an icon build is before
        // the notification appears.
        BelugaTracker.trackEvent("push", "show", getMessageId() + "");
        Logger.info("beluga_show", "push-->show-->" + getMessageId());
    }

    private void buildNotification(Context context, Bitmap bitmap) {
        final Resources res = context.getResources();
        final String packageName = context.getPackageName();
        final NotificationManager nm = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        final Notification notification = new Notification();
        notification.icon = NotificationPrefs.getInstance(context).getNotificationIcon();
        notification.when = System.currentTimeMillis();
        // Auto-cancel removes the notification on tap. defaults 0 and a null sound keep it free of
        // default sound, vibration and lights.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        // Fires when the user clears the notification. With a NONE delete command the intent
        // carries only the deleting flag.
        PendingIntent deleteIntent = createDialogIntent(context,
                NOTIFICATION_ID, deleteCommand, getMessageId(), true);
        notification.deleteIntent = deleteIntent;
        notification.defaults = 0;
        notification.sound = null;

        // The layout and view ids are looked up by name in the host package, so the host must ship
        // push_layout and these ids. getIdentifier returns 0 for a missing name.
        RemoteViews view = new RemoteViews(packageName,
                res.getIdentifier("push_layout", "layout", packageName));

        int push_action = res.getIdentifier("push_action", "id", packageName);
        int push_slash = res.getIdentifier("push_slash", "id", packageName);
        int id_watermark = res.getIdentifier("watermark", "id", packageName);
        if (displayArea == 0) { // icon with title and text
            if (bitmap != null) {
                final int iconId = res.getIdentifier("push_icon", "id", packageName);
                view.setImageViewBitmap(iconId, bitmap);
            }
            final int titleId = res.getIdentifier("push_title", "id", packageName);
            view.setTextViewText(titleId, title);
            final int contentId = res.getIdentifier("push_content", "id", packageName);
            view.setTextViewText(contentId, description);

            if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.HONEYCOMB || !isDetailUrl(clickValue)) {
                view.setViewVisibility(push_action, View.GONE);
                view.setViewVisibility(push_slash, View.GONE);
            } else {
                // The request code is the push_action view id, and the intent starts the host's
                // detail service with the parsed DetailObject.
                PendingIntent pendingIntent = createDetailIntent(context, res.getIdentifier(
                        "push_action", "id", packageName));
                view.setOnClickPendingIntent(push_action, pendingIntent);
                // The watermark is shown only when the host layout defines that id, that is, when
                // the lookup is nonzero.
                if (id_watermark != 0) {
                    view.setViewVisibility(id_watermark, View.VISIBLE);
                }
            }
        } else { // large image only
            // Without a bitmap this branch changes nothing, and the layout shows as inflated.
            if (bitmap != null) {
                final int big_icon = res.getIdentifier("push_large_icon", "id", packageName);
                view.setImageViewBitmap(big_icon, bitmap);
                final int item = res.getIdentifier("push_item", "id", packageName);
                // The text item and the action views are hidden so that only the large image is
                // shown.
                view.setViewVisibility(item, View.GONE);
                view.setViewVisibility(push_action, View.GONE);
                view.setViewVisibility(push_slash, View.GONE);
                view.setViewVisibility(big_icon, View.VISIBLE);
            }
        }

        // The ongoing flag is added on top of auto-cancel, so a tap still clears the notification
        // but a swipe does not.
        if (!clearable) {
            notification.flags |= Notification.FLAG_ONGOING_EVENT;
        }
        notification.contentView = view;
        // The click intent uses NOTIFICATION_ID as its request code; the delete intent above got
        // NOTIFICATION_ID + 1 inside createDialogIntent.
        PendingIntent contentIntent = createDialogIntent(context, NOTIFICATION_ID,
                clickCommand, getMessageId(), false);
        notification.contentIntent = contentIntent;
        // Reusing the fixed id replaces any earlier push notification.
        nm.notify(NOTIFICATION_ID, notification);
    }

    @Override
    public void onLoadComplete(String uri, ImageSize imageSize, final Bitmap bm) {
        Logger.debug("Notification", "onImageLoaded id: " + getMessageId());
        buildNotification(context, bm);
    }

    @Override
    public void onLoadStarted(String uri, ImageSize imageSize) {
        // Nothing is built when loading starts; the build waits for onLoadComplete.
        Logger.debug("Notification", "onImageLoaded id field. ");
    }

    public boolean isDetailUrl(String string) {
        if (!TextUtils.isEmpty(string)) {
            try {
                JSONObject object = new JSONObject(string);
                String url = object.optString("url");
                if (url.startsWith("estore://app_detail_page")) {
                    return true;
                }
            } catch (JSONException e) {
                Logger.info(getClass().getSimpleName(), e.toString());
            }
        }
        return false;
    }

    /**
     * Returns null for empty or malformed input. Missing fields become empty strings through
     * optString rather than null.
     */
    public Command.DetailObject parseDetailObject(String string) {
        if (!TextUtils.isEmpty(string)) {
            try {
                JSONObject object = new JSONObject(string);
                Command.DetailObject detailObject = new Command.DetailObject();
                detailObject.setAppId(object.optString("app_id"));
                detailObject.setName(object.optString("name"));
                detailObject.setIconUrl(object.optString("icon_url"));
                detailObject.setPackageName(object.optString("package_name"));
                detailObject.setVersionName(object.optString("version_name"));
                return detailObject;
            } catch (JSONException e) {
                Logger.info(getClass().getSimpleName(), e.toString());
            }
        }
        return null;
    }

    /**
     * The service class is named at run time as <package>.service.DetailBackgroundService. The
     * extra may be null when clickValue does not parse. FLAG_UPDATE_CURRENT replaces the extras of
     * an existing PendingIntent that has the same request code.
     */
    private PendingIntent createDetailIntent(Context context, int requestCode) {
        Intent intent = new Intent();
        intent.setClassName(context.getPackageName(), context.getPackageName()
                + ".service.DetailBackgroundService");
        intent.putExtra("update_notification", NOTIFICATION_ID);
        Command.DetailObject detailObject = parseDetailObject(clickValue);
        intent.putExtra("push_detail", detailObject);
        PendingIntent pendingIntent = PendingIntent.getService(context, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        return pendingIntent;
    }

    /**
     * Only the command JSON and the id are stored, under fixed keys. A later dialog overwrites one
     * not yet read, so just the latest is kept.
     */
    private void showDialog(Context context) {
        final SharedPreferences sp = context.getSharedPreferences("pending_notification",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("dialog", data.toString());
        editor.putInt("message_id", getMessageId());
        editor.commit();
    }

    /**
     * Click and delete both target DialogActivity, and PendingIntent matching ignores extras.
     * Adding one to the request code for deleting keeps the two apart; otherwise
     * FLAG_UPDATE_CURRENT would give both intents the same extras.
     */
    private static PendingIntent createDialogIntent(Context context,
            int requestCode, Command cmd, int messageId, boolean deleting) {
        Intent intent = new Intent(context, DialogActivity.class);
        intent.putExtra("is_deleting_intent", deleting);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The identity test against NONE leaves command extras out, so the activity then receives
        // only is_deleting_intent.
        if (cmd != NONE) {
            intent.putExtra("command_action", cmd.getAction());
            intent.putExtra("command_value", cmd.getValue());
            intent.putExtra("message_id", messageId);
        }
        int myRequestCode = deleting ? requestCode + 1 : requestCode;
        PendingIntent pendingIntent = PendingIntent.getActivity(context,
                myRequestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        return pendingIntent;
    }

    /**
     * Starts the host's UpdateBackgroundService with only the update notification id and the
     * download_often flag as extras.
     */
    private static PendingIntent createUpdateIntent(Context context,
            int requestCode, Command cmd, int messageId, boolean deleting, boolean downloadOften) {
        Intent intent = new Intent();
        intent.setClassName(context.getPackageName(), context.getPackageName()
                + ".service.UpdateBackgroundService");
        intent.putExtra("update_notification", UPDATE_NOTIFICATION_ID);
        intent.putExtra("download_often", downloadOften);
        PendingIntent pendingIntent = PendingIntent.getService(context,
                requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        return pendingIntent;
    }

    /**
     * Targets the same service and adds the chosen app id and the selected ids. A null list
     * becomes an empty one, so selected_appid is always an ArrayList.
     */
    private static PendingIntent createUpdateAppsIntent(Context context,
            int requestCode, Command cmd, int messageId, boolean deleting, boolean downloadOften, String appId,
            ArrayList<String> selectedAppids) {
        Intent intent = new Intent();
        intent.setClassName(context.getPackageName(), context.getPackageName()
                + ".service.UpdateBackgroundService");
        intent.putExtra("update_notification", UPDATE_NOTIFICATION_ID);
        intent.putExtra("download_often", downloadOften);
        intent.putExtra("download_often_appid", appId);
        if (selectedAppids == null) {
            selectedAppids = new ArrayList<String>();
        }
        intent.putExtra("selected_appid", selectedAppids);
        PendingIntent pendingIntent = PendingIntent.getService(context,
                requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        return pendingIntent;
    }

    public static void setShowCount(boolean showCount) {
        NotificationCommand.showCount = showCount;
    }

    /**
     * Returns true only when an update notification was posted. Update notifications must be
     * enabled, and a notification icon must exist.
     */
    public static boolean showUpdateNotification(Context context, ArrayList<String> selectedAppids) {
        boolean isAppUpdateEnabled = NotificationPrefs.getInstance(context).isAppUpdateEnabled();
        if (!isAppUpdateEnabled) {
            return false;
        }
        int iconId = NotificationPrefs.getInstance(context).getNotificationIcon();
        // An icon id of 0 or less means nothing can be posted, so the method returns false.
        if (iconId <= 0) {
            return false;
        }
        final Resources res = context.getResources();
        final String packageName = context.getPackageName();
        try {
            final NotificationManager nm = (NotificationManager)
                    context.getSystemService(Context.NOTIFICATION_SERVICE);
            final int count = AppUpdateManager.getInstance(context).countUpdates();
            // With no updates, any update notification already showing is removed.
            if (count == 0) {
                nm.cancel(UPDATE_NOTIFICATION_ID);
                return false;
            }
            List<AppUpdateInfo> infos = AppUpdateManager.getInstance(context).getUpgradableInfos();
            // A null or empty info list returns false without cancelling anything.
            if (infos != null && infos.size() >= 1) {
                final Notification notification = new Notification();
                int updateOftenUse = AppStoreSettings.getInstance(context).getUpdateOftenUse();
                if (updateOftenUse == 0) { // 常用软件更新未开启
                    // Name-list layout: the title is the update_apps_notification string formatted
                    // with the count, and the content lists every upgradable app's name.
                    String result = context.getString(res.getIdentifier("update_apps_notification", "string",
                            packageName), Integer.valueOf(count));
                    StringBuilder text = new StringBuilder();
                    // Example: names A and B build "A,B,", and the subSequence below drops the
                    // last comma to give "A,B". infos is non-empty here, so there is always a
                    // comma to drop.
                    for (AppUpdateInfo info : infos) {
                        text.append(info.getName() + ",");
                    }
                    // create has no branch for AppUpdateList, so cmd is NONE (logged), and the
                    // content intent below carries no command extras.
                    Command cmd = create("AppUpdateList", null);
                    notification.icon = iconId;
                    notification.tickerText = result;
                    notification.when = System.currentTimeMillis();
                    notification.flags |= Notification.FLAG_AUTO_CANCEL;
                    notification.defaults = 0;
                    notification.sound = null;
                    // The number field carries the full update count.
                    notification.number = count;
                    Log.i("Notification", "packageName:" + packageName);
                    RemoteViews view = new RemoteViews(packageName, res.getIdentifier("update_layout",
                            "layout", packageName));
                    Log.i("Notification", "layoutId:" + res.getIdentifier("update_layout", "layout", packageName));
                    int titleId = res.getIdentifier("update_title", "id", packageName);

                    view.setTextViewText(titleId, result);
                    Log.i("Notification", "titleId:" + res.getIdentifier("update_title", "id", packageName));
                    int contentId = res.getIdentifier("update_content", "id", packageName);
                    view.setTextViewText(contentId, text.subSequence(0, text.length() - 1));
                    Log.i("Notification", "contentId:" + res.getIdentifier("update_content", "id", packageName));

                    // The count text is set only when showCount is on; otherwise the layout's
                    // default stays.
                    if (showCount) {
                        final int updatesNum = res.getIdentifier("updates_num", "id", packageName);
                        view.setTextViewText(updatesNum, "" + count);
                    }
                    notification.contentView = view;
                    PendingIntent pendingIntent = createDialogIntent(context, UPDATE_NOTIFICATION_ID,
                            cmd, 0, false);
                    notification.contentIntent = pendingIntent;
                    // Below API 11 the action and separator are hidden. Otherwise the action
                    // starts the update service with download_often false.
                    if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.HONEYCOMB) {
                        view.setViewVisibility(res.getIdentifier("update_slash", "id", packageName),
                                View.GONE);
                        view.setViewVisibility(res.getIdentifier("update_action", "id", packageName),
                                View.GONE);
                    } else {
                        PendingIntent actionIntent = createUpdateIntent(context, res.getIdentifier(
                                "update_action", "id", packageName), cmd, 0, false, false);
                        view.setOnClickPendingIntent(res.getIdentifier("update_action", "id", packageName),
                                actionIntent);
                        Log.i("Notification", "update_action:"
                                + res.getIdentifier("update_action", "id", packageName));
                    }
                } else { // 已经开启了常用软件更新
                    // Example: updateOftenUse 3 with count 5 gives 3 for the title and icons,
                    // while the number field and updates_num still show 5.
                    int realUpdateOften = Math.min(updateOftenUse, count); // 真正要显示的常用软件更新个数
                    String result = context.getString(res.getIdentifier("update_update_often",
                            "string", packageName), Integer.valueOf(realUpdateOften));
                    StringBuilder text = new StringBuilder();
                    for (int i = 0; i < updateOftenUse && i < count; i++) {
                        text.append(infos.get(i).getName() + ",");
                    }
                    Command cmd = create("AppUpdateList", null);
                    notification.icon = iconId;
                    notification.tickerText = result;
                    notification.when = System.currentTimeMillis();
                    notification.flags |= Notification.FLAG_AUTO_CANCEL;
                    notification.defaults = 0;
                    notification.sound = null;
                    notification.number = count;
                    Log.i("Notification", "packageName:" + packageName);
                    RemoteViews view = new RemoteViews(packageName,
                            res.getIdentifier("update_layout_often", "layout", packageName));
                    Log.i("Notification", "layoutId:"
                            + res.getIdentifier("update_layout_often", "layout", packageName));
                    int titleId = res.getIdentifier("update_title", "id", packageName);

                    view.setTextViewText(titleId, result);
                    Log.i("Notification", "titleId:" + res.getIdentifier("update_title", "id", packageName));

                    boolean isSupportRemoteView = false;
                    // API 11 and up is required; the flag decides whether the icon slots and the
                    // action get click PendingIntents.
                    if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.HONEYCOMB) {
                        isSupportRemoteView = true;
                    }

                    // icon 1-4
                    switch (realUpdateOften) {
                        // Slots past realUpdateOften receive a null package, which hides them.
                        // Values above four match no case, so no slot is set.
                        case 4:
                            initIconView(view, 1, context, infos.get(0).getPackageName(),
                                    infos.get(0).getId(), cmd, isSupportRemoteView, selectedAppids);
                            initIconView(view, 2, context, infos.get(1).getPackageName(),
                                    infos.get(1).getId(), cmd, isSupportRemoteView, selectedAppids);
                            initIconView(view, 3, context, infos.get(2).getPackageName(),
                                    infos.get(2).getId(), cmd, isSupportRemoteView, selectedAppids);
                            initIconView(view, 4, context, infos.get(3).getPackageName(),
                                    infos.get(3).getId(), cmd, isSupportRemoteView, selectedAppids);
                            break;
                        case 3:
                            initIconView(view, 1, context, infos.get(0).getPackageName(),
                                    infos.get(0).getId(), cmd, isSupportRemoteView, selectedAppids);
                            initIconView(view, 2, context, infos.get(1).getPackageName(),
                                    infos.get(1).getId(), cmd, isSupportRemoteView, selectedAppids);
                            initIconView(view, 3, context, infos.get(2).getPackageName(),
                                    infos.get(2).getId(), cmd, isSupportRemoteView, selectedAppids);
                            initIconView(view, 4, context, null, null, null,
                                    isSupportRemoteView, selectedAppids);
                            break;
                        case 2:
                            initIconView(view, 1, context, infos.get(0).getPackageName(),
                                    infos.get(0).getId(), cmd, isSupportRemoteView, selectedAppids);
                            initIconView(view, 2, context, infos.get(1).getPackageName(),
                                    infos.get(1).getId(), cmd, isSupportRemoteView, selectedAppids);
                            initIconView(view, 3, context, null, null, null,
                                    isSupportRemoteView, selectedAppids);
                            initIconView(view, 4, context, null, null, null,
                                    isSupportRemoteView, selectedAppids);
                            break;
                        case 1:
                            initIconView(view, 1, context, infos.get(0).getPackageName(),
                                    infos.get(0).getId(), cmd, isSupportRemoteView, selectedAppids);
                            initIconView(view, 2, context, null, null, null,
                                    isSupportRemoteView, selectedAppids);
                            initIconView(view, 3, context, null, null, null,
                                    isSupportRemoteView, selectedAppids);
                            initIconView(view, 4, context, null, null, null,
                                    isSupportRemoteView, selectedAppids);
                            break;
                        default:
                            break;
                    }

                    // This layout always shows the count, whatever showCount says.
                    final int updatesNum = res.getIdentifier("updates_num", "id", packageName);
                    view.setTextViewText(updatesNum, "" + count);

                    notification.contentView = view;
                    PendingIntent pendingIntent = createDialogIntent(context, UPDATE_NOTIFICATION_ID,
                            cmd, 0, false);
                    notification.contentIntent = pendingIntent;
                    if (isSupportRemoteView) {
                        int actionId = res.getIdentifier("update_action", "id", packageName);

                        // Here the action starts the update service with download_often true.
                        PendingIntent actionIntent = createUpdateIntent(context, actionId, cmd, 0, false, true);
                        view.setOnClickPendingIntent(res.getIdentifier("update_action", "id", packageName),
                                actionIntent);
                    } else {
                        view.setViewVisibility(res.getIdentifier("update_action", "id", packageName),
                                View.GONE);
                    }

                }
                // Both layouts post under the update id. The time is recorded so
                // PushNotificationManager.shouldNotifyApps can space out the next one.
                nm.notify(UPDATE_NOTIFICATION_ID, notification);
                PushNotificationManager.getInstance(context)
                        .setLastAppsNotificationTime(System.currentTimeMillis());
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            // Any failure while building, such as a missing resource that getString cannot find,
            // is logged and reported as false.
            Logger.info("Notification", e.toString());
            return false;
        }
    }

    /**
     * Fills slot index 1 to 4 through views named icon_N, icon_N_button, icon_N_indicator and
     * icon_N_mask. A null context returns without touching the view.
     */
    public static void initIconView(RemoteViews view, int index, Context context, String packageName,
            String appId, Command cmd, boolean isSupportRemoteView, ArrayList<String> selectedAppids) {
        if (context == null) {
            return;
        }
        String buttonName = "icon_" + index + "_button";
        String iconName = "icon_" + index;
        String indicatorName = "icon_" + index + "_indicator";
        String maskName = "icon_" + index + "_mask";
        final Resources res = context.getResources();
        final String pName = context.getPackageName();
        // An empty or null package, or an icon that cannot be loaded, hides the icon and indicator
        // for that slot.
        if (packageName == null || TextUtils.isEmpty(packageName)) {
            view.setViewVisibility(res.getIdentifier(iconName, "id", pName), View.GONE);
            view.setViewVisibility(res.getIdentifier(indicatorName, "id", pName), View.GONE);
        } else {
            Bitmap bitmap = loadAppIcon(context.getPackageManager(), packageName);
            if (bitmap == null) {
                view.setViewVisibility(res.getIdentifier(iconName, "id", pName), View.GONE);
                view.setViewVisibility(res.getIdentifier(indicatorName, "id", pName), View.GONE);
            } else {
                view.setViewVisibility(res.getIdentifier(iconName, "id", pName), View.VISIBLE);
                view.setViewVisibility(res.getIdentifier(indicatorName, "id", pName), View.VISIBLE);
                view.setImageViewBitmap(res.getIdentifier(iconName, "id", pName), bitmap);
                // A selected app shows its bitmap in the mask view instead, with the icon and
                // indicator hidden.
                if (selectedAppids != null && selectedAppids.contains(appId)) {
                    view.setViewVisibility(res.getIdentifier(iconName, "id", pName), View.GONE);
                    view.setViewVisibility(res.getIdentifier(indicatorName, "id", pName), View.GONE);
                    view.setViewVisibility(res.getIdentifier(maskName, "id", pName), View.VISIBLE);
                    view.setImageViewBitmap(res.getIdentifier(maskName, "id", pName), bitmap);
                }
                if (isSupportRemoteView) {
                    // The click goes on the button view, but the request code is the icon view id.
                    // That gives each slot its own PendingIntent, keeping its own
                    // download_often_appid.
                    PendingIntent pendingIntent = createUpdateAppsIntent(context, res.getIdentifier(iconName,
                            "id", pName), cmd, 0, false, true, appId, selectedAppids);
                    view.setOnClickPendingIntent(res.getIdentifier(buttonName, "id", pName), pendingIntent);
                }
                Logger.info("Notification", "initIconView # packageName is " + pName +
                        " appId is " + appId);
            }
        }
    }

    /**
     * Returns null when pm is null, the name is empty, or the package is not installed.
     */
    public static Bitmap loadAppIcon(PackageManager pm, String packageName) {
        Bitmap bitmap = null;
        try {
            if (pm != null && !TextUtils.isEmpty(packageName)) {
                Drawable icon = pm.getApplicationIcon(packageName);
                if (icon instanceof BitmapDrawable) {
                    // A BitmapDrawable's bitmap is returned as is, without being drawn again.
                    bitmap = ((BitmapDrawable) icon).getBitmap();
                } else {
                    // adaptive and vector icons are drawn into a bitmap of their own size
                    bitmap = Bitmap.createBitmap(icon.getIntrinsicWidth(), icon.getIntrinsicHeight(),
                            Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmap);
                    icon.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                    icon.draw(canvas);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.info("Notification", e.toString());
        }
        return bitmap;
    }

}
