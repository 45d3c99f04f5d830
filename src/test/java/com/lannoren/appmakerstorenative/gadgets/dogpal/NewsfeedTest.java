/*
 * Exercises the dog-owner newsfeed gadget against the test backend. openNewsfeed stores the
 * backend's end user in the user Realm as a signed-in session, opens the newsfeed from the home
 * gadget list and waits until the feed has rows. Tests then act through the feed, members and
 * followings tabs, the comments screen and the post editor, and check both what the rows show and
 * what the backend stored or last received. Robolectric only records started intents, so each
 * screen is built from the recorded intent and its result is handed back with receiveResult.
 * crashesOffline collects RxJava's global errors while the network is down, so a test can show
 * that a failed request reaches nothing fatal.
 */
package com.lannoren.appmakerstorenative.gadgets.dogpal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.SearchView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lannoren.appmakerstorenative.AppTest;
import com.lannoren.appmakerstorenative.MainActivity;
import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.backend.Backend;
import com.lannoren.appmakerstorenative.data.realm.Country;
import com.lannoren.appmakerstorenative.data.user_realm.RealmUser;
import com.lannoren.appmakerstorenative.data.user_realm.UserToken;
import com.lannoren.appmakerstorenative.managers.RealmUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import io.reactivex.plugins.RxJavaPlugins;
import io.realm.Realm;

/**
 * A 2000dp-tall screen lets RecyclerView lay out every row at once, and the child counts below
 * rely on that.
 */
@Config(qualifiers = "h2000dp")
public class NewsfeedTest extends AppTest {

    @Test
    public void feedShowsPostsWithTheirLastCommentsAndALikeChangesTheCount() throws IOException {
        Activity activity = openNewsfeed();
        RecyclerView feed = activity.findViewById(R.id.rvFeed);
        assertEquals(4, feed.getChildCount()); // newest first
        // The newest post, in row 0, belongs to the signed-in sample user.
        assertTrue(texts(feed.getChildAt(0)).contains("Anna Berg"));
        // row matches on any text of a row that contains the given string, so a fragment of a
        // post's description is enough.
        View bob = row(feed, "Morning walk by the harbour with Rex.");
        // Comment times are formatted in the device's default locale, so the expected text is
        // built the same way from the same millisecond timestamps.
        SimpleDateFormat commentDate = new SimpleDateFormat("HH:mm, dd MMMM yyyy", Locale.getDefault());
        // tvComments lists the last comments oldest first, one per line, each as name (time):
        // text.
        assertEquals("David Olsen (" + commentDate.format(new Date(1700005000000L)) + "): We walk there too.\n"
                        + "Eva Lund (" + commentDate.format(new Date(1700006000000L)) + "): See you on Sunday.",
                text(bob, R.id.tvComments));
        View clara = row(feed, "Clara Meyer");
        assertEquals(View.GONE, clara.findViewById(R.id.btnComment).getVisibility()); // comments are closed
        // The embedded video view shows the video id once it has loaded.
        waitFor("the video", () -> texts(clara.findViewById(R.id.youtubeVideoView)).contains("dpTraining1"));

        // The like count changes from 1 to 2 on the row right away, before the backend answers.
        bob.findViewById(R.id.chbLike).performClick();
        assertEquals("2", text(bob, R.id.chbLike));
        // likes(1) keeps only the digits of post 1's likes, which then include the user's id 1.
        waitFor("the like", () -> likes(1).contains("1"));
        bob.findViewById(R.id.chbLike).performClick();
        assertEquals("1", text(bob, R.id.chbLike));
        waitFor("the unlike", () -> !likes(1).contains("1"));
        // Tapping like while offline must not push any error to RxJava's global handler.
        assertEquals(List.of(), crashesOffline(() -> bob.findViewById(R.id.chbLike).performClick()));
    }

    @Test
    public void aCommentIsAddedAndShownInTheFeedButAnEmptyOneIsRefused() {
        Activity activity = openNewsfeed();
        RecyclerView feed = activity.findViewById(R.id.rvFeed);
        row(feed, "Our puppy Molly").findViewById(R.id.btnComment).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        // The comments screen is built from the recorded intent, so that it runs at all.
        Activity comments = Robolectric.buildActivity(activityClass(started), started).setup().get();

        EditText field = comments.findViewById(R.id.etComment);
        // Sending with an empty field sets an error on the field and sends nothing to the backend.
        comments.findViewById(R.id.btnSendComment).performClick();
        assertNotNull(field.getError());
        assertNull(Backend.lastReceived("POST", "create_comment"));

        field.setText("Welcome, Molly!");
        comments.findViewById(R.id.btnSendComment).performClick();
        RecyclerView list = comments.findViewById(R.id.rvComments);
        waitFor("the comment", () -> list.getChildCount() == 1);
        assertTrue(texts(list).containsAll(List.of("Anna Berg", "Welcome, Molly!")));
        // Once a comment is added, the comments screen sets RESULT_OK, which tells the feed to
        // refresh that post.
        assertEquals(Activity.RESULT_OK, shadowOf(comments).getResultCode());

        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, shadowOf(comments).getResultIntent());
        // The time in the comment varies, so only the author and the text are matched exactly.
        waitFor("the comment in the feed", () -> text(row(feed, "Our puppy Molly"), R.id.tvComments).matches("Anna Berg \\(.*\\): Welcome, Molly!"));
    }

    @Test
    public void aFollowedMemberIsListedAmongFollowingsAndSearchFilters() throws IOException {
        Activity activity = openNewsfeed();
        // Tabs at positions 2 and 3 both show the rvFollowing list.
        RecyclerView members = showTab(activity, 2);
        waitFor("the members", () -> members.getChildCount() == 4); // everyone but the user
        // The sample user already follows this member, so the row offers Unfollow.
        assertEquals("Unfollow", text(row(members, "Bob Hansen"), R.id.btnFollow));

        ((SearchView) activity.findViewById(R.id.searchView)).setQuery("cla", false);
        waitFor("the search", () -> members.getChildCount() == 1);
        View clara = row(members, "Clara Meyer");
        assertEquals("Follow", text(clara, R.id.btnFollow));
        clara.findViewById(R.id.btnFollow).performClick();
        // The label flips at once, before the backend confirms the follow.
        assertEquals("Unfollow", text(clara, R.id.btnFollow));
        waitFor("the follow", () -> Backend.lastReceived("POST", "toggle_follow") != null);

        RecyclerView followings = showTab(activity, 3);
        // Two followings: the member followed before plus the one just followed.
        waitFor("the followings", () -> followings.getChildCount() == 2);
        assertTrue(texts(followings).containsAll(List.of("Bob Hansen", "Clara Meyer")));
        // Unfollowing while offline must not crash through RxJava's global handler.
        assertEquals(List.of(), crashesOffline(() -> row(followings, "Clara Meyer").findViewById(R.id.btnFollow).performClick()));
    }

    @Test
    public void memberDetailsShowContactsOnlyAsTheProfileAllowsAndFollowFromThereUpdatesTheList() {
        // The countries are stored first so that a member's location shows a country name, such as
        // Germany for id 2.
        try (Realm realm = Realm.getDefaultInstance()) {
            realm.executeTransaction(r -> {
                for (String[] country : new String[][]{{"1", "Denmark"}, {"2", "Germany"}}) {
                    Country item = new Country(Long.parseLong(country[0]));
                    item.setName(country[1]);
                    r.copyToRealmOrUpdate(item);
                }
            });
        }
        Activity activity = openNewsfeed();
        RecyclerView members = showTab(activity, 2);
        waitFor("the members", () -> members.getChildCount() == 4);

        List<String> clara = details(members, "Clara Meyer"); // private
        assertTrue(clara.containsAll(List.of("Clara Meyer", "Germany, Berlin", activity.getString(R.string.newsfeed_profile_hidden))));
        assertFalse(String.join(" ", clara).contains("clara@example.com"));
        // A public profile shows its user name, email and phone joined by newlines.
        assertTrue(details(members, "Bob Hansen").contains("bob\nbob.dogs@example.com\n+4587654321")); // public

        List<String> david = details(members, "David Olsen"); // followers only, not followed by the user
        assertTrue(david.contains(activity.getString(R.string.newsfeed_profile_hidden)));
        // The follow check asks whether user 1, the signed-in user, follows this member.
        assertEquals("1", Backend.lastReceived("GET", "is_following").query("followed_by_id"));
        // Following from the details dialog must also update that member's row in the list behind
        // it.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnFollow).performClick();
        waitFor("the list row", () -> text(row(members, "David Olsen"), R.id.btnFollow).equals("Unfollow"));
        waitFor("the follow", () -> Backend.lastReceived("POST", "toggle_follow") != null);
    }

    @Test
    public void aPostIsCreatedEditedAndDeleted() {
        Activity activity = openNewsfeed();
        RecyclerView feed = activity.findViewById(R.id.rvFeed);
        // The add-post menu item starts the editor, and startEditor checks that the editor
        // fragment was requested.
        shadowOf(activity).clickMenuItem(R.id.menu_item_add_post);
        Activity editor = startEditor(activity);
        ((EditText) editor.findViewById(R.id.etDescription)).setText("Molly met Rex today");
        editor.findViewById(R.id.btnSave).performClick();
        // finish hands the editor's result to the feed, which reloads it.
        finish(activity, editor);
        waitFor("the new post", () -> texts(feed).contains("Molly met Rex today"));

        // Tab 1 still uses the rvFeed list, now filtered to the user's own posts.
        RecyclerView mine = showTab(activity, 1);
        // Two own posts: the sample one plus the new one.
        waitFor("my posts", () -> mine.getChildCount() == 2);
        row(mine, "Molly met Rex today").performClick();
        editor = startEditor(activity);
        EditText description = editor.findViewById(R.id.etDescription);
        assertEquals("Molly met Rex today", description.getText().toString());
        description.setText("Molly met Rex and Bob today");
        editor.findViewById(R.id.btnSave).performClick();
        finish(activity, editor);
        waitFor("the edited post", () -> texts(mine).contains("Molly met Rex and Bob today"));

        row(mine, "Molly met Rex and Bob today").performClick();
        editor = startEditor(activity);
        editor.findViewById(R.id.btnRemove).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        finish(activity, editor);
        // The own-posts list falls back from 2 to 1.
        waitFor("the deleted post", () -> mine.getChildCount() == 1);
        assertFalse(Backend.data().getAsJsonArray("dog_pal_posts").toString().contains("Molly met Rex"));
    }

    @Test
    public void aVideoIsUploadedToTheUsersYoutubeAccountAndOneOfTheirVideosGoesWithThePost() {
        // The Google account is registered so that the account chooser can return it by name.
        shadowOf(AccountManager.get(app())).addAccount(new Account("anna.berg@gmail.com", "com.google"));
        Activity activity = openNewsfeed();
        shadowOf(activity).clickMenuItem(R.id.menu_item_add_post);
        Activity editor = startEditor(activity);
        editor.findViewById(R.id.btnUploadVideo).performClick();
        Intent chooser = shadowOf(editor).getNextStartedActivity();
        // Choosing the account leads the editor straight on to the video picker.
        shadowOf(editor).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "anna.berg@gmail.com"));
        Intent picker = shadowOf(editor).getNextStartedActivity();
        assertEquals("video/*", picker.getType());
        Uri video = Uri.parse("content://media/external/video/media/7");
        // The content resolver now gives four bytes for this URI, and that is all the upload
        // sends.
        shadowOf(app().getContentResolver()).registerInputStream(video, new ByteArrayInputStream(new byte[]{1, 2, 3, 4}));
        shadowOf(editor).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(video));
        TextView chosen = editor.findViewById(R.id.tvVideo);
        // The video id returned by the upload appears in the label.
        waitFor("the upload", () -> chosen.getText().toString().equals("Video: dogpalVid02"));
        // The upload is sent with a bearer token for the chosen account.
        assertTrue(Backend.lastReceived("POST", "/upload/youtube/v3/videos").header("Authorization").startsWith("Bearer "));

        editor.findViewById(R.id.btnMyVideos).performClick();
        waitFor("my videos", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ((AlertDialog) ShadowDialog.getLatestDialog()).getListView() != null);
        AlertDialog videos = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 1 of the user's videos is picked, not the first one.
        assertEquals("Molly plays in the garden", videos.getListView().getAdapter().getItem(1).toString());
        // A null view is enough, because the dialog's handler uses only the position.
        videos.getListView().performItemClick(null, 1, 1);
        assertEquals("Video: dpMollyPlay", chosen.getText().toString());
        editor.findViewById(R.id.btnSave).performClick();
        finish(activity, editor);
        // The feed showed four sample posts, so the new post is stored at index 4, the fifth
        // entry.
        JsonObject post = Backend.data().getAsJsonArray("dog_pal_posts").get(4).getAsJsonObject();
        assertEquals("dpMollyPlay", post.get("youtube_video_id").getAsString());
    }

    /** Signs the sample end user in as the app keeps a sign-in, then opens the newsfeed from the home screen. */
    private Activity openNewsfeed() {
        // Both the token and the user record come from the same end_user JSON, as if the user had
        // signed in.
        try (Realm realm = RealmUtils.INSTANCE.getUserRealm()) {
            JsonObject user = Backend.data().getAsJsonObject("end_user");
            realm.executeTransaction(r -> {
                r.copyToRealmOrUpdate(new Gson().fromJson(user, UserToken.class));
                r.copyToRealmOrUpdate(new Gson().fromJson(user, RealmUser.class));
            });
        }
        MainActivity main = startApp().get();
        row(main.findViewById(R.id.rvGadgets), "Newsfeed").performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        Activity activity = Robolectric.buildActivity(activityClass(intent), intent).setup().get();
        // The feed counts as open once at least one row has been laid out.
        waitFor("the feed", () -> ((RecyclerView) activity.findViewById(R.id.rvFeed)).getChildCount() > 0);
        return activity;
    }

    /** What reaches RxJava's global handler (a crash on a device) while the step runs offline, given a second to fail. */
    private List<Throwable> crashesOffline(Runnable step) throws IOException {
        // A copy-on-write list allows RxJava threads to add errors while the test thread reads
        // them.
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        RxJavaPlugins.setErrorHandler(crashes::add);
        try {
            goOffline();
            step.run();
            long end = System.currentTimeMillis() + 1000;
            // The step gets a wall-clock second in which its request can fail.
            waitFor("the request to fail", () -> System.currentTimeMillis() > end);
        } finally {
            // Passing null removes the handler, so later tests see RxJava's default error
            // behaviour again.
            RxJavaPlugins.setErrorHandler(null);
        }
        return crashes;
    }

    private RecyclerView showTab(Activity activity, int position) {
        ((TabLayout) activity.findViewById(R.id.tabLayout)).getTabAt(position).select();
        // Idling the looper lets the tab switch and the list load before the list is returned.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Positions 0 and 1 use rvFeed, and positions 2 and 3 use rvFollowing.
        return activity.findViewById(position < 2 ? R.id.rvFeed : R.id.rvFollowing);
    }

    private Activity startEditor(Activity activity) {
        // peek leaves the intent in the queue, so finish can later take it with
        // getNextStartedActivity and pass it to receiveResult.
        Intent started = shadowOf(activity).peekNextStartedActivity();
        assertEquals(NewsfeedCreatePostFragment.class.getName(), started.getStringExtra("arg_fragment_name"));
        return Robolectric.buildActivity(activityClass(started), started).setup().get();
    }

    /** Waits for the editor to close with its result and hands the result to the feed. */
    private void finish(Activity activity, Activity editor) {
        waitFor("the editor to close", editor::isFinishing);
        // Only the editor's result code is passed; the data is null.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), shadowOf(editor).getResultCode(), null);
    }

    /** The texts of the member's details dialog, which stays open (the one before is closed). */
    private List<String> details(RecyclerView members, String name) {
        // Closing the previous dialog keeps the isShowing check below from passing on the old one
        // before the new one opens.
        if (ShadowDialog.getLatestDialog() != null) ShadowDialog.getLatestDialog().dismiss();
        row(members, name).performClick();
        // The contacts text is filled in after loading, so waiting for it means the dialog's
        // contents are final.
        waitFor("the details", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvContacts)).length() > 0);
        return texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    private static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).stream().anyMatch(t -> t.contains(text))) return list.getChildAt(i);
        }
        // The failure message lists every text of the list, to show what was present.
        throw new AssertionError("no row with " + text + " in " + texts(list));
    }

    private static String text(View row, int id) {
        // The view under this id must be a TextView, or the cast throws.
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static String likes(long postId) {
        for (JsonElement post : Backend.data().getAsJsonArray("dog_pal_posts")) {
            // For a likes array such as [1], stripping non-digits gives "1"; an empty array gives
            // "", as does an unknown post id.
            if (post.getAsJsonObject().get("id").getAsLong() == postId) return post.getAsJsonObject().get("likes").toString().replaceAll("\\D", "");
        }
        return "";
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            // The class named by the intent's component is loaded so that Robolectric can build
            // that activity; a missing class becomes an assertion failure.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
