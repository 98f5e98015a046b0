/*
 * A Gson serializer and deserializer for the recents map. serialize turns each key's list into a
 * JSON array, writing each record through createSerializedObject. deserialize builds a fresh
 * HashMap and hands each object element to RecentsRecord.getRecentsRecordFromJsonObject, which
 * picks the subclass. A key survives both directions even when its list ends up empty, so a round
 * trip keeps every key.
 */
package com.lorvinor.olamoneyrest.utils;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.lorvinor.olamoneyrest.models.RecentsRecord;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads and writes the cached recents, a map from key to records. Each record is written through
 * its own serialized form and read back into the subclass its "type" names; records of an unknown
 * type are dropped.
 */
public class CustomTypeAdapter implements JsonSerializer<Map<String, List<RecentsRecord>>>,
        JsonDeserializer<Map<String, List<RecentsRecord>>> {

    @Override
    public JsonElement serialize(Map<String, List<RecentsRecord>> src, Type typeOfSrc,
                                 JsonSerializationContext context) {
        JsonObject result = new JsonObject();
        for (Map.Entry<String, List<RecentsRecord>> entry : src.entrySet()) {
            JsonArray records = new JsonArray();
            // A null list is written as an empty array, and null records inside a list are
            // skipped, so the key is still present in the output.
            if (entry.getValue() != null) {
                for (RecentsRecord record : entry.getValue()) {
                    if (record != null) {
                        records.add(record.createSerializedObject());
                    }
                }
            }
            result.add(entry.getKey(), records);
        }
        return result;
    }

    @Override
    public Map<String, List<RecentsRecord>> deserialize(JsonElement json, Type typeOfT,
                                                        JsonDeserializationContext context) throws JsonParseException {
        HashMap<String, List<RecentsRecord>> result = new HashMap<>();
        // Input that is null or not a JSON object, such as an array, gives an empty map instead of
        // an error.
        if (json == null || !json.isJsonObject()) {
            return result;
        }
        for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject().entrySet()) {
            List<RecentsRecord> records = new ArrayList<>();
            // A key whose value is not an array is kept with an empty list.
            if (entry.getValue().isJsonArray()) {
                for (JsonElement element : entry.getValue().getAsJsonArray()) {
                    // Elements that are not objects or have no "type" are skipped before the
                    // factory is asked. For example, in [{"type":…}, {"name":"a"}, 5] only the
                    // first is passed on, and it is kept only if the factory returns a record for
                    // its type.
                    if (element.isJsonObject() && element.getAsJsonObject().has("type")) {
                        RecentsRecord record = RecentsRecord.getRecentsRecordFromJsonObject(element.getAsJsonObject());
                        if (record != null) {
                            records.add(record);
                        }
                    }
                }
            }
            // The result is a HashMap, so the key order of the JSON is not kept.
            result.put(entry.getKey(), records);
        }
        return result;
    }
}
