/*
 * Checks that Applier handles a "Batch Patch": a zip whose patch.txt lists P: entries, each naming
 * an inner Simple Patch zip. The inner patches are applied in order, each starting from the
 * previous result. The zip helper builds archives in memory from name and content pairs, and file
 * writes bytes into the temp directory. The listener logs only the Java and native start and end
 * callbacks, so the test can check which ones fired and in what order.
 */
package com.mimeren.browser.bspatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.mimeren.browser.update.UpdateListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApplierTest {
    /**
     * Callback log in arrival order, compared as a whole list after apply.
     */
    private final List<String> events = new ArrayList<>();
    private final UpdateListener listener = new UpdateListener() {
        public void onCheckRequested(boolean auto) { }
        public void onPatchApplied(long seconds) { }
        public void onNativeApplyStart() { events.add("native start"); }
        public void onJavaApplyEnd() { events.add("complete"); }
        public void onNativeApplyEnd() { events.add("native end"); }
        public void onJavaApplyStart() { events.add("start"); }
    };

    /** A zip of name, content pairs. */
    private static byte[] zip(String... pairs) throws Exception {
        // pairs alternates entry name and content, so an odd count throws
        // ArrayIndexOutOfBoundsException on pairs[i + 1]. ISO-8859-1 maps each char from 0 to 255
        // to a single byte, so zip bytes carried inside a String come out unchanged when nested.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            for (int i = 0; i < pairs.length; i += 2) {
                out.putNextEntry(new ZipEntry(pairs[i]));
                out.write(pairs[i + 1].getBytes("ISO-8859-1"));
            }
        }
        return bytes.toByteArray();
    }

    private static File file(File dir, String name, byte[] data) throws Exception {
        File file = new File(dir, name);
        Files.write(file.toPath(), data);
        return file;
    }

    @Test
    public void batchPatchChainsItsSteps() throws Exception {
        File dir = Files.createTempDirectory("batch").toFile();
        File old = file(dir, "old.apk", zip("a.txt", "one"));
        // Step 1 keeps a.txt (U) and adds b.txt taken from /patches/b.txt. The zip bytes are held
        // as an ISO-8859-1 String so they can be nested inside the outer zip.
        String step1 = new String(zip("patch.txt", "Simple Patch\nVersion 2\nU: a.txt\nA: b.txt\n",
                "/patches/b.txt", "two"), "ISO-8859-1");
        // Step 2 starts from step 1's output, keeps b.txt and adds c.txt. a.txt is not listed, and
        // the size assert below expects exactly two entries, b.txt and c.txt.
        String step2 = new String(zip("patch.txt", "Simple Patch\nVersion 2\nU: b.txt\nA: c.txt\n",
                "/patches/c.txt", "three"), "ISO-8859-1");
        File patch = file(dir, "u.patch", zip("patch.txt", "Batch Patch\nVersion 2\nP: step1.zip\nP: step2.zip\n",
                "step1.zip", step1, "step2.zip", step2));
        File result = new File(dir, "new.apk");

        new Applier(listener).apply(old, result, patch);

        // Only the Java start and end callbacks fire, and only once for the whole batch rather
        // than once per step. No native callbacks are logged.
        assertEquals(Arrays.asList("start", "complete"), events);
        try (java.util.zip.ZipFile zip = new java.util.zip.ZipFile(result)) {
            assertEquals(2, zip.size());
            assertEquals("three", new String(zip.getInputStream(zip.getEntry("c.txt")).readAllBytes(), "UTF-8"));
        }
        // The working file new.apk.tmp must be gone once the result is in place.
        assertFalse(new File(dir, "new.apk.tmp").exists());
    }
}
