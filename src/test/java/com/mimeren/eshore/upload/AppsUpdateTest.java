/*
 * Runs the installed-apps update check end to end under Robolectric. setUp points the device
 * config's upload address at a local StandInServer. The first test starts the message service,
 * runs it, and expects it to start UploadService; running that stores the newer version offered by
 * PushService and posts a notification. The stored rows are then read back through
 * AppUpdateManager, and the notification's content view is inflated to check its title and icons.
 * The second test expects an offer alone, with no stored row for the package, to change nothing.
 */
package com.mimeren.eshore.upload;

import static com.mimeren.eshore.EshoreTesting.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybelix.game.android.teenpatti.R;

import com.mimeren.eshore.appupdate.AppUpdateInfo;
import com.mimeren.eshore.appupdate.AppUpdateManager;
import com.mimeren.eshore.ctsdk.ClientEventDispatcher;
import com.mimeren.eshore.ctsdk.DeviceConfig;
import com.mimeren.eshore.ctsdk.SettingsBundle;
import com.mimeren.eshore.message.MessageService;
import com.mimeren.eshore.message.PushNotificationManager;
import com.mimeren.eshore.message.model.NotificationCommand;
import com.mimeren.eshore.util.AppStoreSettings;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.PushService;
import standin.StandInServer;

/** The installed-apps update check the message check starts when an upload address is set. */
@RunWith(RobolectricTestRunner.class)
public class AppsUpdateTest {
    private StandInServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Every address below is built from server.url(), so the test never depends on a fixed
        // port.
        server = new StandInServer(0);
        app = RuntimeEnvironment.getApplication();
        // The launcher icon is looked up by name at run time and passed to SettingsBundle; its
        // remaining arguments are left empty, zero or false.
        int icon = app.getResources().getIdentifier("icon", "drawable", app.getPackageName());
        ClientEventDispatcher.applySettingsBundle(new SettingsBundle(app, icon, "", 0, false));
        // The upload address, the fourth value and a path on the local server, is the only one
        // set; the other three are empty.
        ClientEventDispatcher.applyDeviceConfig(new DeviceConfig("", "", "", server.url() + "/market/upload"));
    }

    @After
    public void tearDown() {
        // The first test turns the frequently-used-apps setting to 1. @After runs even when an
        // assertion failed, so it is always put back to 0 here.
        AppStoreSettings.getInstance(app).setUpdateOftenUse(0);
        server.stop();
    }

    @Test
    public void newerVersionOfAnInstalledAppIsStoredAndNotified() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.other";
        info.versionCode = 1;
        shadowOf(app.getPackageManager()).installPackage(info);
        // Besides being installed at versionCode 1, the package gets a MAIN activity with a
        // LAUNCHER filter, as a launchable app has.
        ComponentName main = new ComponentName("com.example.other", "com.example.other.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
        // The server offers version code 3 against the installed 1, so the offer is newer; the
        // one-byte array is the payload sent with it.
        PushService.of(server).offer("com.example.other", 3, "3.0", new byte[] {1});

        // Starting the service only queues an Intent under Robolectric. run(...) then executes
        // MessageService on it, and the next started service must be UploadService, which is run
        // in turn.
        PushNotificationManager.startMessageService(app, true, null);
        run(MessageService.class, shadowOf(app).getNextStartedService());
        Intent upload = shadowOf(app).getNextStartedService();
        assertEquals(UploadService.class.getName(), upload.getComponent().getClassName());
        run(UploadService.class, upload);

        // Exactly one upgradable row is expected, for the package offered above.
        List<AppUpdateInfo> updates = AppUpdateManager.getInstance(app).getUpgradableInfos();
        assertEquals(1, updates.size());
        assertEquals("com.example.other", updates.get(0).getPackageName());
        // The notification is looked up by the fixed id 428278805, and the re-post with the
        // setting on is later read under the same id.
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // the status bar inflates the content view
        android.view.View shown = shadowOf(nm).getNotification(428278805).contentView.apply(app, new FrameLayout(app));
        // With one stored update, the title is expected to read with a count of 1.
        assertEquals("1 apps can be updated", ((TextView) shown.findViewById(R.id.update_title)).getText().toString());

        // with frequently used apps on, the notification shows the app's icon, whatever kind of drawable it is
        GradientDrawable icon = new GradientDrawable();
        // A GradientDrawable has no bitmap of its own. The later cast to BitmapDrawable with a
        // width of 48 expects the code to draw it into a bitmap of the drawable's size.
        icon.setSize(48, 48);
        shadowOf(app.getPackageManager()).setApplicationIcon("com.example.other", icon);
        AppStoreSettings.getInstance(app).setUpdateOftenUse(1);
        // showUpdateNotification is called directly to post again, now that the setting is on; the
        // test expects it to return true.
        assertTrue(NotificationCommand.showUpdateNotification(app, null));
        shown = shadowOf(nm).getNotification(428278805).contentView.apply(app, new FrameLayout(app));
        // The first icon slot must be visible and must hold the 48-pixel icon as a bitmap.
        ImageView first = shown.findViewById(R.id.icon_1);
        assertEquals(View.VISIBLE, first.getVisibility());
        assertEquals(48, ((BitmapDrawable) first.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void offerForAnInstalledAppWithoutStoredRowChangesNothing() throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.fresh";
        info.versionCode = 1;
        shadowOf(app.getPackageManager()).installPackage(info);
        // The offer is for version 3 of a package that is installed at version 1.
        AppUpdateInfo offer = AppUpdateInfo.fromJson(
                new JSONObject("{\"package_name\":\"com.example.fresh\",\"version_code\":3,\"id\":\"7\"}"));
        // No row was stored for this package beforehand, so updateIfNeeded returns false and
        // stores nothing, even though 3 is newer than 1.
        assertFalse(AppUpdateManager.getInstance(app).updateIfNeeded(offer));
        assertNull(AppUpdateManager.getInstance(app).getUpdateInfo("com.example.fresh"));
    }
}
