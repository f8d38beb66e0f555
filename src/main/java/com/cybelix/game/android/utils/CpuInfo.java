/*
 * Lazily creates one shared instance that reads the system CPU description file as text.
 */
package com.cybelix.game.android.utils;

/**
 * The processor description of /proc/cpuinfo.
 */
public class CpuInfo {
	private static final String CPU_INFO_FILE = "/proc/cpuinfo";
	private static CpuInfo sInstance;

	/**
	 * synchronized ensures concurrent first callers get the same single instance.
	 */
	public static synchronized CpuInfo getInstance() {
		if (sInstance == null) {
			sInstance = new CpuInfo();
		}
		return sInstance;
	}

	/** The whole file, or "" when it cannot be read. */
	public String readCpuInfo() {
		return IOUtilities.readFileText(CPU_INFO_FILE);
	}
}
