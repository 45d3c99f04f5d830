/*
 * Gson adapter for DeliveryLocation in both directions. serialize writes the fields one by one,
 * and deserialize reads each through has, so a key that is absent or JSON null gives id 0 or a
 * null address or coordinate instead of throwing.
 */
package com.lannoren.appmakerstorenative.data.network;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.lannoren.appmakerstorenative.data.entity.DeliveryLocation;

import java.lang.reflect.Type;

/**
 * The API's location shape, {"id", "address", "lat", "lng"}, to and from DeliveryLocation; an
 * unsaved location (id 0) is sent without its id.
 */
public class DeliveryLocationSerializerDeserializer implements JsonSerializer<DeliveryLocation>,
        JsonDeserializer<DeliveryLocation> {

    @Override
    public JsonElement serialize(DeliveryLocation src, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject json = new JsonObject();
        if (src.getId() != 0) json.addProperty("id", src.getId());
        json.addProperty("address", src.getAddress());
        // Latitude and longitude go out under the short keys lat and lng, the same keys
        // deserialize reads back.
        json.addProperty("lat", src.getLatitude());
        json.addProperty("lng", src.getLongitude());
        return json;
    }

    @Override
    public DeliveryLocation deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        JsonObject object = json.getAsJsonObject();
        // For example, {"address": "x", "lat": null} gives id 0, address x, and null latitude and
        // longitude.
        return new DeliveryLocation(
                has(object, "id") ? object.get("id").getAsLong() : 0,
                has(object, "address") ? object.get("address").getAsString() : null,
                has(object, "lat") ? object.get("lat").getAsDouble() : null,
                has(object, "lng") ? object.get("lng").getAsDouble() : null);
    }

    /**
     * Calling getAsLong or getAsDouble on a JsonNull throws, so a key counts as present only when
     * it exists and is not null.
     */
    private static boolean has(JsonObject object, String name) {
        return object.has(name) && !object.get(name).isJsonNull();
    }
}
