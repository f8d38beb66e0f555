/*
 * Exercises UpdateManager's check outcomes and its incremental patch path against an update
 * service served by StandInServer. setUp clears the manager singleton by reflection before init,
 * so each test gets a manager bound to its own server address and a fresh temp directory. Check
 * results arrive through recorder into found and code, and await polls until code leaves 0.
 * makePatch installs the OLD zip as the app's APK and builds a Simple Patch to NEW with a bsdiff
 * binary. read then compares the rebuilt APK entry by entry with a zip of NEW.
 */
package com.mimeren.browser.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.cybelix.update.InstallActivity;
import com.cybelix.update.UpdateServiceConfig;
import com.mimeren.browser.update.base.UpdateCheckListener;
import com.mimeren.browser.update.model.UpdateInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import standin.StandInServer;
import standin.UpdateService;

/**
 * Update check outcomes and the incremental patch through the app's UpdateManager
 * (com.cybelix.update), against the stand-in update service; the check and full APK install
 * from the app's start are in com.cybelix.update.UpdateFlowTest.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {
    private StandInServer server;
    private Application app;
    private com.cybelix.update.UpdateManager manager;
    private File dir;
    private List<UpdateInfo> found;
    /**
     * Starts at 0, which the awaits treat as "no result yet", so the tests rely on result codes
     * being non-zero (2 and 3 here).
     */
    private int code;

    private final UpdateCheckListener recorder = new UpdateCheckListener() {
        @Override
        public void onCheckStarted() {
        }

        @Override
        public void onCheckFinished(List<UpdateInfo> updates, int resultCode) {
            found = updates;
            code = resultCode;
        }
    };

    @Before
    public void setUp() throws Exception {
        server = new StandInServer(0);
        app = RuntimeEnvironment.getApplication();
        // The static instance is cleared so that init builds a manager for this test's server
        // address, rather than keeping one made by an earlier test.
        Field instance = com.cybelix.update.UpdateManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        com.cybelix.update.UpdateManager.init(app, new UpdateServiceConfig(server.url() + "/"));
        manager = com.cybelix.update.UpdateManager.getInstance();
        dir = Files.createTempDirectory("update").toFile();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * JSON for one published update. versionCode is weighed against the installed version, and
     * increment chooses between the patch at url and the full APK at apk_url. The hashcode "h2" is
     * the value recorded when applying the patch fails.
     */
    private String entry(int versionCode, boolean increment, String url) {
        return "{\"package\":\"" + app.getPackageName() + "\",\"version_code\":" + versionCode
                + ",\"version_name\":\"2.0\",\"title\":\"Teen Patti\",\"content_title\":\"New\","
                + "\"update_time\":\"2026-12-01\",\"change_log\":\"fixes\",\"increment\":" + increment
                + ",\"download_url\":\"" + url + "\",\"apk_url\":\"" + server.url() + "/update/files/new.apk\","
                + "\"inc_size\":\"2kb\",\"hashcode\":\"h2\"}";
    }

    /**
     * Polls the condition every 20 ms, idling the main looper so posted callbacks can run, and
     * fails after 20 seconds.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void checkWithoutNewerVersionGivesNoUpdateCode() throws Exception {
        // Version 1 is not newer than the installed app, so the check finishes with code 3 and a
        // null update list.
        UpdateService.publish(entry(1, false, server.url() + "/update/files/same.apk"));
        manager.checkForUpdate(false, recorder);
        await(() -> code != 0);
        assertEquals(3, code);
        assertNull(found);
    }

    @Test
    public void unreachableServiceGivesErrorCodeAndKeepsCheckTime() throws Exception {
        server.stop();
        manager.checkForUpdate(false, recorder);
        await(() -> code != 0);
        // With the service unreachable the result is code 2, and the last-checked time stays 0, so
        // the failure does not hold back the next automatic check.
        assertEquals(2, code);
        assertEquals(0, manager.getLastUpdatedTime());
    }

    @Test
    public void autoCheckSkippedWithinInterval() throws Exception {
        // An automatic check right after a recorded check returns at once: the manager is not
        // checking and the server logs no request.
        manager.setLastUpdatedTime(System.currentTimeMillis());
        manager.checkForUpdate(true, recorder);
        assertFalse(manager.isChecking());
        assertTrue(UpdateService.checks().isEmpty());
    }

    @Test
    public void downloadedPatchIsAppliedAndOffered() throws Exception {
        String url = server.url() + "/update/files/u.patch";
        // Passing the MD5 of OLD's signature entry makes the patch's S: line match the APK
        // installed by makePatch, so the patch is accepted.
        File patch = makePatch(md5(CERT));
        String info = entry(2, true, url);
        manager.saveUpdateInfo(info);

        manager.installDownloaded(url, patch.getPath(), manager.getUpdateInfo());
        // The rebuilt APK is written next to the patch file, with ".apk" appended to its path.
        File apk = new File(patch.getPath() + ".apk");
        // The patch file is removed once applying it ends, so its disappearance marks completion.
        await(() -> !patch.exists());

        // Entry contents are compared instead of raw bytes, because two zips with the same entries
        // can still differ in their metadata.
        assertEquals(read(zip(NEW)), read(apk));
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(InstallActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(apk.getPath(), intent.getStringExtra("filename"));
    }

    @Test
    public void apkRebuiltEarlierIsOfferedEachTime() throws Exception {
        String url = server.url() + "/update/files/u.patch";
        File patch = new File(dir, "Update.patch");
        // No patch exists, only an earlier <patch>.apk. Each of the two calls must offer that file
        // directly, so offering it once does not use it up.
        Files.write(new File(patch.getPath() + ".apk").toPath(), new byte[] {1});
        manager.saveUpdateInfo(entry(2, true, url));

        for (int i = 0; i < 2; i++) {
            manager.installDownloaded(url, patch.getPath(), manager.getUpdateInfo());
            assertEquals(patch.getPath() + ".apk", shadowOf(app).getNextStartedActivity().getStringExtra("filename"));
        }
    }

    @Test
    public void failedPatchRecordsHashAndFullApkIsTakenNext() throws Exception {
        String url = server.url() + "/update/files/u.patch";
        // "0123" is not the MD5 of the installed signature entry, so the S: check fails and
        // applying the patch fails.
        File patch = makePatch("0123");
        manager.saveUpdateInfo(entry(2, true, url));

        manager.installDownloaded(url, patch.getPath(), manager.getUpdateInfo());
        await(() -> !patch.exists());

        // A failed apply leaves no .apk, records the entry's hashcode "h2", and starts no install
        // screen.
        assertFalse(new File(patch.getPath() + ".apk").exists());
        assertEquals("h2", manager.getApplyErrorHashcode());
        assertNull(shadowOf(app).getNextStartedActivity());

        // the next attempt downloads and offers the full APK
        UpdateService.serve("new.apk", "full apk".getBytes("UTF-8"));
        // External storage is reported as mounted before the full-APK download starts.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Passing the recorded error hashcode routes this attempt to the full apk_url. The install
        // screen that follows must name a file holding exactly the served bytes.
        manager.promptOrDownload(manager.getUpdateInfo(), manager.getApplyErrorHashcode());
        Intent[] started = new Intent[1];
        // A one-element array lets the lambda keep the intent it found, which is then used after
        // the wait ends.
        await(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals("full apk", new String(Files.readAllBytes(new File(started[0].getStringExtra("filename")).toPath()), "UTF-8"));
    }

    private static final String CERT = "META-INF/CERT.RSA";
    /**
     * OLD and NEW share the manifest and signature entries and differ only in classes.dex; NEW
     * also adds assets/new.txt. This matches the U, M and A lines that makePatch writes.
     */
    private static final String[][] OLD = {{"AndroidManifest.xml", "manifest"}, {CERT, "signature"},
            {"classes.dex", "dex version one, shared code, shared code, shared code"}};
    private static final String[][] NEW = {{"AndroidManifest.xml", "manifest"}, {CERT, "signature"},
            {"classes.dex", "dex version two, shared code, shared code, shared code, more"},
            {"assets/new.txt", "added"}};

    private File zip(String[][] entries) throws Exception {
        // Each call creates a new uniquely named file in dir, so several zips can coexist in one
        // test.
        File file = File.createTempFile("Update", ".apk", dir);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            for (String[] e : entries) {
                out.putNextEntry(new ZipEntry(e[0]));
                out.write(e[1].getBytes("UTF-8"));
            }
        }
        return file;
    }

    /**
     * Hex MD5 of the named OLD entry's UTF-8 content, two lowercase digits per byte, giving 32
     * characters. A name not in OLD throws AssertionError.
     */
    private static String md5(String entryName) throws Exception {
        for (String[] e : OLD) {
            if (e[0].equals(entryName)) {
                StringBuilder sb = new StringBuilder();
                for (byte b : MessageDigest.getInstance("MD5").digest(e[1].getBytes("UTF-8"))) {
                    sb.append(String.format("%02x", b));
                }
                return sb.toString();
            }
        }
        throw new AssertionError(entryName);
    }

    /** Installs OLD as the app's APK and builds a Simple Patch to NEW with /usr/bin/bsdiff. */
    private File makePatch(String signHash) throws Exception {
        File oldApk = zip(OLD);
        // Robolectric's package record for the app is pointed at oldApk, so the patcher reads that
        // file as the installed APK.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.sourceDir = oldApk.getPath();
        File oldDex = new File(dir, "old.dex");
        File newDex = new File(dir, "new.dex");
        File diff = new File(dir, "dex.diff");
        Files.write(oldDex.toPath(), OLD[2][1].getBytes("UTF-8"));
        Files.write(newDex.toPath(), NEW[2][1].getBytes("UTF-8"));
        // Needs a bsdiff binary at /usr/bin/bsdiff. The assert requires exit status 0, so a failed
        // diff stops the test here.
        Process bsdiff = new ProcessBuilder("/usr/bin/bsdiff", oldDex.getPath(), newDex.getPath(), diff.getPath())
                .inheritIO().start();
        assertEquals(0, bsdiff.waitFor());

        File patch = new File(dir, "Update.patch");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(patch))) {
            out.putNextEntry(new ZipEntry("patch.txt"));
            // S gives the signature hash, U marks an entry kept as is, M an entry rebuilt from the
            // diff under /patches/, and A an entry added from /patches/. The lines use CRLF
            // endings and include a "#" line.
            out.write(("Simple Patch\r\nVersion 2\r\n# test\r\nS: " + signHash + "\r\nU: AndroidManifest.xml\r\nU: "
                    + CERT + "\r\nM: classes.dex\r\nA: assets/new.txt\r\n").getBytes("UTF-8"));
            out.putNextEntry(new ZipEntry("/patches/classes.dex"));
            out.write(Files.readAllBytes(diff.toPath()));
            out.putNextEntry(new ZipEntry("/patches/assets/new.txt"));
            out.write(NEW[3][1].getBytes("UTF-8"));
        }
        return patch;
    }

    /** Entry name to content, in name order. */
    static Map<String, String> read(File zip) throws Exception {
        // TreeMap orders entries by name, so two zips with the same entries give equal maps
        // whatever their stored order.
        Map<String, String> result = new TreeMap<>();
        try (ZipFile file = new ZipFile(zip)) {
            for (ZipEntry e : java.util.Collections.list(file.entries())) {
                try (InputStream in = file.getInputStream(e)) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    in.transferTo(out);
                    // Content is decoded as UTF-8, the same charset the zip helpers write with.
                    result.put(e.getName(), out.toString("UTF-8"));
                }
            }
        }
        return result;
    }
}
