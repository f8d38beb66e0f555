package com.cybelix.game.android.app;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.lorviren.wrapper.BelugaTracker;
import com.cybelix.game.android.utils.LinkUtils;
import com.cybelix.game.android.utils.NetworkUtil;

import java.util.HashMap;
import java.util.List;

public class PushCommandReceiver extends BroadcastReceiver {
    final public static String EXTRA_COMMAND_ACTION = "command_action";
    private static final String TAG = "pushReceiver";
    private static final String TRACK_PUSH_CATEGORY = "push_command";
    private static final String PACKAGE_NAME_KEY = "pn";

    @Override
    public void onReceive(Context context, Intent received) {
        try {
            // forward the push extras to the configured push start activity
            Log.i(TAG, "push receiver start!");
            Intent intent = new Intent();
            intent.setClassName(context, CommonSettings.getSharedInstance().getPushStartActivityName());
            intent.putExtras(received.getExtras());
            // only a push that carries a url is a command for the activity
            if (received.hasExtra("apppage_params")) {
                intent.putExtra(EXTRA_COMMAND_ACTION, "com.mimeren.eshore.action.apppage.url");
            }
            // A receiver's context is not an activity, so starting an activity from it needs the
            // new-task flag.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Takes the text after the last '?' and splits it into key=value pairs: "callapp?pn=a.b&x=1"
     * gives {pn=a.b, x=1}. A pair without '=' throws inside the loop. The exception is caught, and
     * pairs read before it are kept. Values are not URL-decoded.
     */
    private static HashMap<String, String> parseUrlKeyValues(String url) {
        HashMap<String, String> result = new HashMap<String, String>();
        try {
            String paramsUrl = url;
            if (paramsUrl.contains("?"))
                paramsUrl = paramsUrl.substring(paramsUrl.lastIndexOf("?") + 1);
            String[] pairs = paramsUrl.split("&");
            for (String pair : pairs) {
                String[] keyValue = pair.split("=");
                result.put(keyValue[0], keyValue[1]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Compares this package with the package of the top activity in the most recent running task.
     * Returns false when no task is reported.
     */
    public static boolean isTopActivity(Context context) {
        String packageName = context.getPackageName();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskInfos = am.getRunningTasks(1);
        if (taskInfos.size() > 0) {
            if (packageName.equals(taskInfos.get(0).topActivity.getPackageName())) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * Does nothing unless the intent carries the marker that onReceive sets.
     */
    public static void handlePushCommand(Context context, Intent intent) {
        if (intent.hasExtra(EXTRA_COMMAND_ACTION)) {
            if (intent.getStringExtra(EXTRA_COMMAND_ACTION).equals("com.mimeren.eshore.action.apppage.url")) {
                String url = intent.getStringExtra("apppage_params");
                com.cybelix.game.android.utils.Log.i(TAG, "push command msg:" + url);
                if (url.startsWith("game://")) {
                    url = url.substring("game://".length());
                    try {
                        // "callapp?pn=<package>" launches that package's launch activity when one
                        // exists, and otherwise does nothing.
                        if (url.startsWith("callapp?")) {
                            HashMap<String, String> map = parseUrlKeyValues(url);
                            String packageName = map.get(PACKAGE_NAME_KEY);
                            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
                            if (launchIntent != null) {
                                context.startActivity(launchIntent);
                            }
                        } else if (url.startsWith("action?")) {
                            url = url.substring("action?".length());
                            ClientBaseNativeLib.onPushSafe(url);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    if (NetworkUtil.isNetworkAvailable(context)) {
                        LinkUtils.openUrl(context, url);
                    } else {
                        Toast.makeText(context, "当前无网络连接，无法打开链接内容！", Toast.LENGTH_LONG).show();
                    }
                }
                //追踪记录该行为
                BelugaTracker.trackEvent(TRACK_PUSH_CATEGORY, "open_url", url);
            }
        }
    }

}
