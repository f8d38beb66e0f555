/*
 * Reports the CPU name from the first line of /proc/cpuinfo, reading the file once and keeping the
 * result in a static field.
 */
package com.mimeren.browser.update.util;

import android.text.TextUtils;

import com.mimeren.browser.task.IoUtils;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;

public class CpuInfo {

    /**
     * Not synchronized, so two first callers may both read the file and both store their result.
     */
    private static String cpuModel;

    /**
     * The result is cached in a static field, and "unknown" is non-empty, so a failed read is
     * cached too and not retried.
     */
    public static String getCpuModel() {
        if (TextUtils.isEmpty(cpuModel)) {
            cpuModel = readCpuModel();
        }
        return cpuModel;
    }

    private static String readCpuModel() {
        BufferedReader reader = null;
        // This value is returned for an empty first line, a line with no colon followed by
        // whitespace, or a read error.
        String model = "unknown";

        try {
            // Opening the file can also fail; its FileNotFoundException is an IOException and
            // falls back to "unknown".
            reader = new BufferedReader(IoUtils.newReader(new FileInputStream("/proc/cpuinfo")), 1024);
            String line = reader.readLine();
            if (TextUtils.isEmpty(line)) {
                return model;
            }

            // Only the first line of /proc/cpuinfo is used. The limit of 2 keeps later colons in
            // the value, e.g. "Processor\t: ARMv7 rev 2" gives "ARMv7 rev 2".
            String[] parts = line.split(":\\s+", 2);
            // The separator needs at least one whitespace character after the colon, so
            // "Processor:ARMv7" gives one part and the result is "unknown".
            if (parts == null || parts.length != 2) {
                return model;
            }

            if (!TextUtils.isEmpty(parts[1])) {
                model = parts[1].trim();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(reader);
        }
        return model;
    }
}
