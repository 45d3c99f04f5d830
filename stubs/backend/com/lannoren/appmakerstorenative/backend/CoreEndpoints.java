/*
 * Part of the backend stand-in (see Backend): the app's start, from the data file's "status", "credentials",
 * "publish_data", "app" and "gadgets".
 */
package com.lannoren.appmakerstorenative.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.Map;

final class CoreEndpoints implements Endpoint {

    @Override
    public boolean handle(Call call) throws IOException {
        JsonObject data = call.data();
        Map<String, String> gadget;
        if (call.api("GET", "/status.json") != null) {
            // widget_updates lists every gadget of the app with the time it was last changed
            JsonObject status = data.getAsJsonObject("status").deepCopy();
            JsonArray updates = new JsonArray();
            for (JsonElement element : data.getAsJsonArray("gadgets")) {
                JsonObject update = new JsonObject();
                update.add("id", element.getAsJsonObject().get("id"));
                update.add("updated_at", element.getAsJsonObject().get("updated_at"));
                updates.add(update);
            }
            status.add("widget_updates", updates);
            call.json(status);
        } else if (call.api("GET", "/credentials.json") != null) {
            call.json(data.get("credentials"));
        } else if (call.api("GET", "/publish_datas/android.json") != null) {
            call.json(data.get("publish_data"));
        } else if (call.match("GET", Call.API_HOST, Call.API_PREFIX + ".json") != null) {
            call.json(data.get("app"));
        } else if ((gadget = call.api("GET", "/gadgets/{id}.json")) != null) {
            JsonObject found = Backend.gadget(Long.parseLong(gadget.get("id")));
            if (found == null) call.error(404, "Gadget " + gadget.get("id") + " not found");
            else call.json(found);
        } else {
            return false;
        }
        return true;
    }
}
