/*
 * Robolectric tests of FunJson's reading, parsing and building of JSON. Valid input gives its
 * values. Bad, missing or null input gives empty objects, empty strings, defaults or null instead
 * of throwing.
 */
package com.obterex.sdk.tool.util;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FunJsonTest {

    @Test
    public void readsAndBuildsJson() throws Exception {
        JSONObject o = FunJson.toJObject("{\"s\":\"x\",\"i\":\"1.9\",\"l\":12345678901,\"b\":true,\"o\":{\"k\":1},\"a\":[1]}");
        assertEquals("x", FunJson.optString(o, "s"));
        assertEquals("x", FunJson.optString(o, "s", "d"));
        // The string "1.9" is coerced to a number and truncated, so optInt gives 1.
        assertEquals(1, FunJson.optInt(o, "i"));
        assertEquals(1, FunJson.optInt(o, "i", 7));
        // 12345678901 is beyond the int range, so it has to be read with optLong.
        assertEquals(12345678901L, FunJson.optLong(o, "l"));
        assertEquals(12345678901L, FunJson.optLong(o, "l", 7));
        assertTrue(FunJson.optBool(o, "b"));
        assertEquals(1, FunJson.optJObject(o, "o").getInt("k"));
        assertEquals(1, FunJson.optJArray(o, "a").length());
        assertEquals(2, FunJson.toJArray("[1,2]").length());
        ArrayList<Object> list = FunJson.toArrayList("[\"a\",1,null]");
        // A JSON null element is kept as JSONObject.NULL, not as Java null.
        assertEquals(Arrays.asList("a", 1, JSONObject.NULL), list);
        assertEquals("a", FunJson.opt(new JSONArray("[\"a\"]"), 0));
        assertEquals("v", FunJson.put(null, "k", "v").getString("k"));

        JSONObject merged = FunJson.mergeNewJObject(new JSONObject("{\"a\":1,\"b\":1}"), new JSONObject("{\"b\":2}"));
        // Keys of the second object win: b becomes 2 while a stays.
        assertEquals("{\"a\":1,\"b\":2}", merged.toString());
        JSONObject clone = FunJson.clone(o);
        assertEquals(o.toString(), clone.toString());
        // The clone is shallow: the nested object is the same instance.
        assertSame(o.get("o"), clone.get("o"));
    }

    @Test
    public void badOrMissingInputGivesEmptyValuesOrDefaults() throws Exception {
        assertEquals(0, FunJson.toJObject("{bad").length());
        assertEquals(0, FunJson.toJObject(null).length());
        assertEquals(0, FunJson.toJArray("[bad").length());
        assertTrue(FunJson.toArrayList("[1,").isEmpty());
        JSONObject o = FunJson.put(new JSONObject(), "k", null);
        // Putting a null value leaves no key at all.
        assertEquals(0, o.length());
        assertEquals(0, FunJson.optJObject(o, "x").length());
        assertEquals(0, FunJson.optJArray(null, "x").length());
        assertEquals("", FunJson.optString(o, "x"));
        assertEquals("", FunJson.optString(null, "x"));
        assertEquals("d", FunJson.optString(o, "x", "d"));
        assertNull(FunJson.optString(null, "x", null));
        assertEquals(7, FunJson.optInt(o, "", 7));
        assertEquals(0, FunJson.optInt(null, "x"));
        assertEquals(7L, FunJson.optLong(null, "x", 7));
        assertFalse(FunJson.optBool(o, "x"));
        assertNull(FunJson.opt(null, 0));
        assertNull(FunJson.opt(new JSONArray(), 3));
        // A stored JSON null is read back as Java null, just like an index past the end.
        assertNull(FunJson.opt(new JSONArray().put((Object) null), 0));
        assertEquals(0, FunJson.mergeNewJObject(null, null).length());
        assertEquals(0, FunJson.clone(null).length());
    }
}
