/*
 * Part of the backend stand-in (see Backend): the notificator gadget. Message templates are kept in the data's
 * "notificator_templates" ({id, gadget_id, text, created_at}) and the sent log in "notificator_logs"
 * ({id, gadget_id, recipient_name, marker, created_at}); both lists are paged newest first.
 */
package com.lannoren.appmakerstorenative.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Routes notificator requests by trying five method and path patterns in turn, and returns false
 * when none matches. Each handler first resolves the path's gadget and answers 404 unless its key
 * is "notificator". Listing reverses the stored order of the gadget's rows and cuts out a page
 * counted from 1, so page 2 with per_page 10 gives rows 10 to 19. Adding a row gives it an id one
 * above the largest in that list and a created_at in seconds.
 */
final class NotificatorEndpoints implements Endpoint {

    private static final String TEMPLATES = "notificator_templates";
    private static final String LOGS = "notificator_logs";

    @Override
    public boolean handle(Call call) throws IOException {
        Map<String, String> path;
        if ((path = call.api("GET", "/gadgets/{gadget}/notificator/message_templates")) != null) {
            page(call, path, TEMPLATES);
        } else if ((path = call.api("POST", "/gadgets/{gadget}/notificator/message_templates")) != null) {
            addTemplate(call, path);
        } else if ((path = call.api("DELETE", "/gadgets/{gadget}/notificator/message_templates/{id}")) != null) {
            removeTemplate(call, path);
        } else if ((path = call.api("GET", "/gadgets/{gadget}/notificator/message_logs")) != null) {
            page(call, path, LOGS);
        } else if ((path = call.api("POST", "/gadgets/{gadget}/notificator/message_logs")) != null) {
            addLog(call, path);
        } else {
            return false;
        }
        return true;
    }

    /** The notificator gadget of the path, or null after answering 404. */
    private static JsonObject gadget(Call call, Map<String, String> path) throws IOException {
        JsonObject gadget = null;
        try {
            gadget = Backend.gadget(Long.parseLong(path.get("gadget")));
        } catch (NumberFormatException ignored) {
        }
        if (gadget == null || !"notificator".equals(gadget.get("key").getAsString())) {
            call.error(404, "Gadget not found");
            return null;
        }
        return gadget;
    }

    /** The gadget's rows of the list, newest first. */
    private static List<JsonObject> rows(String list, long gadgetId) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement element : Backend.list(list)) {
            JsonObject row = element.getAsJsonObject();
            if (row.get("gadget_id").getAsLong() == gadgetId) rows.add(0, row);
        }
        return rows;
    }

    /** Answers page "page" (from 1) of "per_page" rows. */
    private static void page(Call call, Map<String, String> path, String list) throws IOException {
        JsonObject gadget = gadget(call, path);
        if (gadget == null) return;
        int page;
        int perPage;
        try {
            page = Integer.parseInt(call.query("page"));
            perPage = Integer.parseInt(call.query("per_page"));
        } catch (NumberFormatException e) {
            call.error(422, "page and per_page must be numbers");
            return;
        }
        if (page < 1 || perPage < 1) {
            call.error(422, "page and per_page must be positive");
            return;
        }
        List<JsonObject> rows = rows(list, gadget.get("id").getAsLong());
        JsonArray reply = new JsonArray();
        for (int i = (page - 1) * perPage; i < Math.min(rows.size(), page * perPage); i++) reply.add(rows.get(i));
        call.json(reply);
    }

    /** The object under "name" in the JSON body, or null after answering 422. */
    private static JsonObject sent(Call call, String name) throws IOException {
        JsonElement body = call.json();
        if (body.isJsonObject() && body.getAsJsonObject().has(name) && body.getAsJsonObject().get(name).isJsonObject()) {
            return body.getAsJsonObject().getAsJsonObject(name);
        }
        call.error(422, name + " is missing");
        return null;
    }

    private static JsonObject newRow(String list, JsonObject gadget) {
        long id = 0;
        for (JsonElement element : Backend.list(list)) id = Math.max(id, element.getAsJsonObject().get("id").getAsLong());
        JsonObject row = new JsonObject();
        row.addProperty("id", id + 1);
        row.add("gadget_id", gadget.get("id"));
        row.addProperty("created_at", System.currentTimeMillis() / 1000);
        Backend.list(list).add(row);
        return row;
    }

    private static void addTemplate(Call call, Map<String, String> path) throws IOException {
        JsonObject gadget = gadget(call, path);
        if (gadget == null) return;
        JsonObject sent = sent(call, "message_template");
        if (sent == null) return;
        JsonElement text = sent.get("text");
        if (text == null || text.isJsonNull() || text.getAsString().trim().isEmpty()) {
            call.error(422, "Text can't be blank");
            return;
        }
        JsonObject template = newRow(TEMPLATES, gadget);
        template.addProperty("text", text.getAsString());
        call.json(201, template);
    }

    private static void removeTemplate(Call call, Map<String, String> path) throws IOException {
        JsonObject gadget = gadget(call, path);
        if (gadget == null) return;
        for (JsonObject template : rows(TEMPLATES, gadget.get("id").getAsLong())) {
            if (template.get("id").getAsString().equals(path.get("id"))) {
                Backend.list(TEMPLATES).remove(template);
                call.json(template);
                return;
            }
        }
        call.error(404, "Template not found");
    }

    private static void addLog(Call call, Map<String, String> path) throws IOException {
        JsonObject gadget = gadget(call, path);
        if (gadget == null) return;
        JsonObject sent = sent(call, "message_log");
        if (sent == null) return;
        JsonElement marker = sent.get("marker");
        if (marker == null || marker.isJsonNull() || marker.getAsString().trim().isEmpty()) {
            call.error(422, "Marker can't be blank");
            return;
        }
        JsonObject log = newRow(LOGS, gadget);
        log.add("recipient_name", sent.get("recipient_name"));
        log.addProperty("marker", marker.getAsString());
        call.json(201, log);
    }
}
