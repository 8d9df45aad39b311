/*
 * Checks that wrapped JSON objects and arrays read typed values with defaults and that any missing
 * or mistyped step yields a null wrapper that can be chained further without exceptions.
 */
package com.velvanor.android.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JSONWrapperTest {
    @Test
    public void wrappersChainThroughMissingValues() throws Exception {
        JSONWrapperContext ctx = new JSONWrapperDefaultContext();
        // The array holds an object and a bare number, so the same array tests both a good and a
        // mistyped element.
        WrappedJSONObject root = ctx.wrapObject(new JSONObject("{\"ads\":[{\"id\":7,\"url\":\"u\"},3],\"on\":true}"));
        WrappedJSONArray ads = root.getArray("ads");
        assertEquals(2, ads.length());
        assertEquals(7, ads.getObject(0).getInt("id", -1));
        assertEquals("u", ads.getObject(0).getString("url"));
        assertTrue(root.getBoolean("on", false));

        // Two missing keys in a row still give a usable wrapper instead of throwing.
        WrappedJSONObject missing = root.getObject("none").getObject("deeper");
        assertTrue(missing.isNull());
        assertNull(missing.getJSONObject());
        // Reads on the null wrapper return defaults, and getInt returns the fallback passed in,
        // here 5.
        assertEquals("", missing.getString("x"));
        assertEquals(5, missing.getArray("y").getInt(0, 5));
        // The number 3 is not an object, so getObject yields a null wrapper.
        assertTrue(ads.getObject(1).isNull());
        // Wrapping null returns one shared instance, the same one the missing chain produced.
        assertSame(ctx.wrapObject(null), missing);
        assertNull(ads.getArray(0).getJSONArray());
    }
}
