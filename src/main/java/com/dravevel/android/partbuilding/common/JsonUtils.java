/*
 * Turns JSON text into an instance of the given class with Gson. Malformed text throws
 * JsonSyntaxException, a JsonParseException subclass, and that becomes null, so callers must
 * null-check.
 */
package com.dravevel.android.partbuilding.common;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * JSON 解析
 */
public class JsonUtils {

    /** 解析失败时返回 null */
    public static <T> T jsonParse2Enity(String json, Class<T> cls) {
        try {
            return new Gson().fromJson(json, cls);
        } catch (JsonParseException e) {
            return null;
        }
    }
}
