/*
 * A JSONObject view that tolerates null: a null object becomes a flagged empty object, so reads by
 * name give defaults instead of throwing. Nested values go through the context, so a missing or
 * wrongly typed member comes back as a null wrapper rather than null.
 */
package com.velvanor.android.json;

import org.json.JSONArray;
import org.json.JSONObject;

public class WrappedJSONObject {

    private boolean isNull;
    private JSONObject jo;
    private JSONWrapperContext ctx;

    private WrappedJSONObject() {
    }

    public WrappedJSONObject(JSONObject object, JSONWrapperContext ctx) {
        // A null object is stored as an empty one, so every getter falls back to its default.
        if (object == null) {
            this.isNull = true;
            object = new JSONObject();
        }
        this.jo = object;
        this.ctx = ctx;
    }

    public boolean isNull() {
        return isNull;
    }

    public JSONObject getJSONObject() {
        // Returns null for a null wrapper, so the internal empty object is never handed out.
        return isNull() ? null : jo;
    }

    public JSONWrapperContext getContext() {
        return ctx;
    }

    public WrappedJSONObject getObject(String name) {
        // optJSONObject gives null for a missing key or a non-object value, and the context wraps
        // that null as a null wrapper.
        JSONObject object = jo.optJSONObject(name);
        return this.getContext().wrapObject(object);
    }

    public WrappedJSONArray getArray(String name) {
        JSONArray array = jo.optJSONArray(name);
        return this.getContext().wrapArray(array);
    }

    public String getString(String name) {
        // With no default, a missing key gives the empty string rather than null.
        return jo.optString(name);
    }

    public String getString(String name, String defValue) {
        return jo.optString(name, defValue);
    }

    public boolean getBoolean(String name, boolean defValue) {
        return jo.optBoolean(name, defValue);
    }

    /**
     * Returns defValue when the key is missing or its value cannot be read as a number.
     */
    public int getInt(String name, int defValue) {
        return jo.optInt(name, defValue);
    }

    public long getLong(String name, long defValue) {
        return jo.optLong(name, defValue);
    }

    public double getDouble(String name, double defValue) {
        return jo.optDouble(name, defValue);
    }
}
