/*
 * Part of the backend stand-in (see Backend): push registration (the JSON-RPC "register" call, kept in the
 * data's "push_registrations") and a calendar gadget's entries (the data's "calendar_datas", each with its
 * "gadget_id"), which a calendar push opens.
 */
package com.lannoren.appmakerstorenative.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.Map;

/**
 * Answers two routes. A JSON-RPC register call on the API host stores a deep copy of its params
 * and replies with the request's id and either a result or an error object. A calendar entry must
 * match both the gadget id and the entry id, otherwise the reply is 404.
 */
final class PushEndpoints implements Endpoint {

    @Override
    public boolean handle(Call call) throws IOException {
        Map<String, String> path;
        if (call.match("POST", Call.API_HOST, "/pm_api/gcm_registration") != null) {
            register(call);
        } else if ((path = call.api("GET", "/gadgets/{gadget}/calendar/datas/{id}.json")) != null) {
            calendarData(call, Long.parseLong(path.get("gadget")), Long.parseLong(path.get("id")));
        } else {
            return false;
        }
        return true;
    }

    /** A JSON-RPC 2.0 call: register(registration_id, viewuid, udid?) records the device; errors answer in JSON-RPC form. */
    private static void register(Call call) throws IOException {
        JsonObject request = call.json().getAsJsonObject();
        JsonObject reply = new JsonObject();
        reply.addProperty("jsonrpc", "2.0");
        reply.add("id", request.get("id"));
        JsonObject params = request.has("params") && request.get("params").isJsonObject()
                ? request.getAsJsonObject("params") : new JsonObject();
        if (!request.has("method") || !"register".equals(request.get("method").getAsString())) {
            reply.add("error", rpcError(-32601, "Method not found"));
        } else if (!params.has("registration_id") || params.get("registration_id").getAsString().isEmpty()) {
            reply.add("error", rpcError(-32602, "registration_id is required"));
        } else {
            JsonObject registration = params.deepCopy();
            Backend.list("push_registrations").add(registration);
            JsonObject result = new JsonObject();
            result.addProperty("registered", true);
            reply.add("result", result);
        }
        call.json(reply);
    }

    private static JsonObject rpcError(int code, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("message", message);
        return error;
    }

    private static void calendarData(Call call, long gadgetId, long id) throws IOException {
        for (JsonElement element : Backend.list("calendar_datas")) {
            JsonObject entry = element.getAsJsonObject();
            if (entry.get("gadget_id").getAsLong() == gadgetId && entry.get("id").getAsLong() == id) {
                call.json(entry);
                return;
            }
        }
        call.error(404, "Calendar entry " + id + " not found");
    }
}
