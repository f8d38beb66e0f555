/*
 * Checks the update server for a newer version through one shared instance. checkForUpdate builds
 * an UpdateRequest on first use and keeps it. It then runs a callback through execute that fetches
 * the URL, parses the JSON into UpdateInfo and logs the traffic. A 304 response becomes
 * UpdateException code 3 and any other non-200 becomes code 2. execute wraps I/O, JSON, argument
 * and out-of-memory failures into UpdateException.
 */
package com.mimeren.eshore.update.client;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.mimeren.eshore.ctsdk.DeviceInfo;
import com.mimeren.eshore.http.HttpRequestBuilder;
import com.mimeren.eshore.update.model.UpdateInfo;
import com.mimeren.eshore.util.CryptoUtil;
import com.mimeren.eshore.util.HttpResult;
import com.mimeren.eshore.util.HttpTrafficLogger;
import com.mimeren.eshore.util.HttpUtils;
import com.mimeren.eshore.util.Logger;
import com.mimeren.eshore.util.PackageHelper;
import com.mimeren.eshore.util.ServerConfig;

import java.io.File;
import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpStatus;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateServiceClient {
	private static UpdateServiceClient instance;
	/**
	 * Built lazily by the first checkForUpdate and reused afterwards, so device data and the old
	 * APK hash are captured only once.
	 */
	UpdateRequest request;
	
	public static synchronized UpdateServiceClient getInstance() {
		if( instance==null ) {
			instance = new UpdateServiceClient();
		}
		
		return instance;
	}

	private UpdateServiceClient() {
	}
	
	/**
	 * 检测更新
	 */
	public UpdateInfo checkForUpdate(Context context) throws UpdateException {

		// The context matters only on the first call: once request exists, a null context is never
		// used.
		if (request == null) {
			if (context == null) {
				return null;
			}

			DeviceInfo deviceInfo = DeviceInfo.getInstance();

			// These are the system-wide metrics in pixels, not those of this app's resources.
			DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();

			// old_hash is the lowercased hash of the installed APK file. toLowerCase would throw
			// if hashFile returned null, and that exception is not wrapped.
			request = new UpdateRequest(
					ServerConfig.getUpdateApi(),
					deviceInfo.getPackageName(),
					deviceInfo.getChannelName(),
					deviceInfo.getVersionCode(),
					deviceInfo.getUuid(context),
					deviceInfo.getOsName(),
					deviceInfo.getOsVersion(),
					metrics.widthPixels,
					metrics.heightPixels,
					deviceInfo.getHardwareId(),
					deviceInfo.getModel(),
					deviceInfo.getFingerprint(),
					CryptoUtil.hashFile(new File(PackageHelper.getApkPath(context, context.getPackageName()))).toLowerCase()
					);
		}

		// The request is built inside the callback so that parse and I/O failures pass through
		// execute and are wrapped.
		return execute(new ServiceCallback<UpdateInfo>() {
			@Override
			public UpdateInfo call() throws UpdateException, JSONException, IOException {
				String url = request.buildUrl();
				try {
					// obj may be null, and then the traffic log records a null body.
					JSONObject obj = HttpUtils.parseJsonObject(fetchEntity(url));
					HttpTrafficLogger.logDetails(url, "GET", null, null,
									HttpStatus.SC_OK,
									obj!=null ? obj.toString() : null
								);
					return UpdateInfo.fromJson(obj);
				} catch (UpdateException ex) {
					// Codes 2 and 3 are logged as status -1 and 304. The exception is rethrown
					// unchanged because execute does not catch UpdateException.
					switch (ex.getErrorCode()) {
					case 2:
						/*
						 * In this case, the server returns an non-200 response.
						 */
						HttpTrafficLogger.logDetails(url, "GET", null, null,
								-1,
								null
								);
						break ;

					case 3:
						HttpTrafficLogger.logDetails(url, "GET", null, null,
								HttpStatus.SC_NOT_MODIFIED,
								null
								);
						break ;

					default:
					}

					throw ex;
				}

				
			}
		});
	}

	private HttpEntity fetchEntity(String url) throws UpdateException, IOException {
		return requestEntity(url, null);
	}

	/**
	 * A null or empty body sends no entity. The 304 check must come before the generic non-200
	 * check so that 304 keeps its own code 3.
	 */
	private HttpEntity requestEntity(String url, String body) throws UpdateException, IOException {
		StringEntity entity = !TextUtils.isEmpty(body) ? new StringEntity(body) : null;
		HttpRequestBuilder builder = new HttpRequestBuilder(url);

		HttpResult result = builder.setBody(entity).build().execute(true);
		
		int statusCode = result.statusLine.getStatusCode();
		if (statusCode==HttpStatus.SC_NOT_MODIFIED) {
			// error code 3: not modified
			throw new UpdateException( 3 );
		}
		
		if (statusCode!=HttpStatus.SC_OK) {
			// error code 2: any other non-200 response
			throw new UpdateException(2);
		}
		
		return result.entity;
	}

	/**
	 * Only these four types are converted. UpdateException and other runtime exceptions propagate
	 * unchanged.
	 */
	public <T> T execute(ServiceCallback<T> callback) throws UpdateException {
		try {
			return callback.call();
		} catch (IllegalArgumentException ex) {
			Logger.info("UpdateServiceClient", "IllegalArgumentException ");
			throw new UpdateException(ex);
		} catch (IOException ex) {
			Logger.info("UpdateServiceClient", "IOException ");
			throw new UpdateException(ex);
		} catch (JSONException ex) {
			Logger.info("UpdateServiceClient", "JSONException ");
			throw new UpdateException(ex);
		} catch (OutOfMemoryError ex) {
			Logger.info("UpdateServiceClient", "OutOfMemoryError ");
			throw new UpdateException(ex);
		}
	}
	
}
