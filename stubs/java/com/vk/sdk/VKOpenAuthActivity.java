// Stand-in for the VK Android SDK 1.3 VKOpenAuthActivity, written from its callers; not the vendor's code.
// The game only probes for it by name (its presence shows the VK buttons); the stand-in signs in without it.
package com.vk.sdk;

import android.app.Activity;

public class VKOpenAuthActivity extends Activity {
}
