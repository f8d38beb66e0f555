/*
 * Collects the package list and the device description for an update check and serialises them
 * into a JSON object with short keys. Every field is fixed at construction except auto, which
 * setAuto can change before toJson is called.
 */
package com.mimeren.browser.update.model;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Body of the update check request: the local packages plus the device details.
 */
public class UpdateRequestBody {
    private final List<UpdatePackageInfo> packages;
    private final String androidIdHash;
    private final String osType;
    private final String osVersion;
    private final int width;
    private final int height;
    private final String cpu;
    private final String model;
    private final String rom;
    /**
     * Stays false until setAuto is called.
     */
    private boolean auto;

    public UpdateRequestBody(List<UpdatePackageInfo> packages, String androidIdHash, String osType,
            String osVersion, int width, int height, String cpu, String model, String rom) {
        this.packages = packages;
        this.androidIdHash = androidIdHash;
        this.osType = osType;
        this.osVersion = osVersion;
        this.width = width;
        this.height = height;
        this.cpu = cpu;
        this.model = model;
        this.rom = rom;
    }

    /**
     * True for an automatic check, false for one the user asked for.
     */
    public void setAuto(boolean auto) {
        this.auto = auto;
    }

    /**
     * Each call builds a new object; e.g. no packages and a 720x1280 screen give
     * {"packages":[],"w":720,"h":1280,...,"auto":false}.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        JSONArray list = new JSONArray();
        // Null packages still produce "packages": [], so that key is always present.
        if (packages != null) {
            for (UpdatePackageInfo info : packages) {
                list.put(info.toJson());
            }
        }
        json.put("packages", list);
        // org.json's put with a null value removes the key, so a null string field is left out of
        // the object rather than sent as null.
        json.put("did", androidIdHash);
        json.put("os", osType);
        json.put("osv", osVersion);
        json.put("w", width);
        json.put("h", height);
        json.put("cpu", cpu);
        json.put("model", model);
        json.put("rom", rom);
        json.put("auto", auto);
        return json;
    }
}
