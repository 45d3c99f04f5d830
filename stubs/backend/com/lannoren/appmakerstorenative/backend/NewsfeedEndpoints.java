/*
 * Part of the backend stand-in (see Backend): the newsfeed (dogpal) gadget and the YouTube uploads its posts
 * use. Members are the data's "dog_pal_members" (the signed-in end user is the member with the same id), follows
 * "dog_pal_follows" ({id, dog_pal_followed_by_id: who follows, dog_pal_follower_id: who is followed}), posts
 * "dog_pal_posts" ({id, gadget_id, dog_pal_users_id, created_at_unix, description, image, youtube_video_id,
 * is_allowed_comments, likes, comments}). On www.googleapis.com the signed-in YouTube account (any request with
 * a Bearer token) is the data's "youtube_account": resumable video uploads add to its "videos", and a search
 * with forMine=true lists them.
 */
package com.lannoren.appmakerstorenative.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;
import java.util.zip.GZIPInputStream;

final class NewsfeedEndpoints implements Endpoint {

    private static final String YOUTUBE_HOST = "www.googleapis.com";
    /** Resumable uploads begun and not finished: the video's metadata by upload id. */
    private static final Map<String, JsonObject> uploads = new HashMap<>();
    private static int uploadCount;

    @Override
    public boolean handle(Call call) throws IOException {
        if (call.host().equals(YOUTUBE_HOST)) return youtube(call);
        Map<String, String> path;
        if ((path = call.api("GET", "/gadgets/{gadget}/dog_pal/{list}")) != null && !path.get("list").equals("is_following")) {
            list(call, Long.parseLong(path.get("gadget")), path.get("list"));
        } else if (call.api("GET", "/gadgets/{gadget}/dog_pal/is_following") != null) {
            call.json(new JsonPrimitive(follow(number(call.query("followed_by_id")), number(call.query("follower_id"))) != null));
        } else if ((path = call.api("POST", "/gadgets/{gadget}/dog_pal/toggle_like")) != null) {
            JsonObject user = signedIn(call);
            JsonObject post = user == null ? null : post(call, path);
            if (post != null) {
                JsonArray likes = post.getAsJsonArray("likes");
                JsonElement own = find(likes, like -> like.get("dog_pal_users_id").getAsLong() == id(user));
                if (own != null) {
                    likes.remove(own);
                } else {
                    JsonObject like = new JsonObject();
                    like.add("dog_pal_users_id", user.get("id"));
                    likes.add(like);
                }
                JsonObject reply = new JsonObject();
                reply.add("dog_pal_post", shown(post));
                call.json(reply);
            }
        } else if ((path = call.api("POST", "/gadgets/{gadget}/dog_pal/create_comment")) != null) {
            comment(call, path);
        } else if (call.api("POST", "/gadgets/{gadget}/dog_pal/toggle_follow") != null) {
            toggleFollow(call);
        } else if ((path = call.api("POST", "/gadgets/{gadget}/dog_pal/create_post")) != null) {
            JsonObject user = signedIn(call);
            if (user != null) savePost(call, user, null, Long.parseLong(path.get("gadget")));
        } else if ((path = call.api("PUT", "/gadgets/{gadget}/dog_pal/update_post")) != null) {
            JsonObject user = signedIn(call);
            JsonObject post = user == null ? null : ownPost(call, user, path);
            if (post != null) savePost(call, user, post, post.get("gadget_id").getAsLong());
        } else if ((path = call.api("DELETE", "/gadgets/{gadget}/dog_pal/remove_post")) != null) {
            JsonObject user = signedIn(call);
            JsonObject post = user == null ? null : ownPost(call, user, path);
            if (post != null) {
                Backend.list("dog_pal_posts").remove(post);
                call.json(shown(post));
            }
        } else {
            return false;
        }
        return true;
    }

    /** The paged lists: posts (all, the user's own, of followed members) and members (all, followed, searched). */
    private static void list(Call call, long gadgetId, String name) throws IOException {
        JsonObject user = AccountEndpoints.currentUser(call);
        boolean own = name.equals("current_user_posts") || name.equals("followers_posts")
                || name.equals("current_user_followers") || name.equals("search_followers");
        if (own && signedIn(call) == null) return;
        long me = user == null ? 0 : id(user);
        List<JsonObject> found = new ArrayList<>();
        if (name.endsWith("_posts")) {
            for (JsonElement element : Backend.list("dog_pal_posts")) {
                JsonObject post = element.getAsJsonObject();
                long author = post.get("dog_pal_users_id").getAsLong();
                if (post.get("gadget_id").getAsLong() == gadgetId && (name.equals("all_posts")
                        || (name.equals("current_user_posts") && author == me)
                        || (name.equals("followers_posts") && follow(me, author) != null))) {
                    found.add(post);
                }
            }
            found.sort(Comparator.comparingLong((JsonObject post) -> post.get("created_at_unix").getAsLong()).reversed());
        } else if (name.equals("all_members") || name.equals("search_users") || name.equals("current_user_followers")
                || name.equals("search_followers")) {
            String query = call.query("name") == null ? "" : call.query("name").toLowerCase(Locale.ROOT);
            for (JsonElement element : Backend.list("dog_pal_members")) {
                JsonObject member = element.getAsJsonObject();
                String fullName = (text(member, "first_name") + " " + text(member, "last_name") + " " + text(member, "login"))
                        .toLowerCase(Locale.ROOT);
                if (id(member) != me && fullName.contains(query)
                        && (!name.endsWith("followers") || follow(me, id(member)) != null)) {
                    found.add(member);
                }
            }
        } else {
            call.error(404, "Not found");
            return;
        }
        int perPage = Math.max(1, (int) number(call.query("per_page") == null ? "10" : call.query("per_page")));
        int page = Math.max(1, (int) number(call.query("page") == null ? "1" : call.query("page")));
        JsonArray reply = new JsonArray();
        for (int i = (page - 1) * perPage; i < Math.min(found.size(), page * perPage); i++) {
            reply.add(name.endsWith("_posts") ? shown(found.get(i)) : shownMember(found.get(i), me));
        }
        call.json(reply);
    }

    private static void comment(Call call, Map<String, String> path) throws IOException {
        JsonObject user = signedIn(call);
        JsonObject post = user == null ? null : post(call, path);
        if (post == null) return;
        JsonObject body = call.json().getAsJsonObject();
        String text = body.has("description") && !body.get("description").isJsonNull() ? body.get("description").getAsString() : "";
        if (!post.get("is_allowed_comments").getAsBoolean()) {
            call.error(403, "Comments are closed for this post");
        } else if (text.trim().isEmpty()) {
            call.error(422, "Description can't be blank");
        } else {
            long id = 0;
            for (JsonElement element : Backend.list("dog_pal_posts")) {
                for (JsonElement comment : element.getAsJsonObject().getAsJsonArray("comments")) {
                    id = Math.max(id, comment.getAsJsonObject().get("id").getAsLong());
                }
            }
            JsonObject comment = new JsonObject();
            comment.addProperty("id", id + 1);
            comment.add("dog_pal_users_id", user.get("id"));
            comment.addProperty("created_at_unix", System.currentTimeMillis() / 1000);
            comment.addProperty("description", text);
            post.getAsJsonArray("comments").add(comment);
            call.json(shownComment(comment));
        }
    }

    /** Follows or unfollows for the signed-in user, who must be the one following. */
    private static void toggleFollow(Call call) throws IOException {
        JsonObject user = signedIn(call);
        if (user == null) return;
        JsonElement body = call.json();
        JsonObject sent = body.isJsonObject() && body.getAsJsonObject().has("dog_pal_follower")
                ? body.getAsJsonObject().getAsJsonObject("dog_pal_follower") : null;
        if (sent == null || !sent.has("dog_pal_follower_id") || member(sent.get("dog_pal_follower_id").getAsLong()) == null) {
            call.error(404, "Member not found");
        } else if (!sent.has("dog_pal_followed_by_id") || sent.get("dog_pal_followed_by_id").getAsLong() != id(user)) {
            call.error(403, "You can only follow for yourself");
        } else {
            long followed = sent.get("dog_pal_follower_id").getAsLong();
            JsonArray follows = Backend.list("dog_pal_follows");
            JsonObject follow = follow(id(user), followed);
            if (follow != null) {
                follows.remove(follow);
            } else {
                long id = 0;
                for (JsonElement element : follows) id = Math.max(id, element.getAsJsonObject().get("id").getAsLong());
                follow = new JsonObject();
                follow.addProperty("id", id + 1);
                follow.add("dog_pal_followed_by_id", user.get("id"));
                follow.addProperty("dog_pal_follower_id", followed);
                follows.add(follow);
            }
            JsonObject reply = follow.deepCopy();
            reply.addProperty("is_following", follow(id(user), followed) != null);
            call.json(reply);
        }
    }

    /** Creates (post null) or changes a post; a picture replaces the video and a video the picture. */
    private static void savePost(Call call, JsonObject user, JsonObject post, long gadgetId) throws IOException {
        JsonObject body = call.json().getAsJsonObject();
        String description = body.has("description") && !body.get("description").isJsonNull() ? body.get("description").getAsString().trim() : "";
        boolean hasImage = body.has("image_base64") || (post != null && post.has("image") && !post.get("image").isJsonNull());
        boolean hasVideo = body.has("youtube_video_id") && !body.get("youtube_video_id").isJsonNull();
        if (description.isEmpty() && !hasImage && !hasVideo) {
            call.error(422, "A post needs a text, a picture or a video");
            return;
        }
        if (post == null) {
            JsonArray posts = Backend.list("dog_pal_posts");
            long id = 0;
            for (JsonElement element : posts) id = Math.max(id, element.getAsJsonObject().get("id").getAsLong());
            post = new JsonObject();
            post.addProperty("id", id + 1);
            post.addProperty("gadget_id", gadgetId);
            post.add("dog_pal_users_id", user.get("id"));
            post.addProperty("created_at_unix", System.currentTimeMillis() / 1000);
            post.add("likes", new JsonArray());
            post.add("comments", new JsonArray());
            posts.add(post);
        }
        post.addProperty("description", description);
        post.addProperty("is_allowed_comments", !body.has("is_allowed_comments") || body.get("is_allowed_comments").getAsBoolean());
        if (body.has("image_base64")) {
            post.addProperty("image", "https://media.example/dog_pal/posts/" + post.get("id").getAsLong() + "-"
                    + Integer.toHexString(body.get("image_base64").getAsString().hashCode()) + ".jpg");
            post.remove("youtube_video_id");
        } else if (hasVideo) {
            post.add("youtube_video_id", body.get("youtube_video_id"));
            post.remove("image");
        }
        call.json(shown(post));
    }

    /** YouTube Data API v3: the resumable upload of a video and the search of the account's own videos. */
    private boolean youtube(Call call) throws IOException {
        boolean upload = call.path().equals("/upload/youtube/v3/videos");
        boolean search = call.method().equals("GET") && call.path().equals("/youtube/v3/search") && "true".equals(call.query("forMine"));
        if (!upload && !search) return false;
        String authorization = call.header("Authorization");
        // Any Bearer value counts as signed in here, while the YouTube API answers 401 to a token
        // it cannot verify.
        if (authorization == null || !authorization.startsWith("Bearer ")) {
            call.error(401, "Login Required");
            return true;
        }
        JsonObject account = Backend.data().getAsJsonObject("youtube_account");
        if (search) {
            JsonArray items = new JsonArray();
            JsonArray videos = account.getAsJsonArray("videos");
            int max = call.query("maxResults") == null ? 5 : (int) number(call.query("maxResults"));
            // This returns the newest videos, up to maxResults, with no nextPageToken, so older
            // videos cannot be paged to, unlike the API's search, which pages with tokens.
            for (int i = videos.size() - 1; i >= 0 && items.size() < max; i--) {
                JsonObject video = videos.get(i).getAsJsonObject();
                JsonObject id = new JsonObject();
                id.addProperty("kind", "youtube#video");
                id.add("videoId", video.get("id"));
                JsonObject item = new JsonObject();
                item.addProperty("kind", "youtube#searchResult");
                item.add("id", id);
                item.add("snippet", video.get("snippet"));
                items.add(item);
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("kind", "youtube#searchListResponse");
            reply.add("items", items);
            call.json(reply);
        } else if (call.method().equals("POST") && "resumable".equals(call.query("uploadType"))) {
            String uploadId = "upload-" + (++uploadCount);
            uploads.put(uploadId, metadata(call));
            call.responseHeader("Location", "https://" + YOUTUBE_HOST + "/upload/youtube/v3/videos?uploadType=resumable&upload_id=" + uploadId)
                    .bytes(200, "application/json", new byte[0]);
        } else if (call.method().equals("PUT") && uploads.containsKey(call.query("upload_id"))) {
            // "bytes first-last/total" ("*" while the total is unknown); the upload ends with the chunk that reaches the total.
            String range = call.header("Content-Range") == null ? "" : call.header("Content-Range");
            String total = range.substring(range.indexOf('/') + 1);
            String last = range.contains("-") ? range.substring(range.indexOf('-') + 1, range.indexOf('/')) : "-1";
            // The chunk bytes are never read or kept, because only the Content-Range header
            // decides whether the upload is done. The Range answer echoes the client's claimed
            // last byte, whereas YouTube reports the bytes it actually stored.
            if (total.equals("*") || number(last) + 1 < number(total)) {
                call.responseHeader("Range", "bytes=0-" + last).bytes(308, "text/plain", new byte[0]);
                return true;
            }
            JsonObject video = uploads.remove(call.query("upload_id"));
            JsonArray videos = account.getAsJsonArray("videos");
            video.addProperty("kind", "youtube#video");
            // Ids are sequential, so the third video gets dogpalVid03, not the random 11-character
            // id YouTube gives.
            video.addProperty("id", String.format(Locale.ROOT, "dogpalVid%02d", videos.size() + 1));
            if (!video.has("snippet")) video.add("snippet", new JsonObject());
            video.getAsJsonObject("snippet").add("channelId", account.get("channel_id"));
            video.getAsJsonObject("snippet").addProperty("publishedAt", java.time.Instant.now().toString());
            videos.add(video);
            call.json(video);
        } else {
            call.error(400, "Invalid upload request");
        }
        return true;
    }

    /** The video's metadata sent to begin an upload (the client gzips it). */
    private static JsonObject metadata(Call call) throws IOException {
        byte[] body = call.bodyBytes();
        if ("gzip".equals(call.header("Content-Encoding"))) {
            try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(body))) {
                body = in.readAllBytes();
            }
        }
        JsonElement metadata = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
        return metadata.isJsonObject() ? metadata.getAsJsonObject() : new JsonObject();
    }

    /** The post as the API shows it: with its author's name and picture, comments with their authors' names. */
    private static JsonObject shown(JsonObject post) {
        JsonObject shown = post.deepCopy();
        shown.remove("gadget_id");
        JsonObject author = member(post.get("dog_pal_users_id").getAsLong());
        shown.addProperty("user_name", author == null ? null : (text(author, "first_name") + " " + text(author, "last_name")).trim());
        if (author != null && author.has("avatar")) shown.add("avatar", author.get("avatar"));
        JsonArray comments = new JsonArray();
        for (JsonElement comment : post.getAsJsonArray("comments")) comments.add(shownComment(comment.getAsJsonObject()));
        shown.add("comments", comments);
        return shown;
    }

    private static JsonObject shownComment(JsonObject comment) {
        JsonObject shown = comment.deepCopy();
        JsonObject author = member(comment.get("dog_pal_users_id").getAsLong());
        if (author != null) shown.addProperty("user_name", (text(author, "first_name") + " " + text(author, "last_name")).trim());
        return shown;
    }

    private static JsonObject shownMember(JsonObject member, long me) {
        JsonObject shown = member.deepCopy();
        shown.addProperty("is_followed_by_current_user", follow(me, id(member)) != null);
        return shown;
    }

    /** The follow of followedById following followerId, or null. */
    private static JsonObject follow(long followedById, long followerId) {
        JsonElement follow = find(Backend.list("dog_pal_follows"), f -> f.get("dog_pal_followed_by_id").getAsLong() == followedById
                && f.get("dog_pal_follower_id").getAsLong() == followerId);
        return follow == null ? null : follow.getAsJsonObject();
    }

    private static JsonObject member(long id) {
        JsonElement member = find(Backend.list("dog_pal_members"), m -> id(m) == id);
        return member == null ? null : member.getAsJsonObject();
    }

    /** The post the request names (body's or query's "post_id") in the path's gadget; else answers 404. */
    private static JsonObject post(Call call, Map<String, String> path) throws IOException {
        JsonElement body = call.method().equals("DELETE") ? null : call.json();
        String postId = body != null && body.isJsonObject() && body.getAsJsonObject().has("post_id")
                ? body.getAsJsonObject().get("post_id").getAsString() : call.query("post_id");
        JsonElement post = find(Backend.list("dog_pal_posts"), p -> p.get("id").getAsString().equals(postId)
                && p.get("gadget_id").getAsString().equals(path.get("gadget")));
        if (post == null) call.error(404, "Post not found");
        return post == null ? null : post.getAsJsonObject();
    }

    /** As post(), for a post of the signed-in user only (else 403). */
    private static JsonObject ownPost(Call call, JsonObject user, Map<String, String> path) throws IOException {
        JsonObject post = post(call, path);
        if (post != null && post.get("dog_pal_users_id").getAsLong() != id(user)) {
            call.error(403, "You can only change your own posts");
            return null;
        }
        return post;
    }

    /** The signed-in end user, or null after answering 401 as the API does. */
    private static JsonObject signedIn(Call call) throws IOException {
        JsonObject user = AccountEndpoints.currentUser(call);
        if (user == null) call.error(401, "Please sign in");
        return user;
    }

    private static JsonElement find(JsonArray array, Predicate<JsonObject> test) {
        for (JsonElement element : array) {
            if (test.test(element.getAsJsonObject())) return element;
        }
        return null;
    }

    private static long id(JsonObject object) {
        return object.get("id").getAsLong();
    }

    private static String text(JsonObject object, String field) {
        return object.has(field) && !object.get(field).isJsonNull() ? object.get(field).getAsString() : "";
    }

    private static long number(String value) {
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
