/*
 * Part of the backend stand-in (see Backend): the form editor, information and forecast gadgets. A sent
 * form is kept in the data's "form_results" ({id, gadget_id, fields}); an information gadget asked with
 * per_page lists one category's entries (or the search's items) a page at a time; the forecast gives
 * ten days from today at the data's "forecast_places" entry nearest the place asked, and Google
 * geocoding names those places.
 */
package com.lannoren.appmakerstorenative.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class FormsEndpoints implements Endpoint {

    private static final String[] TIMES = {"06:00", "12:00", "18:00"};
    private static final int[] TIME_OFFSETS = {-3, 0, -1};
    private static final String[] MOON_PHASES = {"moon_new", "moon_first_quarter", "moon_full", "moon_last_quarter"};

    @Override
    public boolean handle(Call call) throws IOException {
        Map<String, String> path;
        if ((path = call.api("POST", "/gadgets/{gadget}/form_editor/create_result.json")) != null) {
            sendForm(call, Long.parseLong(path.get("gadget")));
        } else if ((path = call.api("GET", "/gadgets/{gadget}.json")) != null && call.query("per_page") != null
                && isInformation(Backend.gadget(Long.parseLong(path.get("gadget"))))) {
            listInformation(call, Backend.gadget(Long.parseLong(path.get("gadget"))));
        } else if ((path = call.api("GET", "/gadgets/{gadget}/datas/{id}.json")) != null
                && isInformation(Backend.gadget(Long.parseLong(path.get("gadget"))))) {
            JsonObject item = item(Backend.gadget(Long.parseLong(path.get("gadget"))), Long.parseLong(path.get("id")));
            if (item == null) call.error(404, "Item " + path.get("id") + " not found");
            else call.json(item);
        } else if (call.match("GET", Call.API_HOST, "/native/api/v19/forecast/ten_days.json") != null) {
            forecast(call);
        } else if (call.match("GET", "maps.googleapis.com", "/maps/api/geocode/json") != null) {
            geocode(call);
        } else {
            return false;
        }
        return true;
    }

    // ---- form editor ----

    private static void sendForm(Call call, long gadgetId) throws IOException {
        JsonObject gadget = Backend.gadget(gadgetId);
        if (gadget == null || !"form_editor".equals(gadget.get("key").getAsString())) {
            call.error(404, "Form " + gadgetId + " not found");
            return;
        }
        Map<String, String> form = call.form();
        JsonArray results = Backend.list("form_results");
        JsonObject result = new JsonObject();
        result.addProperty("id", results.size() + 1);
        result.addProperty("gadget_id", gadgetId);
        JsonObject fields = new JsonObject();
        form.forEach(fields::addProperty);
        result.add("fields", fields);
        results.add(result);
        call.bytes(200, "application/json", new byte[0]);
    }

    // ---- information ----

    private static boolean isInformation(JsonObject gadget) {
        return gadget != null && "information".equals(gadget.get("key").getAsString());
    }

    private static JsonObject item(JsonObject gadget, long id) {
        for (JsonElement item : gadget.getAsJsonArray("items")) {
            if (item.getAsJsonObject().get("id").getAsLong() == id) return item.getAsJsonObject();
        }
        return null;
    }

    /** One page of a category's entries, or with search[text] of the items whose title holds it, by position or distance. */
    private static void listInformation(Call call, JsonObject gadget) throws IOException {
        String text = call.query("search[text]");
        long category = call.query("category_id") == null ? 0 : Long.parseLong(call.query("category_id"));
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement element : gadget.getAsJsonArray("items")) {
            JsonObject item = element.getAsJsonObject();
            boolean isCategory = "category".equals(item.get("type").getAsString());
            if (text != null && !text.isEmpty()) {
                if (!isCategory && item.get("title").getAsString().toLowerCase(Locale.ROOT).contains(text.toLowerCase(Locale.ROOT))) found.add(item);
            } else if (isCategory ? number(item, "parent_id") == category : number(item, "category_id") == category) {
                found.add(item);
            }
        }
        if (call.query("latitude") != null && call.query("longitude") != null) {
            double lat = Double.parseDouble(call.query("latitude"));
            double lng = Double.parseDouble(call.query("longitude"));
            found.sort(Comparator.comparingDouble(item -> item.has("latitude")
                    ? distance(lat, lng, item.get("latitude").getAsDouble(), item.get("longitude").getAsDouble()) : Double.MAX_VALUE));
        } else {
            found.sort(Comparator.comparingDouble(item -> number(item, "position")));
        }
        int perPage = Integer.parseInt(call.query("per_page"));
        int page = call.query("page") == null ? 1 : Integer.parseInt(call.query("page"));
        JsonArray items = new JsonArray();
        for (int i = (page - 1) * perPage; i < Math.min(found.size(), page * perPage); i++) items.add(found.get(i));
        JsonObject reply = gadget.deepCopy();
        reply.add("items", items);
        call.json(reply);
    }

    private static double number(JsonObject object, String name) {
        return object.has(name) ? object.get(name).getAsDouble() : 0;
    }

    // ---- forecast ----

    private static JsonObject nearestPlace(double lat, double lng) {
        JsonObject nearest = null;
        for (JsonElement element : Backend.list("forecast_places")) {
            JsonObject place = element.getAsJsonObject();
            if (nearest == null || distance(lat, lng, number(place, "latitude"), number(place, "longitude"))
                    < distance(lat, lng, number(nearest, "latitude"), number(nearest, "longitude"))) nearest = place;
        }
        return nearest;
    }

    private static void forecast(Call call) throws IOException {
        JsonObject place;
        try {
            place = nearestPlace(Double.parseDouble(call.query("latitude")), Double.parseDouble(call.query("longitude")));
        } catch (NullPointerException | NumberFormatException e) {
            call.error(422, "Latitude and longitude are required");
            return;
        }
        Locale locale = call.query("locale") == null ? Locale.ENGLISH : new Locale(call.query("locale"));
        JsonArray temperatures = place.getAsJsonArray("temperatures");
        JsonArray week = new JsonArray();
        LocalDate today = LocalDate.now();
        for (int i = 0; i < temperatures.size(); i++) {
            LocalDate date = today.plusDays(i);
            JsonObject day = new JsonObject();
            day.addProperty("day_name", date.getDayOfWeek().getDisplayName(TextStyle.FULL, locale));
            day.addProperty("date", date.format(DateTimeFormatter.ofPattern("d MMMM", locale)));
            JsonObject sunrise = new JsonObject();
            sunrise.add("sun", riseSet(place.get("sunrise"), place.get("sunset")));
            sunrise.add("moon", riseSet(place.get("moonrise"), place.get("moonset")));
            day.add("sunrise", sunrise);
            // the moon's age in days since a known new moon (6 January 2000), a quarter of its cycle a phase
            double age = ChronoUnit.DAYS.between(LocalDate.of(2000, 1, 6), date) % 29.53;
            day.addProperty("moon_phase", MOON_PHASES[(int) (age / 29.53 * 4 + 0.5) % 4]);
            JsonArray details = new JsonArray();
            for (int t = 0; t < TIMES.length; t++) {
                JsonObject detail = new JsonObject();
                detail.addProperty("time", TIMES[t]);
                JsonObject symbol = new JsonObject();
                symbol.add("number", place.getAsJsonArray("symbols").get(i));
                detail.add("symbol", symbol);
                detail.addProperty("temperature", String.valueOf(temperatures.get(i).getAsInt() + TIME_OFFSETS[t]));
                detail.addProperty("pressure", place.get("pressure").getAsString());
                JsonObject wind = new JsonObject();
                wind.add("direction", place.get("wind"));
                wind.addProperty("speed_mps", place.get("wind_speed").getAsString());
                detail.add("wind", wind);
                details.add(detail);
            }
            day.add("details", details);
            if (place.has("tides")) day.add("tides", tides(place.getAsJsonObject("tides"), date, i));
            week.add(day);
        }
        JsonObject reply = new JsonObject();
        reply.add("week", week);
        call.json(reply);
    }

    private static JsonObject riseSet(JsonElement rise, JsonElement set) {
        JsonObject riseSet = new JsonObject();
        if (rise != null) riseSet.add("rise", rise);
        if (set != null) riseSet.add("set", set);
        return riseSet;
    }

    /** The day's high and low tide: the place's times, 50 minutes later each day. */
    private static JsonArray tides(JsonObject tides, LocalDate date, int dayIndex) {
        JsonArray list = new JsonArray();
        for (String type : new String[]{"high", "low"}) {
            JsonObject tide = new JsonObject();
            LocalTime time = LocalTime.parse(tides.get(type).getAsString()).plusMinutes(50L * dayIndex);
            tide.addProperty("datetime", date + " " + time);
            tide.addProperty("type", type);
            tide.addProperty("title", "high".equals(type) ? "High tide" : "Low tide");
            tide.addProperty("height", "high".equals(type) ? tides.get("height").getAsString() : "0.2");
            list.add(tide);
        }
        return list;
    }

    /** Google geocoding: the nearest place to "latlng", or the places whose city or area starts with "address". */
    private static void geocode(Call call) throws IOException {
        // Unlike Google's Geocoding API, which needs an API key and answers REQUEST_DENIED without
        // one, this stub checks no key. It also looks only through the data's "forecast_places". A
        // "latlng" query returns exactly one result, the nearest of those places, where Google can
        // return several addresses. An "address" query matches only when the text is the start of
        // a place's city or area name, and it never geocodes a street address or a full address.
        JsonArray results = new JsonArray();
        if (call.query("latlng") != null) {
            String[] latLng = call.query("latlng").split(",");
            results.add(geocodeResult(nearestPlace(Double.parseDouble(latLng[0]), Double.parseDouble(latLng[1]))));
        } else if (call.query("address") != null) {
            String name = call.query("address").trim().toLowerCase(Locale.ROOT);
            for (JsonElement element : Backend.list("forecast_places")) {
                JsonObject place = element.getAsJsonObject();
                if (place.get("city").getAsString().toLowerCase(Locale.ROOT).startsWith(name)
                        || place.get("area").getAsString().toLowerCase(Locale.ROOT).startsWith(name)) results.add(geocodeResult(place));
            }
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("status", results.size() > 0 ? "OK" : "ZERO_RESULTS");
        reply.add("results", results);
        call.json(reply);
    }

    private static JsonObject geocodeResult(JsonObject place) {
        JsonArray components = new JsonArray();
        String[][] parts = {{"city", "locality"}, {"area", "administrative_area_level_1"}, {"country", "country"}};
        for (String[] part : parts) {
            JsonObject component = new JsonObject();
            component.add("long_name", place.get(part[0]));
            JsonArray types = new JsonArray();
            types.add(part[1]);
            types.add("political");
            component.add("types", types);
            components.add(component);
        }
        JsonObject location = new JsonObject();
        location.add("lat", place.get("latitude"));
        location.add("lng", place.get("longitude"));
        JsonObject geometry = new JsonObject();
        geometry.add("location", location);
        // Each result here carries only address_components, formatted_address and
        // geometry.location. Google's results also carry place_id, geometry.location_type,
        // geometry.viewport and more.
        JsonObject result = new JsonObject();
        result.add("address_components", components);
        result.addProperty("formatted_address", place.get("city").getAsString() + ", " + place.get("country").getAsString());
        result.add("geometry", geometry);
        return result;
    }

    /** Great-circle distance in metres. */
    private static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
