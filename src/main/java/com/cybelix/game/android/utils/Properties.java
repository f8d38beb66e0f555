/*
 * Extends the standard properties table with loading from Android asset files read as UTF-8, plus
 * typed getters that fall back to a default. loadAsset reads one file straight into this table.
 * loadAssets reads each file into a temporary table and merges it through update, so later files
 * override earlier keys. Every getter reads through getProperty and treats an empty value like a
 * missing one.
 */
package com.cybelix.game.android.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;

public class Properties extends java.util.Properties {
    
	private static final long serialVersionUID = -7840530631744082136L;
	
	/**
	 * getBoolean compares these case-insensitively, so "ON" or "Yes" also read as true.
	 */
	private static final String[] TRUE_VALUES = new String[] {
        "on", "enable", "yes", "1", "true"
    };
	
	/**
	 * from assets folder.
	 * @param context
	 * @param fileName
	 */
	public void loadAsset(Context context, String fileName) {
        if (context == null) {
            throw new IllegalArgumentException("context should not be null.");
        }
        if (TextUtils.isEmpty(fileName)) {
            throw new IllegalArgumentException("fileName sould not be null or empty.");
        }
        final AssetManager assetManager = context.getAssets();
        
        InputStream is = null;
        InputStreamReader isr = null;
        // Read and I/O errors are printed and swallowed, so the caller cannot tell whether the
        // file loaded.
        try {
            is = assetManager.open(fileName);
            isr = new InputStreamReader(is, "utf-8");
            // Keys already present are overwritten by the file's values; other keys are kept.
            load(isr);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IOUtilities.closeStream(isr);
            IOUtilities.closeStream(is);
        }
    }
    
	/**
	 * from assets folder.
	 * @param context
	 * @param fileNames
	 */
    public void loadAssets(Context context, String ... fileNames) {
        if (context == null) {
            throw new IllegalArgumentException("context should not be null.");
        }
        final AssetManager assetManager = context.getAssets();
        
        InputStream is = null;
        InputStreamReader isr = null;
        // Files are applied in the given order, so a key in a later file replaces the same key
        // from an earlier one.
        for (String fileName : fileNames) {
            try {
                is = assetManager.open(fileName);
                isr = new InputStreamReader(is, "utf-8");
                java.util.Properties tempProperties = new java.util.Properties();
                tempProperties.load(isr);
                update(tempProperties);
            } catch (FileNotFoundException e) {
                /*do nothing.*/
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                IOUtilities.closeStream(isr);
                IOUtilities.closeStream(is);
            }
        }
    }
    
    /**
     * update new properties.
     * @param newProperties
     */
    public void update(java.util.Properties newProperties) {
        if (newProperties != null) {
            Enumeration<?> propertyNames = newProperties.propertyNames();
            while (propertyNames.hasMoreElements()) {
                String key = (String) propertyNames.nextElement();
                // Each key from newProperties overwrites any existing value under the same key.
                this.setProperty(key, newProperties.getProperty(key));
            }
        }
    }
    
    public String getString(String key) {
        return getString(key, null);
    }
    
    public String getString(String key, String defaultValue) {
        final String value = getProperty(key, defaultValue);
        // A key stored with an empty value, such as "name=", also returns defaultValue.
        return TextUtils.isEmpty(value) ? defaultValue : value;
    }
    
    public int getInt(String key) {
        return getInt(key, 0);
    }
    
    public int getInt(String key, int defaultValue) {
        String defaultValueString = String.valueOf(defaultValue);
        // A missing key returns the default's own text, which parses back to defaultValue.
        String value = getProperty(key, defaultValueString);
        if (!TextUtils.isEmpty(value)) {
            try {
                // For example, "12" gives 12, while "12.5" or "abc" throws and leaves defaultValue
                // in place.
                defaultValue = Integer.valueOf(value);
            } catch (NumberFormatException nfe) {
            }
        }
        return defaultValue;
    }
    
    public long getLong(String key) {
        return getLong(key, 0L);
    }
    
    public long getLong(String key, long defaultValue) {
        String defaultValueString = String.valueOf(defaultValue);
        String value = getProperty(key, defaultValueString);
        if (!TextUtils.isEmpty(value)) {
            try {
                // Values that are not whole numbers, or that fall outside the long range, keep
                // defaultValue.
                defaultValue = Long.valueOf(value);
            } catch (NumberFormatException nfe) {
            }
        }
        return defaultValue;
    }
    
    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }
    
    public boolean getBoolean(String key, boolean defaultValue) {
        String defaultValueString = String.valueOf(defaultValue);
        // A missing key yields "true" or "false", which the loop below maps back to defaultValue.
        String value = getProperty(key, defaultValueString);
        if (!TextUtils.isEmpty(value)) {
            try {
                for (String v : TRUE_VALUES) {
                    if (value.equalsIgnoreCase(v)) {
                        defaultValue = true;
                        return defaultValue;
                    }
                }
                // Any other non-empty text, such as "no" or "2", gives false whatever the default
                // was.
                defaultValue = false;
                return defaultValue;
            } catch (NumberFormatException nfe) {
            }
        }
        return defaultValue;
    }
}
