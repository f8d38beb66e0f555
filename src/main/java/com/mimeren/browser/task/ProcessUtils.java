/*
 * Kills every process whose /proc status file carries the given name and whose real uid equals
 * this app's uid, scanning the numeric /proc entries one by one.
 */
package com.mimeren.browser.task;

import android.os.Process;
import android.text.TextUtils;

import java.io.File;

public class ProcessUtils {

    public static void killProcessesByName(String name) {
        File proc = new File("/proc");
        int uid = Process.myUid();
        File[] processDirs = proc.listFiles(new PidDirFilter());
        if(processDirs != null) {
            // Example: name "sync" and uid 10057 give
            // "Name:\s+sync\b[\s\S]*\bUid:\s+10057\s+[\s\S]*"; the whole file must match, so it
            // must begin with the Name line, and \b keeps "syncd" from matching.
            final String STATUS_PATTERN = "Name:\\s+%s\\b[\\s\\S]*\\bUid:\\s+%d\\s+[\\s\\S]*";
            String pattern = String.format(STATUS_PATTERN, name, uid);
            for(int i=0;i<processDirs.length;i++) {
                File dir = processDirs[i];
                int pid = Integer.parseInt(dir.getName());
                boolean match = matchesProcessStatus(dir, pattern);
                if(match) {
                    Logger.debug("Kill process " + pid);
                    Process.killProcess(pid);
                }
            }
        }
    }

    private static boolean matchesProcessStatus(File dir, String pattern) {
        File status = new File(dir, "status");
        if(status.exists() && status.canRead()) {
            String text = IoUtils.readFile(status.getPath());
            if(!TextUtils.isEmpty(text) && text.matches(pattern)) {
                return true;
            }
        }
        return false;
    }

}
