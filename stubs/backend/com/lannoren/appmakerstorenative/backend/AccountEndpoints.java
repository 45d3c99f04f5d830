/*
 * Part of the backend stand-in (see Backend): the signed-in end user (the data's "end_user", known by its
 * "api_session_token"), their delivery places ("delivery_locations"), the countries ("countries") and the
 * password reset.
 */
package com.lannoren.appmakerstorenative.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.Arrays;
import java.util.Map;

final class AccountEndpoints implements Endpoint {

    private static final String TOKEN = "api_session_token";
    /** The end-user fields an update may change. */
    private static final String[] UPDATABLE = {"login", "email", "first_name", "last_name", "phone", "address", "zip",
            "city", "country_name", "contact_email", "profile_access"};

    @Override
    public boolean handle(Call call) throws IOException {
        Map<String, String> path;
        if (call.match("GET", Call.API_HOST, "/native/api/v19/countries.json") != null) {
            call.json(Backend.list("countries"));
        } else if (call.api("POST", "/end_users/forgot_password.json") != null) {
            forgotPassword(call);
        } else if (call.api("GET", "/end_users/me.json") != null) {
            if (signedIn(call)) call.json(me());
        } else if (call.api("PUT", "/end_users/me/update.json") != null) {
            if (signedIn(call)) update(call);
        } else if (call.api("GET", "/end_users/locations.json") != null) {
            if (signedIn(call)) call.json(Backend.list("delivery_locations"));
        } else if (call.api("POST", "/end_users/locations.json") != null) {
            if (signedIn(call)) saveLocation(call, null);
        } else if ((path = call.api("PUT", "/end_users/locations/{id}.json")) != null) {
            if (signedIn(call)) saveLocation(call, location(Long.parseLong(path.get("id"))));
        } else if ((path = call.api("DELETE", "/end_users/locations/{id}.json")) != null) {
            if (signedIn(call)) removeLocation(call, location(Long.parseLong(path.get("id"))));
        } else {
            return false;
        }
        return true;
    }

    /**
     * The end user whose session token the request carries (query or header "api_session_token"), or null.
     */
    static JsonObject currentUser(Call call) {
        String token = call.query(TOKEN) != null ? call.query(TOKEN) : call.header(TOKEN);
        JsonObject user = Backend.data().getAsJsonObject("end_user");
        return token != null && user != null && token.equals(user.get(TOKEN).getAsString()) ? user : null;
    }

    /** True when the request carries the end user's token; else answers 401 as the API does. */
    private static boolean signedIn(Call call) throws IOException {
        if (currentUser(call) != null) return true;
        call.error(401, "Please sign in");
        return false;
    }

    private static void removeLocation(Call call, JsonObject location) throws IOException {
        if (location == null) {
            call.error(404, "Address not found");
        } else {
            Backend.list("delivery_locations").remove(location);
            call.json(location);
        }
    }

    /** The user as me.json shows it: without the token, with the number of delivery places. */
    private static JsonObject me() {
        JsonObject me = Backend.data().getAsJsonObject("end_user").deepCopy();
        me.remove(TOKEN);
        me.addProperty("locations_count", Backend.list("delivery_locations").size());
        return me;
    }

    private static void update(Call call) throws IOException {
        JsonElement body = call.json();
        if (!body.isJsonObject() || !body.getAsJsonObject().has("end_user")) {
            call.error(422, "end_user is required");
            return;
        }
        JsonObject changes = body.getAsJsonObject().getAsJsonObject("end_user");
        if (changes.has("profile_access") && !Arrays.asList("public", "followers_only", "private")
                .contains(changes.get("profile_access").getAsString())) {
            call.error(422, "Profile access is not valid");
            return;
        }
        JsonObject user = Backend.data().getAsJsonObject("end_user");
        for (String field : UPDATABLE) {
            if (changes.has(field)) user.add(field, changes.get(field));
        }
        call.json(me());
    }

    private static JsonObject location(long id) {
        for (JsonElement element : Backend.list("delivery_locations")) {
            if (element.getAsJsonObject().get("id").getAsLong() == id) return element.getAsJsonObject();
        }
        return null;
    }

    /** Creates (existing null) or changes a delivery place from the body's "location". */
    private static void saveLocation(Call call, JsonObject existing) throws IOException {
        JsonElement body = call.json();
        JsonObject sent = body.isJsonObject() && body.getAsJsonObject().has("location")
                ? body.getAsJsonObject().getAsJsonObject("location") : null;
        if (call.method().equals("PUT") && existing == null) {
            call.error(404, "Address not found");
        } else if (sent == null || !sent.has("address") || sent.get("address").isJsonNull()
                || sent.get("address").getAsString().trim().isEmpty()) {
            call.error(422, "Address can't be blank");
        } else {
            JsonObject location = existing;
            if (location == null) {
                JsonArray locations = Backend.list("delivery_locations");
                long id = 0;
                for (JsonElement element : locations) id = Math.max(id, element.getAsJsonObject().get("id").getAsLong());
                location = new JsonObject();
                location.addProperty("id", id + 1);
                locations.add(location);
            }
            for (String field : new String[]{"address", "lat", "lng"}) {
                if (sent.has(field)) location.add(field, sent.get(field));
            }
            call.json(location);
        }
    }

    /** A known address gets the instructions (kept in "password_resets"); an unknown one is refused. */
    private static void forgotPassword(Call call) throws IOException {
        JsonElement body = call.json();
        String email = body.isJsonObject() && body.getAsJsonObject().has("email")
                ? body.getAsJsonObject().get("email").getAsString() : "";
        JsonObject user = Backend.data().getAsJsonObject("end_user");
        if (user == null || !email.equalsIgnoreCase(user.get("email").getAsString())) {
            call.error(404, "No account uses the email " + email);
            return;
        }
        JsonObject reset = new JsonObject();
        reset.addProperty("email", email);
        Backend.list("password_resets").add(reset);
        call.bytes(200, "application/json", new byte[0]);
    }
}
