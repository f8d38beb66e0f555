/*
 * Loads the payment.json asset once and answers lookups of per-provider settings from it. A
 * provider is an integer. The "enumID" object maps its decimal string to a name, and that name
 * keys an object holding class names, request codes and flags. Most getters first resolve provider
 * to name through getNameByProvider, then read one field of that object. Lookups swallow JSON
 * errors and fall back to "" for strings and -1 for integers.
 */
package com.cybelix.game.android.app;

import android.content.res.AssetManager;
import android.util.Log;

import com.cybelix.game.android.AppContext;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentSetting {
	/**
	 * Static, so the parsed document is shared by all callers, and each construction replaces it.
	 */
	private static JSONObject mJsonObject = null;
	private static PaymentSetting sInstance;
	private final static String TAG = PaymentSetting.class.getSimpleName();
	protected PaymentSetting() {
		// readFile joins lines with no separator. For JSON this only drops whitespace between
		// tokens.
		String jsonStr = readFile("payment.json");
		try {
			// 注意：修正json文件含有BOM头部
			String BOM = "\uFEFF";
			// A leading U+FEFF would make JSONObject reject the text, so that one character is
			// removed before parsing.
			if (jsonStr.startsWith(BOM)) {
				jsonStr = jsonStr.substring(1);
			}
			mJsonObject = new JSONObject(jsonStr);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@SuppressWarnings("unchecked")
	public static <T extends PaymentSetting> T getSharedInstance() {
		if(sInstance == null) {
			sInstance = new PaymentSetting();
		}
		return (T)sInstance;
	}
	
	private String getStringByProvider(int iProvider, String value) {
		String des = "";
		String jsonName = getNameByProvider(iProvider);
		try {
			des = mJsonObject.getJSONObject(jsonName).getString(value);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		return des;
	}
	
	/**
	 * Example: with enumID {"2":"x"}, provider 2 reads x's field value as an int. A missing field
	 * yields -1.
	 */
	private int getIntByProvider(int iProvider, String value) {
		String jsonName = getNameByProvider(iProvider);
		return getIntByJson(jsonName,value);
	}
	public int getIntByJson (String jsonName, String value) {
		int des = -1;
		try {
			des = mJsonObject.getJSONObject(jsonName).getInt(value);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		return des;
	}
	public String getLoginClassName(int iProvider) {
		String value = "loginClassName";
		return getStringByProvider(iProvider, value);
	}

	public String getPaymentClassName(int iProvider) {
		String value = "paymentClassName";
		return getStringByProvider(iProvider, value);
	}
	public String getOnResumeClassName(int iProvider) {
		String value = "onResumeClassName";
		return getStringByProvider(iProvider, value);
	}

	public String getOnPauseClassName(int iProvider) {
		String value = "onPauseClassName";
		return getStringByProvider(iProvider, value);
	}

	public String getOnDestroyClassName(int iProvider) {
		String value = "onDestroyClassName";
		return getStringByProvider(iProvider, value);
	}

	public String getExtendStrClassName(int iProvider) {
		String value = "extendStrClassName";
		return getStringByProvider(iProvider, value);
	}

	public String getOnActivityResultClassName(int iProvider) {
		String value = "onActivityResultClassName";
		return getStringByProvider(iProvider, value);
	}
	
	public String getAdsClassName(int iProvider) {
		String value = "adsClassName";
		return getStringByProvider(iProvider, value);
	}
	
	public int getRequestCode(int iProvider) {
		String value = "requestCode";
		int reqCode =getIntByProvider(iProvider, value);
		
		return reqCode;

	}
	
	/**
	 * A "requestCode" that is a single number rather than an array counts as 1. An array counts
	 * its elements, so [100,101,102] gives 3.
	 */
	public int getRequestCodeAmount(int iProvider) {
		String value = "requestCode";
		int des = -1;
		String jsonName = getNameByProvider(iProvider);
		try {
			JSONArray array = mJsonObject.getJSONObject(jsonName).optJSONArray(value);
			des = (array==null)?1:array.length();
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		return des;
	}
	
	public List getRequestCodeList(int iProvider) {
		String value = "requestCode";
		JSONArray array = null;
		String jsonName = getNameByProvider(iProvider);
		List list = new ArrayList();
		try {
			array = mJsonObject.getJSONObject(jsonName).optJSONArray(value);
			list = convertJSONArrayIntToList(array,list);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		return list;
	}
	
	private List convertJSONArrayIntToList(JSONArray array, List list) {
		for (int i = 0; i < array.length(); i++)  
        {  
			list.add(array.optInt(i));
        }
		return list;
	}
	
	/**
	 * Collects every value of the named object as an int, in the object's key iteration order. A
	 * value that is not an int leaves 0 in its slot, because the index is advanced before getInt
	 * throws: {"a":5,"b":"x"} gives [5,0].
	 */
	public int[] getAllProviders(String jsonName) {
		JSONObject jsonTemp = null;
		try {
			jsonTemp = mJsonObject.getJSONObject(jsonName);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		@SuppressWarnings("unchecked")
		Iterator<String> it = jsonTemp.keys();
		int providers[] = new int[jsonTemp.length()];
		int i = 0;
		while (it.hasNext()) {
			String key = it.next();
			try {
				providers[i++] = jsonTemp.getInt(key);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return providers;
	}

	/**
	 * Reverse of getNameByProvider. It scans enumID for the entry whose value equals name and
	 * returns that key as an int, or -1 when nothing matches.
	 */
	public int getProviderByName(String name) {
		JSONObject jsonTemp = null;
		try {
			jsonTemp = mJsonObject.getJSONObject("enumID");
			@SuppressWarnings("unchecked")
			Iterator<String> i = jsonTemp.keys();
			while (i.hasNext()) {
				String key = i.next();
				if (jsonTemp.getString(key).equals(name)) {
					return Integer.parseInt(key);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return -1;
	}
	
	public String getNameByProvider(int provider) {
		String des = "";
		try {
			des = mJsonObject.getJSONObject("enumID").getString(
					String.valueOf(provider));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return des;
	}
	/**
	 * Two-step lookup: the provider number becomes a name through enumID, then initClassName is
	 * read from that name's object. If only the second step fails, des still holds the provider
	 * name rather than "".
	 */
	public String getInitClassName(int provider) {
		String des = "";
		try {
			des = mJsonObject.getJSONObject("enumID").getString(
					String.valueOf(provider));
				des = mJsonObject.getJSONObject(des)
					.getString("initClassName");
		} catch(JSONException e) {
			e.printStackTrace();
		}
		return des;
	}
	/**
	 * Reads the "logout" field of the login provider named in CommonSettings. Only the value 1
	 * gives true, so a missing field (-1) gives false.
	 */
	public boolean isNeedThirdLogout() {
		int status = getIntByProvider(CommonSettings.getSharedInstance().getPaymentLoginProvider(),"logout");
		Log.e("paymentSetting", String.valueOf(status));
		if (status == 1) {
			return true;
		}
		return false;
	}
	
	/**
	 * Returns "" when the asset cannot be opened or read.
	 */
	private String readFile( String name) {
		String data = "";
		try {
			AssetManager assetManager = AppContext.getInstance().getAssets();
			InputStream in =  assetManager.open(name);
			InputStreamReader is = new InputStreamReader(in,"UTF-8");
			BufferedReader reader = new BufferedReader(is);
			String line = null;
			while((line = reader.readLine()) != null) {
				data += line;
			}
			reader.close();
		}catch (IOException e) {
			e.printStackTrace();
		}
		Log.i(TAG, data);
		return data;
	}
}
