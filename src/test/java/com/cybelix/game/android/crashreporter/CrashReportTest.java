/*
 * Covers crash reporting against a StandInServer that is started before each test and stopped
 * after it. Setup writes the server's upload path into crash_report_server in CommonSettings, so
 * an upload arrives in CoreService.crashReports(), which the tests read. The dialog test waits for
 * that upload and unzips the report. The mail test reads the started send intent, and the
 * native-scan test polls until the asynchronous check answers.
 */
package com.cybelix.game.android.crashreporter;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;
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

    /**
     * This runs before every test, because the settings singleton is rebuilt for each one and the
     * address has to be set again each time.
     */
    @Before
    public void pointUploadAtStandIn() throws Exception {
        server = new StandInServer(0);
        // mProperties cannot be reached from this package, so it is read through reflection.
        Field field = CommonSettings.class.getDeclaredField("mProperties");
        field.setAccessible(true);
        ((java.util.Properties) field.get(CommonSettings.getSharedInstance()))
                .setProperty("crash_report_server", server.url() + "/crash/upload/");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void crashDialogUploadsTheZippedReportAndCloses() throws Exception {
        ErrorReporter.getInstance().addCustomData("scene", "table");
        CrashReportDialog dialog = Robolectric.buildActivity(CrashReportDialog.class,
                new Intent(app, CrashReportDialog.class)).create().get();
        // The dialog is expected to finish during create while the upload goes on in the
        // background.
        assertTrue(dialog.isFinishing());
        // Polls every 100 ms for at most 150 rounds, about 15 s, until one report has arrived.
        for (int i = 0; i < 150 && CoreService.crashReports().isEmpty(); i++) {
            Thread.sleep(100);
        }
        Map<String, byte[]> received = CoreService.crashReports().get(0);
        // The package field joins the package name, 1 and the version 1.0.0 with underscores.
        assertEquals(app.getPackageName() + "_1_1.0.0", new String(received.get("package"), UTF_8));
        Map<String, String> entries = new HashMap<>();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(received.get("report:report.zip")))) {
            // Each entry is read to its end before moving to the next, and stored under its name,
            // so the map holds the text of every file.
            for (ZipEntry entry; (entry = in.getNextEntry()) != null;) {
                entries.put(entry.getName(), new String(in.readAllBytes(), UTF_8));
            }
        }
        assertTrue(entries.containsKey("crash_log.txt"));
        assertTrue(entries.get("info.txt").contains("PackageName=" + app.getPackageName()));
        // The custom data added at the start of the test must appear in info.txt.
        assertTrue(entries.get("info.txt").contains("CustomData=scene"));
    }

    @Test
    public void bugReportIsMailedWithTheLogAttached() {
        // A send intent is expected, addressed to the given mailbox, with device information in
        // its text and the log file attached as its stream.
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
        // A fresh start has no native crash, so the answer must be false and nothing may be
        // uploaded.
        assertFalse(found[0]);
        assertTrue(CoreService.crashReports().isEmpty());
    }
}
