/*
 * Keeps one shared list of activities so that a finished flow can close them all at once:
 * pushActivity adds, popActivity removes, and finishAllActivity calls finish on each one still
 * listed.
 */
package com.zenlanor.gamecenter.sdk.component;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

/**
 * 功 能：Activity管理类
 */
public class ScreenManager {

    private static ScreenManager instance;
    /**
     * Holds the pushed activities until each is destroyed (BaseActivity.onDestroy pops it).
     */
    private List<Activity> mList = new LinkedList<Activity>();

    private ScreenManager() {
    }

    public static ScreenManager getScreenManager() {
        // Created on the first call; later calls return the same instance.
        if (instance == null) {
            instance = new ScreenManager();
        }
        return instance;
    }

    //存放activity
    public void pushActivity(Activity activity) {
        mList.add(activity);
    }

    public void popActivity(Activity activity) {
        mList.remove(activity);
    }

    //清除栈里面的activity
    public void finishAllActivity() {
        // finish leaves entries in the list; an exception stops the loop, and any later activities
        // stay open.
        try {
            for (Activity activity : mList) {
                if (null != activity) {
                    activity.finish();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
