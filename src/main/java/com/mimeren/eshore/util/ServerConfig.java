/*
 * Static holder for server endpoint addresses and shared preference key names. The endpoints stay
 * null until initServerConfig is called, so it must run before any getter is used.
 */
package com.mimeren.eshore.util;

public class ServerConfig {

	private static String pushApi;
	private static String updateApi;
	private static String reportApi;
	private static String uploadApi;
	
	/**
	 * Public and non-final, so any code can reassign these names.
	 */
	public static String prefsFileName = "ctsdksettings.pref";
	
	public static String c2dmTokenKey = "c2dm_t"; 
	
	public static String ofwKey = "ofw";

	public static String getPushApi() {
		return pushApi;
	}
	
	public static String getUpdateApi() {
		return updateApi;
	}
	
	public static String getUploadApi() {
		return uploadApi;
	}

	public static String getProductName() {
		return "acme";
	}

	public static String getAppsName() {
		return "apps";
	}

	public static void initServerConfig(String pushApi, String updateApi, String reportApi, String uploadApi) {
		// Logs all four endpoints at debug level before storing them.
		Logger.debug("Constants", "initServerConfig E, " + 
				"pushApi: " + pushApi + 
				", updateApi: " + updateApi + 
				", reportApi: " + reportApi + 
				", uploadApi: " + uploadApi);
		
		ServerConfig.pushApi = pushApi;
		ServerConfig.updateApi = updateApi;
		ServerConfig.reportApi = reportApi;
		ServerConfig.uploadApi = uploadApi;
	}
	
}
