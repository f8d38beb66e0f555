// Stand-in for the VK Android SDK 1.3 VKUIHelper, written from its callers; not the vendor's code.
// The stand-in's authorization opens no activity, so there is no screen to track and no result to take.
package com.vk.sdk;

import android.app.Activity;
import android.content.Intent;

public class VKUIHelper {
    public static void onCreate(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }
}
