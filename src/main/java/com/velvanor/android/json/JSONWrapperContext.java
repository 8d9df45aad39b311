package com.velvanor.android.json;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Makes the wrappers; a null input gives the context's shared null wrapper.
 */
public interface JSONWrapperContext {

    WrappedJSONObject wrapObject(JSONObject object);

    WrappedJSONArray wrapArray(JSONArray array);
}
