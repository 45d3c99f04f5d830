/*
 * Part of the backend stand-in (see Backend): the events (guest list) gadget. Attends are kept in the data's
 * "event_attends" ({id, gadget_id, event_id, end_user_id | uuid, email, fullname, message, photo, status});
 * a signed-in user's attends are known by the user, a guest's by the device id ("uuid"). Team members add and
 * edit the gadget's events.
 */
package com.lannoren.appmakerstorenative.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.Map;

final class EventsEndpoints implements Endpoint {

    private static final String[] EVENT_FIELDS = {"name", "start_at", "address", "description"};

    @Override
    public boolean handle(Call call) throws IOException {
        Map<String, String> path;
        if ((path = call.api("GET", "/gadgets/{gadget}/events/check_status.json")) != null) {
            JsonArray own = new JsonArray();
            for (JsonObject attend : attends(path, call.query("id"))) {
                if (isMine(call, attend)) own.add(shown(call, attend));
            }
            call.json(own);
        } else if ((path = call.api("GET", "/gadgets/{gadget}/events/{event}/attends.json")) != null) {
            JsonArray all = new JsonArray();
            int participants = 0;
            for (JsonObject attend : attends(path, path.get("event"))) {
                all.add(shown(call, attend));
                if ("approved".equals(attend.get("status").getAsString())) participants++;
            }
            JsonObject reply = new JsonObject();
            reply.add("attends", all);
            reply.addProperty("participants", participants);
            call.json(reply);
        } else if ((path = call.api("POST", "/gadgets/{gadget}/events/refuse.json")) != null) {
            refuse(call);
        } else if ((path = call.api("POST", "/gadgets/{gadget}/events/create")) != null) {
            attend(call, Long.parseLong(path.get("gadget")));
        } else if ((path = call.api("POST", "/gadgets/{gadget}/guestlist.json")) != null) {
            saveEvent(call, Long.parseLong(path.get("gadget")), 0);
        } else if ((path = call.api("PUT", "/gadgets/{gadget}/guestlist/{id}.json")) != null) {
            saveEvent(call, Long.parseLong(path.get("gadget")), Long.parseLong(path.get("id")));
        } else {
            return false;
        }
        return true;
    }

    private static java.util.List<JsonObject> attends(Map<String, String> path, String eventId) {
        java.util.List<JsonObject> found = new java.util.ArrayList<>();
        for (JsonElement element : Backend.list("event_attends")) {
            JsonObject attend = element.getAsJsonObject();
            if (attend.get("gadget_id").getAsString().equals(path.get("gadget"))
                    && attend.get("event_id").getAsString().equals(eventId)) found.add(attend);
        }
        return found;
    }

    /** The attend belongs to the signed-in user, or for a guest to this device. */
    private static boolean isMine(Call call, JsonObject attend) {
        JsonObject user = AccountEndpoints.currentUser(call);
        if (user != null) return attend.has("end_user_id") && attend.get("end_user_id").getAsLong() == user.get("id").getAsLong();
        String uuid = call.query("uuid") != null ? call.query("uuid") : call.form().get("uuid");
        return !attend.has("end_user_id") && uuid != null && attend.has("uuid") && uuid.equals(attend.get("uuid").getAsString());
    }

    private static JsonObject shown(Call call, JsonObject attend) {
        JsonObject shown = new JsonObject();
        for (String field : new String[]{"id", "email", "message", "status", "photo"}) {
            if (attend.has(field)) shown.add(field, attend.get(field));
        }
        shown.addProperty("is_invited", "approved".equals(attend.get("status").getAsString()));
        shown.addProperty("is_i", isMine(call, attend));
        return shown;
    }

    private static JsonObject event(long gadgetId, long eventId) {
        JsonObject gadget = Backend.gadget(gadgetId);
        if (gadget == null) return null;
        for (JsonElement item : gadget.getAsJsonArray("items")) {
            if (item.getAsJsonObject().get("id").getAsLong() == eventId) return item.getAsJsonObject();
        }
        return null;
    }

    private static void attend(Call call, long gadgetId) throws IOException {
        Map<String, String> form = call.form();
        String email = form.getOrDefault("event[attendee][email]", "");
        String name = form.getOrDefault("event[attendee][fullname]", "");
        JsonObject event = null;
        try {
            event = event(gadgetId, Long.parseLong(form.getOrDefault("event[event_id]", "")));
        } catch (NumberFormatException ignored) {
        }
        if (event == null) {
            call.error(404, "Event not found");
            return;
        }
        if (email.trim().isEmpty() || name.trim().isEmpty()) {
            call.error(422, "Name and email can't be blank");
            return;
        }
        JsonArray attends = Backend.list("event_attends");
        long id = 0;
        for (JsonElement element : attends) id = Math.max(id, element.getAsJsonObject().get("id").getAsLong());
        JsonObject attend = new JsonObject();
        attend.addProperty("id", id + 1);
        attend.addProperty("gadget_id", gadgetId);
        attend.add("event_id", event.get("id"));
        JsonObject user = AccountEndpoints.currentUser(call);
        if (user != null) attend.add("end_user_id", user.get("id"));
        attend.addProperty("uuid", form.get("event[uuid]"));
        attend.addProperty("email", email);
        attend.addProperty("fullname", name);
        attend.addProperty("message", form.getOrDefault("event[attendee][message]", ""));
        if (form.containsKey("event[attendee][photo_base64]")) {
            JsonObject photo = new JsonObject();
            photo.addProperty("original", "https://media.example/attends/" + (id + 1) + ".jpg");
            attend.add("photo", photo);
        }
        boolean approved = event.get("is_auto_approve").getAsBoolean();
        attend.addProperty("status", approved ? "approved" : "pending");
        attends.add(attend);
        if (approved) countAttend(gadgetId, event, 1);
        call.bytes(200, "application/json", new byte[0]);
    }

    private static void refuse(Call call) throws IOException {
        String id = call.form().get("id");
        JsonObject attend = null;
        for (JsonElement element : Backend.list("event_attends")) {
            if (element.getAsJsonObject().get("id").getAsString().equals(id)) attend = element.getAsJsonObject();
        }
        if (attend == null || !isMine(call, attend)) {
            call.error(404, "Attend not found");
        } else if ("refused".equals(attend.get("status").getAsString())) {
            call.error(422, "You have already refused this event");
        } else {
            if ("approved".equals(attend.get("status").getAsString())) {
                long gadgetId = attend.get("gadget_id").getAsLong();
                countAttend(gadgetId, event(gadgetId, attend.get("event_id").getAsLong()), -1);
            }
            attend.addProperty("status", "refused");
            JsonObject reply = new JsonObject();
            reply.add("id", attend.get("id"));
            reply.add("status", attend.get("status"));
            call.json(reply);
        }
    }

    /** Changes the event's participant count; the gadget counts as changed, so the app loads it again. */
    private static void countAttend(long gadgetId, JsonObject event, int change) {
        if (event == null) return;
        event.addProperty("attends_count", event.get("attends_count").getAsInt() + change);
        Backend.touchGadget(gadgetId);
    }

    /** Adds (id 0) or changes an event from the body's "event"; only team members may. */
    private static void saveEvent(Call call, long gadgetId, long id) throws IOException {
        JsonObject user = AccountEndpoints.currentUser(call);
        JsonElement body = call.json();
        JsonObject sent = body.isJsonObject() && body.getAsJsonObject().has("event")
                ? body.getAsJsonObject().getAsJsonObject("event") : null;
        JsonObject gadget = Backend.gadget(gadgetId);
        JsonObject event = id == 0 ? null : event(gadgetId, id);
        if (user == null || !user.get("is_team_member").getAsBoolean()) {
            call.error(403, "Only team members can edit events");
        } else if (gadget == null || (id != 0 && event == null)) {
            call.error(404, "Event not found");
        } else if (sent == null || !sent.has("name") || sent.get("name").getAsString().trim().isEmpty()) {
            call.error(422, "Name can't be blank");
        } else {
            if (event == null) {
                long max = 0;
                for (JsonElement item : gadget.getAsJsonArray("items")) max = Math.max(max, item.getAsJsonObject().get("id").getAsLong());
                event = new JsonObject();
                event.addProperty("id", Math.max(max, gadgetId * 100) + 1);
                event.addProperty("attends_count", 0);
                event.addProperty("is_auto_approve", true);
                event.add("group_statuses", new JsonArray());
                gadget.getAsJsonArray("items").add(event);
            }
            for (String field : EVENT_FIELDS) {
                if (sent.has(field)) event.add(field, sent.get(field));
            }
            Backend.touchGadget(gadgetId);
            call.json(event);
        }
    }
}
