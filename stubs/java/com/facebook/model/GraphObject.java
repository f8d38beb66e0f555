// Stand-in for the Facebook SDK 3.x GraphObject, written from its callers; not the vendor's code.
package com.facebook.model;

import org.json.JSONObject;

public class GraphObject {
    private final JSONObject object;

    public GraphObject(JSONObject object) {
        this.object = object;
    }

    public JSONObject getInnerJSONObject() {
        return object;
    }

    public Object getProperty(String propertyName) {
        return object.opt(propertyName);
    }
}
