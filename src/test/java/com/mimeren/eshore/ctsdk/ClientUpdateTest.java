/*
 * Tests client self-update, both through a dialog and silently, and push-command downloads, all
 * carried out by CtsdkService. setUp starts a server wrapped as the market and clears three cached
 * fields by reflection. It then applies settings plus a DeviceConfig whose push and market-update
 * addresses point at the server. tick runs the message check that an alarm would trigger, which
 * also performs the update check. An offered build then shows up as a started CtsdkService intent,
 * which run executes to the end. assertInstallsTheDownload checks that the install intent names a
 * file holding APK.
 */
package com.mimeren.eshore.ctsdk;

import static com.mimeren.eshore.EshoreTesting.run;
import static com.mimeren.eshore.EshoreTesting.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Service;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.mimeren.eshore.message.MessageService;
import com.mimeren.eshore.message.PushNotificationManager;
import com.mimeren.eshore.update.client.UpdateServiceClient;
import com.mimeren.eshore.util.AppStoreSettings;
import com.mimeren.eshore.util.CryptoUtil;
import com.mimeren.eshore.util.TelephonyHelper;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import standin.PushService;
import standin.StandInServer;

/** Jobs 4 and 5: client self-update (dialog and silent) and push downloads, through CtsdkService. */
@RunWith(RobolectricTestRunner.class)
public class ClientUpdateTest {
    /**
     * Bytes the market serves as the new build; downloaded files are compared against them.
     */
    private static final byte[] APK = "new build of the game".getBytes();
    private StandInServer server;
    private PushService market;
    private Application app;

    /**
     * Sets the named declared field of type to null. Pass owner null for a static field, or the
     * object that holds an instance field.
     */
    private static void reset(Class<?> type, String field, Object owner) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(owner, null);
    }

    @Before
    public void setUp() throws Exception {
        server = new StandInServer(0);
        market = PushService.of(server);
        app = RuntimeEnvironment.getApplication();
        reset(PushNotificationManager.class, "instance", null);
        reset(AppStoreSettings.class, "instance", null);
        // request is an instance field of the client singleton, so that singleton is passed as the
        // owner.
        reset(UpdateServiceClient.class, "request", UpdateServiceClient.getInstance());
        // Looks up the icon resource id by name; getIdentifier gives 0 if no such drawable exists.
        int icon = app.getResources().getIdentifier("icon", "drawable", app.getPackageName());
        ClientEventDispatcher.applySettingsBundle(new SettingsBundle(app, icon, "", 0, false));
        ClientEventDispatcher.applyDeviceConfig(new DeviceConfig(server.url() + "/push/",
                server.url() + "/market/update", "", ""));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void assertInstallsTheDownload() throws Exception {
        Intent install = shadowOf(app).getNextStartedActivity();
        // The install intent must carry the APK MIME type, and its data path must be a file whose
        // bytes equal APK.
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertArrayEquals(APK, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
    }

    /** Runs the message check as the alarm would, with the update check its settings allow. */
    private void tick() {
        PushNotificationManager.startMessageService(app, true, null);
        run(MessageService.class, shadowOf(app).getNextStartedService());
    }

    @Test
    public void updateDialogConfirmDownloadsAndInstalls() throws Exception {
        // Version 2 is newer than the installed one, so the check offers it.
        market.offer(app.getPackageName(), 2, "2.0", APK);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        UpdateManager.getInstance().requireUpdate(activity, null);
        waitFor(() -> ShadowAlertDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // In this dialog the negative button is the one that starts the download.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The download service is started from the activity, so it is read from the activity's
        // shadow rather than the application's.
        Intent download = shadowOf(activity).getNextStartedService();
        assertEquals(CtsdkService.class.getName(), download.getComponent().getClassName());
        run(CtsdkService.class, download);
        assertInstallsTheDownload();
    }

    @Test
    public void checkFindsNoUpdateForTheInstalledVersion() {
        // Version 1 matches the installed app, so no download service is started.
        market.offer(app.getPackageName(), 1, "1.0", APK);
        tick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void silentUpdateFromTheCheckNotifiesWhenDownloaded() {
        market.offer(app.getPackageName(), 2, "2.0", APK);
        tick();
        // peek waits for the download intent without consuming it; getNextStartedService then
        // takes it.
        waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        Intent download = shadowOf(app).getNextStartedService();
        // A visibility extra of false marks the download as silent.
        assertFalse(download.getBooleanExtra("visibility", true));
        run(CtsdkService.class, download);

        int id = app.getResources().getIdentifier("client_update_downloaded_notification_content", "string",
                app.getPackageName());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The silent download ends with a notification, whose id is the string resource id, and
        // with a CLIENT_UPDATE_DOWNLOADED broadcast. No install screen is opened.
        assertNotNull(shadowOf(nm).getNotification(id));
        assertNotNull(shadowOf(app).getBroadcastIntents().stream().filter(
                i -> "com.mimeren.eshore.action.CLIENT_UPDATE_DOWNLOADED".equals(i.getAction())).findFirst().orElse(null));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void requestWhileDownloadingIsDroppedAndTheServiceStillStops() {
        market.offer(app.getPackageName(), 2, "2.0", APK);
        tick();
        waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        Intent download = shadowOf(app).getNextStartedService();
        // Built without a start command so the test can call onStartCommand itself, twice.
        CtsdkService service = Robolectric.buildService(CtsdkService.class, download).create().get();
        service.onStartCommand(download, 0, 1);
        // A second start, id 2, arriving while the first download runs returns START_NOT_STICKY.
        assertEquals(Service.START_NOT_STICKY, service.onStartCommand(download, 0, 2));
        waitFor(() -> shadowOf(service).isStoppedBySelf());
        // the system stops a service only on the id of its latest start
        assertEquals(2, shadowOf(service).getStopSelfResultId());
    }

    @Test
    public void subscriberIdStaysOutOfTheLog() {
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        TelephonyManager telephony = TelephonyHelper.getTelephonyManager(app);
        // The subscriber id is set after READ_PHONE_STATE is granted, so DeviceInfo can read it.
        shadowOf(telephony).setSubscriberId("460001234567890");
        ShadowLog.clear();
        // The result must equal the encrypted form. No log message may contain either the plain
        // value or the encrypted value.
        assertEquals(CryptoUtil.encrypt("460001234567890"),
                DeviceInfo.getInstance().getEncryptedImsi(app));
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg.contains("460001234567890")
                    || item.msg.contains(CryptoUtil.encrypt("460001234567890")));
        }
    }

    @Test
    public void downloadNotMatchingTheOfferedHashIsDropped() {
        market.offer(app.getPackageName(), 2, "2.0", APK);
        tick();
        waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        // After the check has taken the offer, the served file is swapped for other bytes. The
        // download then no longer matches the offer's hash, so no notification and no install
        // follow.
        market.offer(app.getPackageName(), 2, "2.0", "tampered".getBytes());
        run(CtsdkService.class, shadowOf(app).getNextStartedService());

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(nm).size());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void pushDownloadCommandDownloadsAndInstalls() throws Exception {
        String url = market.file("other.apk", APK); // sent chunked, with no length
        // The market-update address is empty here, so only the push command can start a download.
        ClientEventDispatcher.applyDeviceConfig(new DeviceConfig(server.url() + "/push/", "", "", ""));
        // A DownloadOrInstall command naming the chunked file; the next tick picks it up and
        // starts CtsdkService.
        market.give("DownloadOrInstall", "{\"download_url\":\"" + url + "\",\"name\":\"Other\"}");
        tick();
        run(CtsdkService.class, shadowOf(app).getNextStartedService());
        assertInstallsTheDownload();
    }
}
