/*
 * Setter-only bean describing one package (name, type, two source strings, version code, hash)
 * whose single output is a JSON object with short keys.
 */
package com.mimeren.browser.update.model;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdatePackageInfo {
    private String packageName;
    private String type;
    private String src;
    private String asrc;
    private int versionCode;
    private String hash;

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public void setAsrc(String asrc) {
        this.asrc = asrc;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public void setType(String type) {
        this.type = type;
    }
    
    /**
     * packageName goes under "pn" and versionCode under "vn". In org.json, putting a null value
     * removes the key, so string fields that were never set are left out. "vn" is always present
     * and defaults to 0.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("pn", packageName);
        json.put("vn", versionCode);
        json.put("hash", hash);
        json.put("type", type);
        json.put("src", src);
        json.put("asrc", asrc);
        return json;
    }

}
