/*
 * A JSONArray view that tolerates null: a null array becomes a flagged empty array, so reads give
 * defaults instead of throwing. Nested values go through the context, so a missing or wrongly
 * typed element comes back as a null wrapper rather than null.
 */
package com.velvanor.android.json;

import org.json.JSONArray;
import org.json.JSONObject;

public class WrappedJSONArray {

    private boolean isNull;
    private JSONArray ja;
    private JSONWrapperContext ctx;

    private WrappedJSONArray() {
    }

    public WrappedJSONArray(JSONArray array, JSONWrapperContext ctx) {
        // A null array is stored as an empty one, so length() is 0 and every read falls back to
        // its default.
        if (array == null) {
            this.isNull = true;
            array = new JSONArray();
        }
        this.ja = array;
        this.ctx = ctx;
    }

    public boolean isNull() {
        return isNull;
    }

    public JSONArray getJSONArray() {
        // Returns null for a null wrapper, so the internal empty array is never handed out.
        return isNull() ? null : ja;
    }

    public JSONWrapperContext getContext() {
        return ctx;
    }

    public WrappedJSONObject getObject(int index) {
        // optJSONObject gives null for an index out of range or a non-object element, and the
        // context wraps that null as a null wrapper.
        JSONObject object = ja.optJSONObject(index);
        return this.getContext().wrapObject(object);
    }

    public WrappedJSONArray getArray(int index) {
        JSONArray array = ja.optJSONArray(index);
        return this.getContext().wrapArray(array);
    }

    public String getString(int index) {
        // With no default, a missing index gives the empty string rather than null.
        return ja.optString(index);
    }

    public String getString(int index, String defValue) {
        return ja.optString(index, defValue);
    }

    public boolean getBoolean(int index, boolean defValue) {
        return ja.optBoolean(index, defValue);
    }

    /**
     * Returns defValue when the index is out of range or its value cannot be read as a number.
     */
    public int getInt(int index, int defValue) {
        return ja.optInt(index, defValue);
    }

    public long getLong(int index, long defValue) {
        return ja.optLong(index, defValue);
    }

    public double getDouble(int index, double defValue) {
        return ja.optDouble(index, defValue);
    }

    public int length() {
        return ja.length();
    }
}
