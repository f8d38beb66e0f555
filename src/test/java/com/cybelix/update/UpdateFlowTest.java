/*
 * Runs the app update flow against a StandInServer. UpdateManager queries the update service,
 * parses and saves newer entries, then prompts, downloads silently or hands a finished apk to
 * InstallActivity. setUp points update_service_host at a fresh server and clears the static
 * UpdateManager instance, the NetworkUtils check time and the pending download urls, so every
 * check starts as on a first launch. check() repeats the game's start sequence, and await polls a
 * condition while idling the main looper, because checks and downloads finish off it.
 */
package com.cybelix.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cybelix.game.android.app.AppConfig;
import com.cybelix.game.android.app.GameUpdateConfiguration;
import com.mimeren.browser.incremental_update.R;
import com.mimeren.browser.task.NetworkUtils;
import com.mimeren.browser.update.model.UpdateInfo;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.StandInServer;
import standin.UpdateService;

/** The update flow from UpdateManager.init + scheduleCheck against the stand-in update service. */
@RunWith(RobolectricTestRunner.class)
public class UpdateFlowTest {
    /**
     * Package name sent in the check and used to build download file names.
     */
    private static final String PKG = "com.cybelix.game.android.teenpatti";
    private StandInServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new StandInServer(0);
        AppConfig.getInstance().setValue("update_service_host", server.url() + "/");
        // Downloads land under external storage, so it is marked mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Clearing the singleton keeps the next init from reusing a manager from an earlier test.
        setStatic(UpdateManager.class, "instance", null);
        // lastCheckTime goes back to 0, as on a fresh install.
        setStatic(NetworkUtils.class, "lastCheckTime", 0L);
        UpdateDownloader.pendingUrls.clear();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        java.lang.reflect.Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * versionCode sets version_code, version_name 1.<code> and the served file tp<code>.apk.
     * Because more is inserted before the closing brace, it must begin with a comma. For example,
     * entry(2, "") gives version 1.2 and .../update/files/tp2.apk.
     */
    private String entry(int versionCode, String more) {
        return "{\"package\":\"" + PKG + "\",\"version_code\":" + versionCode + ",\"version_name\":\"1." + versionCode
                + "\",\"title\":\"Teen Patti\",\"content_title\":\"New tables\",\"update_time\":\"2026-12-01\""
                + ",\"change_log\":\"Faster start\",\"download_url\":\"" + server.url() + "/update/files/tp"
                + versionCode + ".apk\"" + more + "}";
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 1500 rounds of a looper idle plus a 10 ms sleep, about 15 s of real time, before
        // it fails with timed out.
        for (int i = 0; i < 1500; i++) {
            if (done.getAsBoolean()) {
                return;
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        fail("timed out");
    }

    /** As GameActivityBase does it: init with the game's configuration, then the delayed check. */
    private void check() throws InterruptedException {
        // scheduleCheck posts the check with a delay, so the looper is advanced 10 s to run it.
        // await then waits until isChecking is false, and the final idle delivers the result
        // callbacks posted back to the main thread.
        UpdateManager.init(app, new GameUpdateConfiguration());
        UpdateManager.getInstance().scheduleCheck();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        await(() -> !UpdateManager.getInstance().isChecking());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void setWifi() {
        // Reports a connected Wi-Fi network as active, which sends the flow down its Wi-Fi path.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void checkSendsInstalledPackageAndKeepsNewerEntry() throws Exception {
        UpdateService.publish(entry(2, ""));
        check();

        // The request lists the installed package by name (pn) and version code (vn). The
        // installed version is 1, so entry 2 counts as newer, and auto is true for a scheduled
        // check.
        assertEquals(PKG, UpdateService.checks().get(0).getJSONArray("packages").getJSONObject(0).getString("pn"));
        assertEquals(1, UpdateService.checks().get(0).getJSONArray("packages").getJSONObject(0).getInt("vn"));
        assertTrue(UpdateService.checks().get(0).getBoolean("auto"));
        // The newer entry is saved, hasUpdate turns true, and the last-updated time is set.
        UpdateInfo saved = UpdateManager.getInstance().getUpdateInfo();
        assertEquals(2, saved.getVersionCode());
        assertTrue(UpdateManager.getInstance().hasUpdate());
        assertTrue(UpdateManager.getInstance().getLastUpdatedTime() > 0);
    }

    @Test
    public void parserKeepsOnlyValidNewerEntriesAndDropsSkins() throws Exception {
        // Version 1 is not newer than the installed 1, version 4 is a skin, and version 5 is an
        // increment entry without hashcode, inc_size or apk_url, so only version 3 is kept.
        List<UpdateInfo> list = DolphinUpdateInfo.listFromJson(new JSONArray("[" + entry(1, "") + "," + entry(3, "")
                + "," + entry(4, ",\"type\":\"skin\"") + "," + entry(5, ",\"increment\":true") + "]"));
        assertEquals(1, list.size());
        assertEquals(3, list.get(0).getVersionCode());
    }

    @Test
    public void promptListsChangeLogAndNoDismisses() throws Exception {
        UpdateService.publish(entry(2, ""));
        check();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The prompt inflates one row per entry into update_contents, showing change_log and
        // content_title.
        LinearLayout rows = (LinearLayout) shadowOf(dialog).getView().findViewById(R.id.update_contents);
        assertEquals(1, rows.getChildCount());
        assertEquals("Faster start", ((TextView) rows.getChildAt(0).findViewById(R.id.change_log)).getText().toString());
        assertEquals("New tables", ((TextView) rows.getChildAt(0).findViewById(R.id.update_title)).getText().toString());
        // The negative button closes the prompt without queueing any download url.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertTrue(UpdateDownloader.pendingUrls.isEmpty());
    }

    @Test
    public void forcedPromptCannotBeDismissedAndYesDownloadsAndInstalls() throws Exception {
        // 22 << 20 is 23,068,672 bytes.
        UpdateService.serve("tp2.apk", new byte[22 << 20]); // a full game apk, over 21 MB
        UpdateService.publish(entry(2, ",\"is_force\":true"));
        check();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // With is_force the prompt is not cancelable, so back or an outside tap cannot close it.
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Yes shows a ProgressDialog carrying the app icon while the apk downloads.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertNotEquals(0, shadowOf(progress).getIconId()); // the app icon
        Intent[] started = new Intent[1];
        await(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        // By the time InstallActivity starts, the progress message shows 100%.
        assertEquals("(100%)新版本加载中...", shadowOf(progress).getMessage().toString());
        assertEquals(InstallActivity.class.getName(), started[0].getComponent().getClassName());
        // The dialog extra is true for this forced download, while it is false for the is_auto
        // false update below.
        assertTrue(started[0].getBooleanExtra("dialog", false));
    }

    @Test
    public void promptYesDownloadsAnUpdateThatIsNotAutomatic() throws Exception {
        // With is_auto false, the download starts only from the prompt's Yes button.
        UpdateService.serve("tp2.apk", "manual apk".getBytes());
        UpdateService.publish(entry(2, ",\"is_auto\":false"));
        check();

        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent[] started = new Intent[1];
        await(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(InstallActivity.class.getName(), started[0].getComponent().getClassName());
        assertFalse(started[0].getBooleanExtra("dialog", true)); // asks before it installs
    }

    @Test
    public void updateWithNothingSavedOffWifiPrompts() throws Exception {
        // setWifi is not called, so this runs off Wi-Fi.
        UpdateManager.init(app, new GameUpdateConfiguration());
        List<UpdateInfo> list = DolphinUpdateInfo.listFromJson(new JSONArray("[" + entry(2, "") + "]"));
        UpdateManager.getInstance().checkListener.onCheckFinished(list, 1); // found, but not saved
        shadowOf(Looper.getMainLooper()).idle();

        // The listener saved nothing, yet a newer entry in the list is enough to show the prompt.
        assertNull(UpdateManager.getInstance().getUpdateInfo());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void silentDownloadOnWifiThenInstallPrompt() throws Exception {
        // On Wi-Fi the update downloads without a prompt.
        setWifi();
        UpdateService.serve("tp2.apk", "new apk bytes".getBytes());
        UpdateService.publish(entry(2, ""));
        // buildFileName gives the name the downloader uses for this package, version 2 and a full
        // apk, and a .tmp file with that name counts as a partial download.
        File partial = new File(UpdateDownloader.getDownloadDir(), UpdateDownloader.buildFileName(PKG, null, 2, false) + ".tmp");
        partial.getParentFile().mkdirs();
        // These 7 bytes are kept, and only bytes 7 to 12 of the served "new apk bytes", that is "
        // bytes", are fetched. The upper-case start of the result shows the old part was not
        // replaced.
        Files.write(partial.toPath(), "NEW apk".getBytes()); // left by an interrupted download
        check();

        Intent[] started = new Intent[1];
        await(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(InstallActivity.class.getName(), started[0].getComponent().getClassName());
        File apk = new File(started[0].getStringExtra("filename"));
        // The finished file is moved into the Download folder of external storage and its .tmp
        // removed.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Download"), apk.getParentFile());
        assertEquals("NEW apk bytes", new String(Files.readAllBytes(apk.toPath()))); // resumed, not fetched again
        // The message is built from the entry's title and the version name 1.2.
        assertEquals("最新Teen Patti1.2已下载完成，是否立即更新？", started[0].getStringExtra("extra_message"));
        assertFalse(new File(apk + ".tmp").exists());
    }

    @Test
    public void smallPatchDownloadsSilentlyOffWifiBigPatchPrompts() throws Exception {
        // Template for increment entries: %d fills hashcode and %s fills inc_size, and the url
        // below is switched from .apk to .patch.
        String patch = ",\"increment\":true,\"hashcode\":\"h%d\",\"inc_size\":\"%s\",\"apk_url\":\"http://127.0.0.1/tp.apk\"";
        UpdateService.publish(entry(2, String.format(patch, 2, "250kb")).replace("tp2.apk", "tp2.patch"));
        check();
        // Off Wi-Fi, a 250kb patch starts downloading with a toast and no dialog.
        assertEquals("检测到版本更新，开始自动下载!", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // A 1.5mb patch off Wi-Fi gets a prompt instead. checkForUpdate is called directly with
        // the manager's own listener, so the same handling runs without the scheduled delay.
        UpdateService.publish(entry(3, String.format(patch, 3, "1.5mb")).replace("tp3.apk", "tp3.patch"));
        UpdateManager.getInstance().checkForUpdate(false, UpdateManager.getInstance().checkListener);
        await(() -> !UpdateManager.getInstance().isChecking());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void installPromptYesOpensInstallerForTheApk() throws Exception {
        File apk = new File(app.getFilesDir(), "Update_tp_2.apk");
        Files.write(apk.toPath(), "apk".getBytes());
        InstallActivity activity = Robolectric.buildActivity(InstallActivity.class,
                InstallLauncher.createInstallIntent(null, apk.getPath(), null, false)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.download_complete_title), shadowOf(dialog).getTitle().toString());
        assertEquals(app.getString(R.string.download_complete_message, apk.getName()), shadowOf(dialog).getMessage().toString());
        // Here the negative button starts ACTION_VIEW on the apk with the package-archive type and
        // finishes the activity.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.fromFile(apk), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(activity.isFinishing());
    }
}
