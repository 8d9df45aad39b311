/*
 * Wraps org.json values; each null input gets the one null wrapper of its kind held by this
 * context, and each non-null value gets a new wrapper.
 */
package com.velvanor.android.json;

import org.json.JSONArray;
import org.json.JSONObject;

public class JSONWrapperDefaultContext implements JSONWrapperContext {
    
    private WrappedJSONObject NULLObject;
    private WrappedJSONArray NULLArray;
    
    public JSONWrapperDefaultContext() {
        this.NULLObject = new WrappedJSONObject(null, this);
        this.NULLArray = new WrappedJSONArray(null, this);
    }

    @Override
    public WrappedJSONObject wrapObject(JSONObject object) {
        // Wrapping null twice gives the same instance, whose isNull() is true.
        return object == null ? NULLObject : new WrappedJSONObject(object, this);
    }

    @Override
    public WrappedJSONArray wrapArray(JSONArray array) {
        return array == null ? NULLArray : new WrappedJSONArray(array, this);
    }
}
