package com.cybelix.game.android.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Vibrator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** What the native game asks of the device: information, vibration, links and APK downloads. */
@RunWith(RobolectricTestRunner.class)
public class PhoneManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void deviceInformationAndVibration() {
        assertTrue(PhoneManager.getResolution().matches("[1-9]\\d*\\*[1-9]\\d*"));
        assertTrue(PhoneManager.getPushDeviceToken().matches("[0-9a-f]{32}"));
        assertEquals("googleplay", PhoneManager.getChannelId());

        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        AppConfig.getInstance().setValue("DeviceShake", false);
        PhoneManager.vibrate();
        assertEquals(0, shadowOf(vibrator).getMilliseconds());
        AppConfig.getInstance().setValue("DeviceShake", true);
        PhoneManager.vibrate();
        assertTrue(shadowOf(vibrator).getMilliseconds() > 0);
    }

    @Test
    public void openUrlSendsApksToTheDownloadManagerAndPagesToTheBrowser() {
        PhoneManager.openUrl("http://127.0.0.1:8080/news.html");
        assertEquals(Uri.parse("http://127.0.0.1:8080/news.html"), shadowOf(app).getNextStartedActivity().getData());

        String apk = "http://127.0.0.1:8080/files/game.apk";
        PhoneManager.openUrl(apk);
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        int id = ApkDownloader.queryDownload(app, apk);
        assertEquals(Uri.parse(apk), shadowOf(shadowOf(dm).getRequest(id)).getUri());
        shadowOf(shadowOf(dm).getRequest(id)).setStatus(DownloadManager.STATUS_RUNNING);
        assertEquals(ApkDownloader.DOWNLOAD_STATUS_RUNNING, ApkDownloader.getApkDownloadStatus(app, id));
    }
}
