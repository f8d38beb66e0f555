/*
 * Scans /proc for numeric process directories owned by the app's own uid, reads each one's cmdline
 * and kills those whose command equals the given name or ends in "/" plus that name.
 */
package com.cybelix.game.android.utils;

import com.cybelix.game.android.crashreporter.ProcFileUtil;

import java.io.File;

public class ProcessUtil {

	/**
	 * Kills every process named name (as /proc/PID/cmdline gives it) that runs under this app's uid.
	 */
	public static void killAllProcessWithOurUid(String name) {
		File[] pids = new File("/proc").listFiles();
		if (pids == null) {
			return;
		}
		int myUid = android.os.Process.myUid();
		for (File pid : pids) {
			if (!pid.getName().matches("\\d+") || ProcFileUtil.getUid(pid) != myUid) {
				continue;
			}
			String cmdline = IOUtilities.readFileText(new File(pid, "cmdline").getPath());
			// cmdline holds the arguments separated by NUL characters, so only the text before the
			// first NUL, the command itself, is compared.
			int end = cmdline.indexOf('\0');
			String command = end < 0 ? cmdline : cmdline.substring(0, end);
			if (command.equals(name) || command.endsWith("/" + name)) {
				Log.i("ProcessUtil", "kill %s (%s)", name, pid.getName());
				android.os.Process.killProcess(Integer.parseInt(pid.getName()));
			}
		}
	}
}
