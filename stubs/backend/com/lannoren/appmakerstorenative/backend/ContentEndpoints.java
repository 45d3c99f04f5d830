/*
 * Part of the backend stand-in (see Backend): the content gadgets. The RSS documents at the feed URLs of
 * the news, podcasts and telegram items (each item's "feed"), an aparat channel's videos (the channel
 * item's "videos"), the email list (addresses kept in the data's "email_subscribers") and the app-wide
 * search over the gadgets' items.
 */
package com.lannoren.appmakerstorenative.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

final class ContentEndpoints implements Endpoint {

    private static final String[] FEED_GADGETS = {"news", "podcasts", "telegram"};
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[A-Za-z]{2,}");

    @Override
    public boolean handle(Call call) throws IOException {
        Map<String, String> path;
        if ((path = call.api("GET", "/gadgets/{gadget}/aparat/channel/{channel}.json")) != null) {
            channelVideos(call, Long.parseLong(path.get("gadget")), Long.parseLong(path.get("channel")));
        } else if ((path = call.api("POST", "/gadgets/{gadget}/email/datas.json")) != null) {
            subscribe(call, Long.parseLong(path.get("gadget")));
        } else if (call.api("GET", "/datas_search.json") != null) {
            search(call, call.query("q[text]"));
        } else if (call.method().equals("GET") && feed(call) != null) {
            call.bytes(200, "application/rss+xml; charset=utf-8", rss(feed(call)).getBytes(StandardCharsets.UTF_8));
        } else {
            return false;
        }
        return true;
    }

    private static void channelVideos(Call call, long gadgetId, long channelId) throws IOException {
        JsonObject gadget = Backend.gadget(gadgetId);
        if (gadget != null) {
            for (JsonElement item : gadget.getAsJsonArray("items")) {
                JsonObject channel = item.getAsJsonObject();
                if (channel.get("id").getAsLong() == channelId && channel.has("videos")) {
                    JsonObject reply = new JsonObject();
                    reply.add("items", channel.get("videos"));
                    call.json(reply);
                    return;
                }
            }
        }
        call.error(404, "Channel " + channelId + " not found");
    }

    private static void subscribe(Call call, long gadgetId) throws IOException {
        String email = call.form().get("email_data[email]");
        if (Backend.gadget(gadgetId) == null) {
            call.error(404, "Gadget " + gadgetId + " not found");
            return;
        }
        if (email == null || !EMAIL.matcher(email).matches()) {
            call.error(422, "Email is invalid");
            return;
        }
        JsonArray subscribers = Backend.list("email_subscribers");
        for (JsonElement subscriber : subscribers) {
            JsonObject s = subscriber.getAsJsonObject();
            if (s.get("gadget_id").getAsLong() == gadgetId && s.get("email").getAsString().equalsIgnoreCase(email)) {
                call.error(422, "Email has already been taken");
                return;
            }
        }
        JsonObject entry = new JsonObject();
        entry.addProperty("id", subscribers.size() + 1);
        entry.addProperty("gadget_id", gadgetId);
        entry.addProperty("email", email);
        subscribers.add(entry);
        call.json(entry);
    }

    /** Groups by gadget the items whose name, title, channel or description holds the query (case-insensitive). */
    private static void search(Call call, String query) throws IOException {
        JsonArray groups = new JsonArray();
        String needle = query == null ? "" : query.trim().toLowerCase(Locale.ROOT);
        if (needle.isEmpty()) {
            call.json(groups);
            return;
        }
        for (JsonElement element : call.data().getAsJsonArray("gadgets")) {
            JsonObject gadget = element.getAsJsonObject();
            JsonArray found = new JsonArray();
            for (JsonElement itemElement : gadget.getAsJsonArray("items")) {
                JsonObject item = itemElement.getAsJsonObject();
                String name = text(item, "name", "title", "channel");
                String description = text(item, "description", "text");
                if ((name + " " + description).toLowerCase(Locale.ROOT).contains(needle)) {
                    JsonObject data = new JsonObject();
                    data.add("id", item.get("id"));
                    data.addProperty("name", name);
                    data.addProperty("text", description);
                    data.addProperty("type", "item");
                    found.add(data);
                }
            }
            if (found.size() > 0) {
                JsonObject group = new JsonObject();
                group.add("title", gadget.get("title"));
                group.addProperty("widget_type", searchType(gadget.get("key").getAsString()));
                group.add("add_widget_id", gadget.get("id"));
                group.add("datas", found);
                groups.add(group);
            }
        }
        call.json(groups);
    }

    /** The search API names some gadget types its own way (the app maps them back). */
    private static String searchType(String key) {
        switch (key) {
            case "employees": return "employers";
            case "you_tube": return "youtube";
            case "events": return "guestlist";
            default: return key;
        }
    }

    private static String text(JsonObject item, String... names) {
        for (String name : names) {
            if (item.has(name) && item.get(name).isJsonPrimitive()) return item.get(name).getAsString();
        }
        return "";
    }

    /** The "feed" of the news, podcasts or telegram item whose url is the requested one, or null. */
    private static JsonObject feed(Call call) {
        for (String key : FEED_GADGETS) {
            for (JsonElement gadget : call.data().getAsJsonArray("gadgets")) {
                if (!key.equals(gadget.getAsJsonObject().get("key").getAsString())) continue;
                for (JsonElement itemElement : gadget.getAsJsonObject().getAsJsonArray("items")) {
                    JsonObject item = itemElement.getAsJsonObject();
                    if (item.has("feed") && item.has("url") && matches(item.get("url").getAsString(), call)) {
                        return item.getAsJsonObject("feed");
                    }
                }
            }
        }
        return null;
    }

    private static boolean matches(String url, Call call) {
        String rest = url.replaceFirst("^https?://", "");
        int slash = rest.indexOf('/');
        String host = slash < 0 ? rest : rest.substring(0, slash);
        String path = slash < 0 ? "/" : rest.substring(slash);
        return host.equalsIgnoreCase(call.host()) && path.equals(call.path());
    }

    private static String rss(JsonObject feed) {
        StringBuilder rss = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\"><channel>");
        rss.append("<title>").append(xml(feed.get("title").getAsString())).append("</title>");
        for (JsonElement element : feed.getAsJsonArray("items")) {
            JsonObject item = element.getAsJsonObject();
            rss.append("<item>");
            for (String name : new String[]{"title", "link", "pubDate", "description"}) {
                if (item.has(name)) rss.append('<').append(name).append('>').append(xml(item.get(name).getAsString()))
                        .append("</").append(name).append('>');
            }
            if (item.has("link")) rss.append("<guid>").append(xml(item.get("link").getAsString())).append("</guid>");
            if (item.has("image")) rss.append("<enclosure url=\"").append(xml(item.get("image").getAsString())).append("\" type=\"image/png\"/>");
            if (item.has("enclosure")) rss.append("<enclosure url=\"").append(xml(item.get("enclosure").getAsString())).append("\" type=\"audio/mpeg\"/>");
            rss.append("</item>");
        }
        return rss.append("</channel></rss>\n").toString();
    }

    private static String xml(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
