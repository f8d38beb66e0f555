/*
 * Robolectric tests that start GameActivity and then call the static methods of
 * ClientBaseJavaExports directly, checking the Android side effects: dialogs, started activities
 * and services, window flags, saved files and transfers to a local server. The static calls act on
 * the running activity, so startGame must run first and idle the main looper to finish start-up
 * work.
 */
package com.cybelix.game.android.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.WindowManager;
import android.webkit.WebView;

import com.cybelix.game.android.ui.WebDialog;
import com.cybelix.game.android.zhajinhua.GameActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.CoreService;
import standin.StandInServer;

/** The JNI exports of the client base, called as the native game calls them. */
@RunWith(RobolectricTestRunner.class)
public class ClientBaseJavaExportsTest {
    private GameActivity activity;

    @Before
    public void startGame() {
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private File portraits() {
        return new File(AppConfig.getInstance().getCachePath("portraits"));
    }

    @Test
    public void portraitFromGalleryIsSavedAndHandedToTheGame() throws Exception {
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Camera";
        // The capture intent is made to resolve before onSelectImageFile runs, as it would on a
        // device with a camera.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);

        ClientBaseJavaExports.onSelectImageFile();
        // The item at index 1 of the dialog that onSelectImageFile showed is clicked, and the test
        // expects this to start a chooser for a result.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());

        File picked = new File(activity.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            // The quality argument 0 is ignored for PNG, which is lossless.
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 0, out);
        }
        // The picked file's Uri comes back as the chooser's result data.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // The saved portrait must be named with 16 lowercase hex digits plus .png; listFiles()[0]
        // assumes the folder exists and holds it.
        assertTrue(portraits().listFiles()[0].getName().matches("[0-9a-f]{16}\\.png"));
    }

    @Test
    public void webBoardShowsThePage() {
        ClientBaseJavaExports.showWebviewBroad("http://127.0.0.1:8080/board.html");
        shadowOf(Looper.getMainLooper()).idle();
        WebDialog dialog = (WebDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The WebView is found by its resource name, so renaming board_webview breaks this lookup.
        WebView web = dialog.findViewById(activity.getResources().getIdentifier("board_webview", "id", activity.getPackageName()));
        assertEquals("http://127.0.0.1:8080/board.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void settingsEmailAndExit() {
        ClientBaseJavaExports.onSettingsChanged("KeepScreenOn", false);
        // A false value must clear FLAG_KEEP_SCREEN_ON from the window attributes.
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Application app = activity.getApplication();
        // This drains the services started and stopped during start-up, so the next checks see
        // only what the settings changes cause; because of the ||, stopped services are polled
        // only once no started one is left.
        while (shadowOf(app).getNextStartedService() != null || shadowOf(app).getNextStoppedService() != null) {
            // the services the start itself started and stopped
        }
        String push = "com.mimeren.eshore.message.MessageService";
        // The key is written in two cases, so setting names must match regardless of case; true
        // starts the service and false stops the same one.
        ClientBaseJavaExports.onSettingsChanged("PUSH_NOTIFICATION_ENABLE", true);
        assertEquals(push, shadowOf(app).getNextStartedService().getComponent().getClassName());
        ClientBaseJavaExports.onSettingsChanged("push_notification_enable", false);
        assertEquals(push, shadowOf(app).getNextStoppedService().getComponent().getClassName());

        ClientBaseJavaExports.sendEmail("service@mail.example", "subject", "body");
        // sendEmail starts a wrapping activity whose EXTRA_INTENT holds the mailto intent.
        Intent email = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.parse("mailto:service@mail.example"), email.getData());

        ClientBaseJavaExports.exitgame();
        // exitgame may post its work, so finishing is checked only after 200 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void uploadAndDownloadThroughTheStandInServer() throws Exception {
        StandInServer server = new StandInServer(0);
        try {
            File file = new File(activity.getCacheDir(), "save.dat");
            byte[] data = new byte[20000];
            // The first 5000 bytes stay zero and the remaining 15000 are set to 7, so a truncated
            // or shifted copy does not compare equal.
            Arrays.fill(data, 5000, 20000, (byte) 7);
            Files.write(file.toPath(), data);
            assertTrue(ClientBaseJavaExports.uploadFile(file.getPath(), server.url() + "/files/upload"));
            // The upload is stored under the local file's name, which the download below requests.
            assertArrayEquals(data, CoreService.files().get("save.dat"));

            File copy = new File(activity.getCacheDir(), "copy.dat");
            assertTrue(ClientBaseJavaExports.downloadFile(server.url() + "/files/save.dat", copy.getPath()));
            assertArrayEquals(data, Files.readAllBytes(copy.toPath()));

            // downloadFile must return false for a path the server does not hold.
            assertFalse(ClientBaseJavaExports.downloadFile(server.url() + "/files/missing", copy.getPath()));
        } finally {
            // Stopping in finally frees the server even when an assertion fails.
            server.stop();
        }
    }
}
