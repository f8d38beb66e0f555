/*
 * Reads a process's user id from the "status" file inside the given process directory. It returns
 * UNKNOWN_UID when the file is absent or unreadable, when no line parses, or when any exception
 * occurs while reading.
 */
package com.cybelix.game.android.crashreporter;

import com.cybelix.game.android.utils.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ProcFileUtil {
    public static final int UNKNOWN_UID = -1;

    /**
     * The argument is a directory, not a number: the file read is "status" directly inside it.
     */
    public static int getUid(File pid) {
        int uid = UNKNOWN_UID;
        File file = new File(pid, "status");
        if (file.exists() && file.canRead()) {
            InputStream is = null;
            InputStreamReader isr = null;
            BufferedReader br = null;
            try {
                is = new FileInputStream(file);
                isr = new InputStreamReader(is, "utf-8");
                br = new BufferedReader(isr);
                String line;
                while ((line = br.readLine()) != null) {
                    // contains("Uid") is only a cheap filter; the split and exact key check below
                    // reject other lines that merely contain the text.
                    if (line.contains("Uid")) {
                        String[] content = line.split(":");
                        if (content != null && content.length == 2) {
                            String key = content[0];
                            String value = content[1];
                            if (key != null && key.equals("Uid")) {
                                // For "Uid:\t1000\t1000\t1000\t1000" the value "\t1000\t1000..."
                                // is trimmed and split on tabs, and the first field, 1000, is
                                // taken as the uid.
                                content = value.trim().split("\t");
                                if (content != null && content.length > 0) {
                                    // A non-numeric field makes Integer.valueOf throw; the catch
                                    // below logs it and uid stays UNKNOWN_UID.
                                    uid = Integer.valueOf(content[0]);
                                    break;
                                }
                            }
                        }
                    }
                }
            } catch (Exception exp) {
                Log.e(exp);
            } finally {
                // Each reader is closed on its own and close failures are ignored, so one failed
                // close does not stop the others.
                if (br != null) {
                    try {
                        br.close();
                    } catch (Exception exp) {
                    }
                }
                if (isr != null) {
                    try {
                        isr.close();
                    } catch (Exception exp) {
                    }
                }
                if (is != null) {
                    try {
                        is.close();
                    } catch (Exception exp) {
                    }
                }
            }
        }
        return uid;
    }
}
