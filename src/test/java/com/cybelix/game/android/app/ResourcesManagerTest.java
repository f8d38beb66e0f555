/*
 * Tests ResourcesManager against the built-in data package and a local StandInServer. The first
 * test tries extraction while one target path is blocked by a directory, then tries it for real;
 * the stored version must match only after the real extraction succeeds. The download test writes
 * Data.zip next to the resource folder and serves a newer package through CoreService. It checks
 * that a partial .tmp file is resumed, and that Data.zip changes only when the whole package has
 * been stored.
 */
package com.cybelix.game.android.app;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.CoreService;
import standin.StandInServer;

/** The game data package: the built-in Data.zip, its version, and the download of a newer one. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesManagerTest {

    @Test
    public void builtInDataIsExtractedAndItsVersionKept() throws Exception {
        File resources = new File(AppConfig.getInstance().getResourcePath());
        // Nothing has been extracted yet in a fresh start, so the two versions must not match.
        assertFalse(ResourcesManager.compareResourceVersion());

        // a file of the package cannot be written: neither way of unpacking reports success
        File blocked = new File(resources, "config.txt");
        // A directory named config.txt makes writing that file fail; the directory is empty, so
        // the delete() below removes it.
        blocked.mkdirs();
        assertFalse(ResourcesManager.extractResourceData());
        assertFalse(ResourcesManager.compareResourceVersion());
        // copyData is expected to fail on the same blocked path.
        assertFalse(ResourcesManager.copyData());
        blocked.delete();

        assertTrue(ResourcesManager.extractResourceData());
        assertEquals("resource version 1.0.0\n", new String(Files.readAllBytes(new File(resources, "config.txt").toPath())));
        assertEquals("1.0.0", ResourcesManager.loadCurrentResourceVersion(AppConfig.getInstance()));
        assertTrue(ResourcesManager.compareResourceVersion());

    }

    @Test
    public void shippedSettingsNameTheDownloadHost() {
        CommonSettings settings = CommonSettings.getSharedInstance();
        // The address is download_server plus the game path, with the platform and the built-in
        // version added as the query, here v=1.0.0.
        assertEquals("http://127.0.0.1:8080/files/teenpatti/res?p=android&v=1.0.0",
                settings.getResourceDownloadUri(ResourcesManager.loadBuiltInResourceVersion()).toString());
        assertTrue(settings.getPackageDownloadUri("").toString().startsWith("http://127.0.0.1:8080/files/teenpatti/"));
    }

    @Test
    public void downloadReplacesDataZipOnlyWhenComplete() throws Exception {
        StandInServer server = new StandInServer(0);
        try {
            // mProperties is reached directly from this package; pointing download_server at the
            // local server keeps the test away from the shipped host.
            CommonSettings.getSharedInstance().mProperties.setProperty("download_server", server.url() + "/files");
            File dataZip = new File(new File(AppConfig.getInstance().getResourcePath()).getParentFile(), "Data.zip");
            Files.write(dataZip.toPath(), new byte[] { 1, 2, 3 });

            // Nothing is served yet, so the download must fail and the three marker bytes must
            // stay in place.
            assertFalse(ResourcesManager.downloadResource(null, true));
            assertArrayEquals(new byte[] { 1, 2, 3 }, Files.readAllBytes(dataZip.toPath()));

            // a download cut short goes on from where it stopped (Range) and then replaces Data.zip
            byte[] newer = new byte[20000];
            Arrays.fill(newer, 15000, 20000, (byte) 7);
            CoreService.serve("teenpatti/res", newer);
            File temp = new File(dataZip.getPath() + ".tmp");
            // The first 15000 bytes already sit in Data.zip.tmp, so 5000 are left to fetch. The
            // first progress value is above 15000 because counting starts from the part already on
            // disk, and the last value is 20000.
            Files.write(temp.toPath(), Arrays.copyOf(newer, 15000));
            List<Long> progress = new ArrayList<>();
            assertTrue(ResourcesManager.downloadResource((current, total) -> progress.add(current), false));
            assertTrue(progress.get(0) > 15000);
            assertEquals(20000L, (long) progress.get(progress.size() - 1));
            assertArrayEquals(newer, Files.readAllBytes(dataZip.toPath()));
            assertFalse(temp.exists());

            // Data.zip cannot be written: the download is not reported as done
            dataZip.delete();
            // With a directory at the Data.zip path, the finished package cannot be written there.
            dataZip.mkdir();
            assertFalse(ResourcesManager.downloadResource(null, true));
        } finally {
            server.stop();
        }
    }
}
