/*
 * Holds one dialog button parsed from a JSON object, with its label read from key "btn", and
 * passes it between components as a Parcelable. listFromJson calls fromJson for each array
 * element. The Creator rebuilds an instance by reading the fields in the order writeToParcel
 * writes them.
 */
package com.mimeren.eshore.update.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DialogButton implements Parcelable {

    String label;

    String action;

    int order;

    /**
     * Returns null for a null object. Missing keys give an empty label and action and an order of
     * 0, because those are the optString and optInt defaults.
     */
    public static DialogButton fromJson(JSONObject jsource) {
        if (jsource == null)
            return null;

        DialogButton button = new DialogButton();

        button.label = jsource.optString("btn");
        button.action = jsource.optString("action");
        button.order = jsource.optInt("order");

        return button;
    }

    /**
     * Returns null rather than an empty list when the array is null or empty. Elements that are
     * not objects make optJSONObject return null and are skipped, so an array of three entries
     * with one number yields two buttons.
     */
    public static List<DialogButton> listFromJson(JSONArray jarray) {
        if (jarray == null || jarray.length() <= 0)
            return null;

        int size = jarray.length();
        List<DialogButton> list = new ArrayList<DialogButton>(size);
        for (int i = 0; i < size; i++) {
            DialogButton button = fromJson(jarray.optJSONObject(i));
            if (button != null)
                list.add(button);
        }

        return list;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here (label, action, order) must match readFromParcel.
        dest.writeString(label);
        dest.writeString(action);
        dest.writeInt(order);
    }

    public static final Parcelable.Creator<DialogButton> CREATOR = new Parcelable.Creator<DialogButton>() {
        @Override
        public DialogButton createFromParcel(Parcel source) {
            return readFromParcel(source);
        }

        @Override
        public DialogButton[] newArray(int size) {
            return createArray(size);
        }

        public DialogButton readFromParcel(Parcel source) {
            DialogButton model = new DialogButton();

            model.label = source.readString();
            model.action = source.readString();
            model.order = source.readInt();

            return model;
        }

        public DialogButton[] createArray(int size) {
            return new DialogButton[size];
        }
    };
}
