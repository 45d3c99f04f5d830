/*
 * Part of the backend stand-in (see Backend): the YouTube and Twitter gadgets. The YouTube Data API v3 on
 * www.googleapis.com (search, channels, playlistItems), answered from the data's "youtube_channels" (each
 * with its id, title, uploads playlist id and videos) and paged by pageToken; the builder's Twitter proxy
 * (/proxy/twitter, the user timeline path), answered from the data's "tweets".
 */
package com.lannoren.appmakerstorenative.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

final class MediaEndpoints implements Endpoint {

    private static final String YOUTUBE_HOST = "www.googleapis.com";
    private static final String USER_TIMELINE = "statuses/user_timeline.json";

    @Override
    public boolean handle(Call call) throws IOException {
        if (call.match("GET", Call.API_HOST, "/proxy/twitter") != null) {
            timeline(call);
        } else if (call.match("GET", YOUTUBE_HOST, "/youtube/v3/search") != null) {
            if (hasKey(call)) search(call);
        } else if (call.match("GET", YOUTUBE_HOST, "/youtube/v3/channels") != null) {
            if (hasKey(call)) channels(call);
        } else if (call.match("GET", YOUTUBE_HOST, "/youtube/v3/playlistItems") != null) {
            if (hasKey(call)) playlistItems(call);
        } else {
            return false;
        }
        return true;
    }

    // ---- Twitter ----

    /** The tweets whose author has the screen name asked (case-insensitive, as Twitter), newest first. */
    private static void timeline(Call call) throws IOException {
        String path = call.query("twitter_api[path]");
        String screenName = call.query("twitter_api[params][screen_name]");
        if (!USER_TIMELINE.equals(path)) {
            call.error(404, "No such Twitter API path: " + path);
            return;
        }
        if (screenName == null || screenName.isEmpty()) {
            call.error(400, "screen_name is missing");
            return;
        }
        List<JsonObject> tweets = new ArrayList<>();
        for (JsonElement element : Backend.list("tweets")) {
            JsonObject tweet = element.getAsJsonObject();
            if (tweet.getAsJsonObject("user").get("screen_name").getAsString().equalsIgnoreCase(screenName)) tweets.add(tweet);
        }
        // A user with no matching tweets gets 404 in this stub, whereas Twitter answers an
        // existing user who has no tweets with an empty array.
        if (tweets.isEmpty()) {
            call.error(404, "Sorry, that page does not exist.");
            return;
        }
        // Every matching tweet comes back at once, since count, since_id and max_id are not read,
        // unlike Twitter's user_timeline, which returns 20 by default.
        tweets.sort((a, b) -> Long.compare(b.get("id_str").getAsLong(), a.get("id_str").getAsLong()));
        JsonArray reply = new JsonArray();
        tweets.forEach(reply::add);
        call.json(reply);
    }

    // ---- YouTube Data API v3 ----

    private static boolean hasKey(Call call) throws IOException {
        // Any non-empty key passes in this stub, and a request without a key fails even when it
        // carries an OAuth token; the YouTube Data API checks the key itself and also accepts
        // OAuth in its place.
        String key = call.query("key");
        if (key == null || key.isEmpty()) {
            call.error(403, "The request is missing a valid API key.");
            return false;
        }
        return true;
    }

    /**
     * With channelId: that channel's videos; with q: the channels whose title holds q (case-insensitive),
     * then the videos whose title does. Each hit names its channel in snippet.channelId.
     */
    private static void search(Call call) throws IOException {
        String channelId = call.query("channelId");
        String q = call.query("q") == null ? null : call.query("q").toLowerCase(Locale.ROOT);
        JsonArray items = new JsonArray();
        List<JsonObject> videoHits = new ArrayList<>();
        for (JsonElement element : Backend.list("youtube_channels")) {
            JsonObject channel = element.getAsJsonObject();
            String id = channel.get("id").getAsString();
            if (channelId != null) {
                if (id.equals(channelId)) {
                    for (JsonElement video : channel.getAsJsonArray("videos")) videoHits.add(hit(channel, video.getAsJsonObject()));
                }
            } else if (q != null) {
                // Only titles are matched, as plain substrings, while YouTube search ranks by
                // relevance and also looks at other text such as descriptions.
                if (channel.get("title").getAsString().toLowerCase(Locale.ROOT).contains(q)) items.add(hit(channel, null));
                for (JsonElement video : channel.getAsJsonArray("videos")) {
                    if (video.getAsJsonObject().get("title").getAsString().toLowerCase(Locale.ROOT).contains(q)) {
                        videoHits.add(hit(channel, video.getAsJsonObject()));
                    }
                }
            }
        }
        videoHits.forEach(items::add);
        JsonObject reply = page(call, items, "youtube#searchListResponse");
        if (reply != null) call.json(reply);
    }

    private static JsonObject hit(JsonObject channel, JsonObject video) {
        JsonObject id = new JsonObject();
        id.addProperty("kind", video == null ? "youtube#channel" : "youtube#video");
        if (video == null) id.add("channelId", channel.get("id"));
        else id.add("videoId", video.get("id"));
        JsonObject snippet = new JsonObject();
        snippet.add("channelId", channel.get("id"));
        snippet.add("title", (video == null ? channel : video).get("title"));
        JsonObject hit = new JsonObject();
        hit.addProperty("kind", "youtube#searchResult");
        hit.add("id", id);
        hit.add("snippet", snippet);
        return hit;
    }

    /** The channels of the ids asked (comma-separated), with their uploads playlist. */
    private static void channels(Call call) throws IOException {
        JsonArray items = new JsonArray();
        String ids = call.query("id");
        for (String id : ids == null ? new String[0] : ids.split(",")) {
            JsonObject channel = channel("id", id);
            if (channel == null) continue;
            JsonObject related = new JsonObject();
            related.add("uploads", channel.get("uploads"));
            JsonObject details = new JsonObject();
            details.add("relatedPlaylists", related);
            JsonObject item = new JsonObject();
            item.addProperty("kind", "youtube#channel");
            item.add("id", channel.get("id"));
            item.add("contentDetails", details);
            items.add(item);
        }
        JsonObject reply = page(call, items, "youtube#channelListResponse");
        if (reply != null) call.json(reply);
    }

    /** The uploads of the channel whose uploads playlist is asked, newest first. */
    private static void playlistItems(Call call) throws IOException {
        JsonObject channel = channel("uploads", call.query("playlistId"));
        if (channel == null) {
            call.error(404, "The playlist identified with the request's playlistId parameter cannot be found.");
            return;
        }
        List<JsonObject> videos = new ArrayList<>();
        for (JsonElement video : channel.getAsJsonArray("videos")) videos.add(video.getAsJsonObject());
        videos.sort((a, b) -> b.get("published_at").getAsString().compareTo(a.get("published_at").getAsString()));
        JsonArray items = new JsonArray();
        for (JsonObject video : videos) {
            JsonObject resource = new JsonObject();
            resource.addProperty("kind", "youtube#video");
            resource.add("videoId", video.get("id"));
            JsonObject snippet = new JsonObject();
            snippet.add("publishedAt", video.get("published_at"));
            snippet.add("channelId", channel.get("id"));
            snippet.add("title", video.get("title"));
            snippet.add("playlistId", channel.get("uploads"));
            snippet.add("resourceId", resource);
            JsonObject details = new JsonObject();
            details.add("videoId", video.get("id"));
            JsonObject item = new JsonObject();
            item.addProperty("kind", "youtube#playlistItem");
            item.addProperty("id", channel.get("uploads").getAsString() + "." + video.get("id").getAsString());
            item.add("snippet", snippet);
            item.add("contentDetails", details);
            items.add(item);
        }
        JsonObject reply = page(call, items, "youtube#playlistItemListResponse");
        if (reply != null) call.json(reply);
    }

    private static JsonObject channel(String field, String value) {
        for (JsonElement element : Backend.list("youtube_channels")) {
            if (element.getAsJsonObject().get(field).getAsString().equals(value)) return element.getAsJsonObject();
        }
        return null;
    }

    /**
     * One page of items: maxResults (default 5, at most 50) from the offset the pageToken stands for,
     * with nextPageToken / prevPageToken and pageInfo. An unknown token answers 400 and gives null.
     */
    private static JsonObject page(Call call, JsonArray all, String kind) throws IOException {
        int size = call.query("maxResults") == null ? 5 : Math.min(50, Math.max(0, Integer.parseInt(call.query("maxResults"))));
        int offset = 0;
        String token = call.query("pageToken");
        if (token != null && !token.isEmpty()) {
            // Page tokens here are readable: "P" plus the item offset, so P10 follows two pages of
            // five. The YouTube API hands out opaque tokens instead.
            offset = token.matches("P\\d+") ? Integer.parseInt(token.substring(1)) : -1;
            if (offset < 0 || offset >= all.size()) {
                call.error(400, "The request specifies an invalid page token.");
                return null;
            }
        }
        JsonArray items = new JsonArray();
        for (int i = offset; i < Math.min(all.size(), offset + size); i++) items.add(all.get(i));
        JsonObject pageInfo = new JsonObject();
        pageInfo.addProperty("totalResults", all.size());
        pageInfo.addProperty("resultsPerPage", size);
        JsonObject reply = new JsonObject();
        reply.addProperty("kind", kind);
        if (offset + size < all.size()) reply.addProperty("nextPageToken", "P" + (offset + size));
        if (offset > 0) reply.addProperty("prevPageToken", "P" + Math.max(0, offset - size));
        reply.add("pageInfo", pageInfo);
        reply.add("items", items);
        return reply;
    }
}
