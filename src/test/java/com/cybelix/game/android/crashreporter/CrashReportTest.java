package com.cybelix.game.android.crashreporter;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.cybelix.game.android.app.CommonSettings;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.CoreService;
import standin.StandInServer;

/** Crash reports: the zip, its upload, the crash dialog, the bug report e-mail and the native-crash scan. */
@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {
    private StandInServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void pointUploadAtStandIn() throws Exception {
        server = new StandInServer(0);
        Field field = CommonSettings.class.getDeclaredField("mProperties");
        field.setAccessible(true);
        ((java.util.Properties) field.get(CommonSettings.getSharedInstance()))
                .setProperty("crash_report_server", server.url() + "/crash/upload/");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static Map<String, String> unzip(byte[] zip) throws Exception {
        Map<String, String> entries = new HashMap<>();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null;) {
                entries.put(entry.getName(), new String(in.readAllBytes(), UTF_8));
            }
        }
        return entries;
    }

    @Test
    public void reportIsZippedWithLogAndInfoAndUploaded() throws Exception {
        ErrorReporter.getInstance().addCustomData("scene", "table");
        File report = ErrorReporter.getInstance().createReportFile("java.lang.IllegalStateException: boom");
        ErrorReporter.getInstance().uploadReportFile(report);

        assertEquals(1, CoreService.crashReports().size());
        Map<String, byte[]> received = CoreService.crashReports().get(0);
        assertEquals(app.getPackageName() + "_1_1.0.0", new String(received.get("package"), UTF_8));
        Map<String, String> entries = unzip(received.get("report:report.zip"));
        assertTrue(entries.containsKey("crash_log.txt"));
        String info = entries.get("info.txt");
        assertTrue(info.contains("PackageName=" + app.getPackageName()));
        assertTrue(info.contains("CustomData=scene"));
        assertTrue(info.contains("java.lang.IllegalStateException: boom"));
    }

    @Test
    public void crashDialogUploadsTheReportAndCloses() throws Exception {
        CrashReportDialog dialog = Robolectric.buildActivity(CrashReportDialog.class,
                new Intent(app, CrashReportDialog.class)).create().get();
        assertTrue(dialog.isFinishing());
        for (int i = 0; i < 150 && CoreService.crashReports().isEmpty(); i++) {
            Thread.sleep(100);
        }
        assertEquals(1, CoreService.crashReports().size());
    }

    @Test
    public void bugReportIsMailedWithTheLogAttached() {
        GameBugReporter.getInstance().reportBug("service@mail.example", "bug");
        Intent mail = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("service@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("PackageName=" + app.getPackageName()));
        Uri log = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(new File(log.getPath()).isFile());
    }

    @Test
    public void nativeCrashScanWithoutCrashReportsNothing() throws Exception {
        final Boolean[] found = new Boolean[1];
        // a call while the scan of the start still runs is ignored, so ask until one is answered
        for (int i = 0; i < 100 && found[0] == null; i++) {
            GameBugReporter.getInstance().checkNativeCrash(crashFound -> found[0] = crashFound);
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(found[0]);
        assertTrue(CoreService.crashReports().isEmpty());
    }
}
