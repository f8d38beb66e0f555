/*
 * Reads the value part of the first line of /proc/cpuinfo once and keeps it in a static field for
 * every later call. getCpuInfo checks the cache, and readCpuInfo does the file work and falls back
 * to "unknown".
 */
package com.mimeren.eshore.util;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class CpuInfo {

	private static String cachedCpuInfo = null;
	
	private static final String logTag = CpuInfo.class.getSimpleName();
	
	/**
	 * "unknown" is not empty, so a failed read is cached too and never retried.
	 */
	public static String getCpuInfo() {
		String cpuInfo = null;
		
		if (TextUtils.isEmpty(cachedCpuInfo)) {
			cpuInfo = readCpuInfo();
			cachedCpuInfo = cpuInfo;
		} else {
			cpuInfo = cachedCpuInfo;
		}
		
		return cpuInfo;
	}
	
	private static String readCpuInfo() {
		// Returned when the file cannot be read or its first line has no "key: value" shape.
		String cpuInfo = "unknown";
		
		try {
			FileReader fr = new FileReader("/proc/cpuinfo");
			BufferedReader br = new BufferedReader(fr, 1024);
			// Only the first line is used. "Processor\t: ARMv7 rev 2" yields "ARMv7 rev 2".
			String cpuInfoLine = br.readLine();
			br.close();
			fr.close();
			
			if (!TextUtils.isEmpty(cpuInfoLine)) {
				// The limit of 2 keeps any later colons inside the value. A line with no colon
				// followed by whitespace splits into one part and leaves "unknown".
				String[] strTemp = cpuInfoLine.split(":\\s+", 2);
				if (strTemp != null && strTemp.length == 2 && !TextUtils.isEmpty(strTemp[1])) {
					cpuInfo = strTemp[1].trim();
				}
			}
		} catch (IOException ioe) {
			// The IOException is logged, not thrown, and the caller gets "unknown".
			Logger.info(logTag, ioe.toString());
		}
		
		return cpuInfo;
		
	}
	
}
