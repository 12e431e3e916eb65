/*
 * Registered with Gson for Integer fields, it turns any element that getAsInt rejects into 0. For
 * example, 12 or "12" gives 12, while "" or "abc" gives 0.
 */
package com.galtavex.dealer.network.inteface;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * 服务器的整数字段可能是 "" 或 null，按 0 解析
 */
public class IntegerTypeAdapter implements JsonDeserializer<Integer> {
    @Override
    public Integer deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        try {
            // Both NumberFormatException and UnsupportedOperationException are RuntimeExceptions,
            // so the catch below handles both.
            return json.getAsInt();
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
