package com.cybelix.game.android.app;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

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
        assertFalse(ResourcesManager.compareResourceVersion());

        assertTrue(ResourcesManager.extractResourceData());
        assertEquals("resource version 1.0.0\n", new String(Files.readAllBytes(new File(resources, "config.txt").toPath())));
        assertEquals("1.0.0", ResourcesManager.loadCurrentResourceVersion(AppConfig.getInstance()));
        assertTrue(ResourcesManager.compareResourceVersion());

    }

    @Test
    public void downloadReplacesDataZipOnlyWhenComplete() throws Exception {
        StandInServer server = new StandInServer(0);
        try {
            CommonSettings.getSharedInstance().mProperties.setProperty("download_server", server.url() + "/files");
            File dataZip = new File(new File(AppConfig.getInstance().getResourcePath()).getParentFile(), "Data.zip");
            Files.write(dataZip.toPath(), new byte[] { 1, 2, 3 });

            assertFalse(ResourcesManager.downloadResource(null, true));
            assertArrayEquals(new byte[] { 1, 2, 3 }, Files.readAllBytes(dataZip.toPath()));

            byte[] newer = "PK newer data".getBytes("UTF-8");
            CoreService.serve("teenpatti/res", newer);
            assertTrue(ResourcesManager.downloadResource(null, true));
            assertArrayEquals(newer, Files.readAllBytes(dataZip.toPath()));
            assertFalse(new File(dataZip.getPath() + ".tmp").exists());
        } finally {
            server.stop();
        }
    }
}
