/*
 * Exercises PhoneManager as the game calls it, through Robolectric shadows of the application,
 * vibrator and download manager. The first test checks the formats of the device information, and
 * that vibration follows the DeviceShake setting in AppConfig. The second test sends a page link
 * to the browser and an APK link to DownloadManager through the DownloadProvider shadow, then
 * moves that download's status by hand and broadcasts its completion so the install prompt opens.
 * The status must be set to successful before the broadcast, because the shadow gives a Uri only
 * for finished downloads.
 */
package com.cybelix.game.android.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;

import com.cybelix.update.InstallActivity;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDownloadManager;

/** What the native game asks of the device: information, vibration, links and APK downloads. */
@RunWith(RobolectricTestRunner.class)
public class PhoneManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void deviceInformationAndVibration() {
        // The resolution must be two positive integers without leading zeros, joined by '*', for
        // example "720*1280"; a width or height of 0 fails the match.
        assertTrue(PhoneManager.getResolution().matches("[1-9]\\d*\\*[1-9]\\d*"));
        // The token must be exactly 32 lowercase hex digits; uppercase or any other length fails.
        assertTrue(PhoneManager.getPushDeviceToken().matches("[0-9a-f]{32}"));
        assertEquals("googleplay", PhoneManager.getChannelId());

        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        // The setting is switched off first: the shadow vibrator starts at 0 ms, so the call must
        // leave it at 0. Once it is switched on, any positive duration passes.
        AppConfig.getInstance().setValue("DeviceShake", false);
        PhoneManager.vibrate();
        assertEquals(0, shadowOf(vibrator).getMilliseconds());
        AppConfig.getInstance().setValue("DeviceShake", true);
        PhoneManager.vibrate();
        assertTrue(shadowOf(vibrator).getMilliseconds() > 0);
    }

    /**
     * The device's download provider: a finished download is the file at its destination, typed by its name; as on
     * recent versions, its Uri is the provider's content Uri.
     */
    @Implements(DownloadManager.class)
    public static class DownloadProvider extends ShadowDownloadManager {
        /**
         * The type comes from the destination path alone: a name ending in ".apk" gives the APK
         * MIME type, and any other name gives null, as an unknown type would.
         */
        @Implementation
        protected String getMimeTypeForDownloadedFile(long id) {
            return shadowOf(getRequest(id)).getDestination().getPath().endsWith(".apk")
                    ? "application/vnd.android.package-archive" : null;
        }

        @Implementation
        protected Uri getUriForDownloadedFile(long id) {
            ShadowDownloadManager.ShadowRequest request = shadowOf(getRequest(id));
            return request.getStatus() == DownloadManager.STATUS_SUCCESSFUL
                    ? Uri.parse("content://downloads/all_downloads/" + id) : null;
        }
    }

    @Test
    @Config(shadows = DownloadProvider.class)
    public void openUrlSendsApksToTheDownloadManagerAndPagesToTheBrowser() throws Exception {
        // An address that is not an APK is expected to open as a started activity whose data is
        // the same Uri.
        PhoneManager.openUrl("http://127.0.0.1:8080/news.html");
        assertEquals(Uri.parse("http://127.0.0.1:8080/news.html"), shadowOf(app).getNextStartedActivity().getData());

        String apk = "http://127.0.0.1:8080/files/game.apk";
        PhoneManager.openUrl(apk);
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // The running download is found by its source address, and the returned id is used for
        // every later request lookup on the shadow.
        int id = ApkDownloader.queryDownload(app, apk);
        assertEquals(Uri.parse(apk), shadowOf(shadowOf(dm).getRequest(id)).getUri());
        // The status is set by hand because the shadow never moves a download forward itself.
        shadowOf(shadowOf(dm).getRequest(id)).setStatus(DownloadManager.STATUS_RUNNING);
        assertEquals(ApkDownloader.DOWNLOAD_STATUS_RUNNING, ApkDownloader.getApkDownloadStatus(app, id));
        // asked again while it runs: the same download goes on
        PhoneManager.openUrl(apk);
        // Asking again for the same URL while it runs must not queue a second request.
        assertEquals(1, shadowOf(dm).getRequestCount());

        // the download completes: the install prompt opens for the file
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(dm).getRequest(id));
        File file = new File(request.getDestination().getPath());
        file.getParentFile().mkdirs();
        // Nothing writes the file here, so the test creates it at the request's destination; two
        // bytes are enough for the file to exist.
        Files.write(file.toPath(), new byte[] { 'P', 'K' });
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, (long) id));
        // The broadcast, and any work it posts, is delivered only while the main looper runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent prompt = shadowOf(app).getNextStartedActivity();
        assertEquals(InstallActivity.class.getName(), prompt.getComponent().getClassName());
        assertEquals(file.getPath(), prompt.getStringExtra("filename"));

        // another app's download completes later: no second prompt
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id + 100L));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
