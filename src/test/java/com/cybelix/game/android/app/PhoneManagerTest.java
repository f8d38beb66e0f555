package com.cybelix.game.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Vibrator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Device and app information the native game asks for, and the device actions it asks for. */
@RunWith(RobolectricTestRunner.class)
public class PhoneManagerTest {

    @Test
    public void answersFromTheDeviceAndTheConfig() {
        assertEquals("1.0", PhoneManager.getVersionName());
        assertEquals("1", PhoneManager.getVersionCode());
        assertEquals("googleplay", PhoneManager.getChannelId());
        assertEquals("Teen Patti", PhoneManager.getAppName());
        assertTrue(PhoneManager.getResolution().matches("[1-9]\\d*\\*[1-9]\\d*"));
        assertTrue(PhoneManager.getPushDeviceToken().matches("[0-9a-f]{32}"));
        assertEquals(AppConfig.getInstance().getClientGUID(), PhoneManager.getClientGUID());
        assertTrue(PhoneManager.isPackageInstalled(RuntimeEnvironment.getApplication().getPackageName()));
        assertTrue(PhoneManager.getTotalInternalMemorySize() >= PhoneManager.getAvailableInternalMemorySize());
        assertEquals(1, PhoneManager.getDefaultLanguage());
    }

    @Test
    public void vibratesOnlyWhenTheSettingAllows() {
        Application app = RuntimeEnvironment.getApplication();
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
        Application app = RuntimeEnvironment.getApplication();
        PhoneManager.openUrl("http://127.0.0.1:8080/news.html");
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse("http://127.0.0.1:8080/news.html"), browser.getData());

        PhoneManager.openUrl("http://127.0.0.1:8080/files/game.apk");
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(dm).getRequestCount());
        int id = ApkDownloader.queryDownload(app, "http://127.0.0.1:8080/files/game.apk");
        assertEquals(Uri.parse("http://127.0.0.1:8080/files/game.apk"), shadowOf(shadowOf(dm).getRequest(id)).getUri());
        shadowOf(shadowOf(dm).getRequest(id)).setStatus(DownloadManager.STATUS_RUNNING);
        assertEquals(ApkDownloader.DOWNLOAD_STATUS_RUNNING, ApkDownloader.getApkDownloadStatus(app, id));
    }
}
