/*
 * Drives the YouTube and Twitter gadgets end to end against the test backend. Each test may first
 * replace the gadget's items on the backend, then starts the app, waits until those items are
 * synced into Realm, and builds GadgetActivity from the same start intent the home screen uses.
 * Checks then cover what the lists show, which intents leave the app and which query parameters
 * the backend last received. The waiting helpers move the main looper's clock in 50 ms steps, so
 * adapters and layout can catch up before each check. The h1000dp qualifier fixes the screen
 * height, which bounds how many list rows are laid out.
 */
package com.lannoren.appmakerstorenative.gadgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.lannoren.appmakerstorenative.AppTest;
import com.lannoren.appmakerstorenative.GadgetActivity;
import com.lannoren.appmakerstorenative.GadgetTransactionImpl;
import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.backend.Backend;
import com.lannoren.appmakerstorenative.data.gadget_item.RealmTwitterItem;
import com.lannoren.appmakerstorenative.data.gadget_item.RealmYouTubeItem;
import com.lannoren.appmakerstorenative.data.realm.YouTubeChannel;
import com.lannoren.appmakerstorenative.data.realm.YouTubeChannelVideo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.realm.Realm;
import io.realm.RealmModel;

/** The YouTube and Twitter gadgets, opened from the app's content as the home screen opens them. */
@Config(qualifiers = "h1000dp")
public class MediaGadgetsTest extends AppTest {

    @Test
    public void youTubeRootShowsVideoAndChannelTabsAndLeavesForYouTubeOnAVideo() {
        // Passing null keeps the sample items, and with them the root shows tabs instead of going
        // straight to one video or channel.
        Activity activity = openGadget("you_tube", null);
        assertEquals(Arrays.asList("Videos", "Channels"), texts(activity.findViewById(R.id.tabLayout)));
        // shown returns the list only once its texts equal these two titles exactly and in this
        // order.
        View videos = shown(activity, Arrays.asList("Making green tea", "Our shop in spring"));
        ((ViewGroup) videos).getChildAt(0).performClick();
        // Tapping a video row starts an activity whose data is the watch URL built from the
        // video's key.
        assertEquals("http://www.youtube.com/watch?v=greenTea001", shadowOf(activity).getNextStartedActivity().getDataString());

        // withText climbs from the tab's label to the view that takes the click.
        withText(activity.findViewById(R.id.tabLayout), "Channels").performClick();
        withText(shown(activity, Arrays.asList("Lannoren Shop channel", "Tea Garden channel")), "Tea Garden channel").performClick();
        // a channel given by its id: found by the search by channel id after the search by name finds none
        GridView grid = waitForGrid(activity, 2);
        assertEquals("Drying the leaves", ((YouTubeChannelVideo) grid.getAdapter().getItem(0)).getVideoTitle());
        // The last search request carried the channel id, so the lookup by id was the one used.
        assertEquals("UCteaGarden0000000000000", Backend.lastReceived("GET", "/youtube/v3/search").query("channelId"));
    }

    @Test
    public void youTubeSingleChannelListsItsUploadsNewestFirstAndLoadsTheNextPageOnScrolling() {
        // With a single channel item, given by name, the gadget opens that channel's video grid
        // directly.
        Activity activity = openGadget("you_tube", "[{\"id\": 12103, \"url_type\": \"channel\", \"channel\": \"Lannoren Shop\"}]");
        // The first page holds 50 uploads, and item 0 being week 55 shows the newest comes first.
        GridView grid = waitForGrid(activity, 50);
        assertEquals("Shop week 55", ((YouTubeChannelVideo) grid.getAdapter().getItem(0)).getVideoTitle());
        assertEquals("Lannoren Shop", Backend.lastReceived("GET", "/youtube/v3/search").query("q"));

        // Selecting row 49, the last loaded one, reaches the end of the grid; the next page then
        // raises the count from 50 to 55.
        grid.setSelection(49);
        waitForGrid(activity, 55);
        // The second page is requested with the page token taken from the first playlistItems
        // response.
        assertEquals("P50", Backend.lastReceived("GET", "/youtube/v3/playlistItems").query("pageToken"));
        // Position 0 is the newest video, so its key ends the watch URL.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertEquals("http://www.youtube.com/watch?v=shopWeek055", shadowOf(activity).getNextStartedActivity().getDataString());
        // both ids stay cached for the channel name, so the next visit asks for neither again
        YouTubeChannel cached = Realm.getDefaultInstance().where(YouTubeChannel.class).equalTo("name", "Lannoren Shop").findFirst();
        assertEquals("UClannorenShop0000000000", cached.getChannelId());
        assertEquals("UUlannorenShop0000000000", cached.getUploadId());
    }

    @Test
    public void youTubeSingleVideoLeavesForYouTubeAndClosesTheGadgetOnReturn() {
        // A single video item sends the user to YouTube for a result at once, with no list shown.
        Activity activity = openGadget("you_tube", "[{\"id\": 12101, \"url_type\": \"video\", \"movie_key\": \"greenTea001\"}]");
        Intent youTube = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("http://www.youtube.com/watch?v=greenTea001", youTube.getDataString());
        // Returning cancelled from YouTube leaves the gadget nothing to show, and frames lets it
        // react by finishing.
        shadowOf(activity).receiveResult(youTube, Activity.RESULT_CANCELED, null);
        frames();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void youTubeUnknownChannelShowsTheErrorAndStopsLoading() {
        Activity activity = openGadget("you_tube", "[{\"id\": 12103, \"url_type\": \"channel\", \"channel\": \"Nobody Here\"}]");
        // The error reaches the user only as a toast, so the test waits for any toast before
        // comparing its text.
        waitFor("the error", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Couldn't found channelId for channelName=Nobody Here", ShadowToast.getTextOfLatestToast());
        // The progress view must be hidden even though loading failed.
        assertEquals(View.GONE, activity.findViewById(android.R.id.progress).getVisibility());
        // The last search request sent the unknown name as its channelId, so the lookup by id was
        // tried after the lookup by name.
        assertEquals("Nobody Here", Backend.lastReceived("GET", "/youtube/v3/search").query("channelId"));
    }

    @Test
    public void twitterListDownloadsEachTimelineAndOpensOneWithItsLinks() {
        // The sample items here are two accounts, and each timeline is downloaded for the list.
        Activity activity = openGadget("twitter", null);
        shown("the accounts", () -> texts(activity.findViewById(R.id.recyclerView)).size() == 2);
        // The texts are sorted, so the check does not depend on the order of the rows.
        assertEquals(Arrays.asList("Lannoren Shop", "Tea Garden"), sorted(texts(activity.findViewById(R.id.recyclerView))));
        withText(activity.findViewById(R.id.recyclerView), "Lannoren Shop").performClick();

        // newest first; the retweet shows its original author
        View tweets = shown(activity, Arrays.asList("Tea Garden", "RT @TeaGarden: Spring harvest starts today", "7 March 2023",
                "Lannoren Shop", "Fresh #matcha just arrived, ask @TeaGarden for brewing tips", "6 March 2023"));
        // Child 1 is the older row, the account's own tweet, which carries the mention and the
        // hashtag.
        ViewGroup tweet = (ViewGroup) ((ViewGroup) tweets).getChildAt(1);
        // The mention links to the profile URL and the hashtag links to the hashtag search; the
        // sort removes any dependence on span order.
        assertEquals(Arrays.asList("http://twitter.com/@TeaGarden", "https://twitter.com/hashtag/matcha?src=hash"),
                sorted(urls(tweet.findViewById(R.id.textViewBodyTwitterContentItem))));
        // the platform Linkify lowercases the link prefix it is given
        assertEquals(Arrays.asList("http://twitter.com/lannoren/status/1633000000000000001"), urls(tweet.findViewById(R.id.textViewDateTwitterContentItem)));
        // The browser button opens the account's page, spelled with the capital taken from the
        // account data.
        activity.findViewById(R.id.btnGoToBrowser).performClick();
        assertEquals("https://twitter.com/Lannoren", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void twitterSingleAccountOpensItsTimelineWhateverTheCaseOfItsName() {
        Activity activity = openGadget("twitter", "[{\"id\": 12201, \"username\": \"lannoren\"}]");
        // Six texts means two tweets with three texts each (author, body, date).
        shown("the tweets", () -> texts(activity.findViewById(R.id.recyclerView)).size() == 6);
        // The lowercase name from the item is sent to the proxy as given.
        assertEquals("lannoren", Backend.lastReceived("GET", "/proxy/twitter").query("twitter_api[params][screen_name]"));
    }

    @Test
    public void twitterFailedTimelineShowsTheErrorAndTheEmptyView() {
        Activity activity = openGadget("twitter", "[{\"id\": 12201, \"username\": \"nobody\"}]");
        waitFor("the error", () -> ShadowToast.getTextOfLatestToast() != null);
        // The toast shows the error message that the backend returned.
        assertEquals("Sorry, that page does not exist.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.findViewById(android.R.id.empty).getVisibility());
        assertEquals(View.GONE, activity.findViewById(android.R.id.progress).getVisibility());
    }

    /** Sets the gadget's items on the backend (null keeps the sample's), loads the app and opens the gadget as home does. */
    private Activity openGadget(String key, String items) {
        // JsonObject.add replaces any existing items array, so the sample's items are dropped.
        if (items != null) Backend.gadget(key).add("items", JsonParser.parseString(items).getAsJsonArray());
        startApp();
        // The gadget id is read after startApp, from the backend's gadget entry.
        long id = Backend.gadget(key).get("id").getAsLong();
        // Only these two keys are used: twitter selects the Twitter item class, and any other key
        // selects the YouTube one.
        Class<? extends RealmModel> itemClass = key.equals("twitter") ? RealmTwitterItem.class : RealmYouTubeItem.class;
        // The activity opens only once Realm holds as many of this gadget's items as the backend
        // lists, so it never starts on a partial sync.
        waitFor("the gadget's items", () -> Realm.getDefaultInstance().where(itemClass).equalTo("gadgetId", id).count()
                == Backend.gadget(key).getAsJsonArray("items").size());
        Intent intent = GadgetTransactionImpl.Companion.getStartIntent(app(), key, id, 0, false);
        Activity activity = Robolectric.buildActivity(GadgetActivity.class, intent).setup().get();
        frames();
        return activity;
    }

    /**
     * Waits for the exact adapter count, then looks the grid up again for the caller.
     */
    private GridView waitForGrid(Activity activity, int count) {
        shown(count + " videos", () -> {
            GridView grid = activity.findViewById(R.id.grid);
            return grid != null && grid.getAdapter() != null && grid.getAdapter().getCount() == count;
        });
        return activity.findViewById(R.id.grid);
    }

    /** waitFor, drawing frames meanwhile (a changed list lays out its rows on the next frame). */
    private void shown(String what, java.util.function.BooleanSupplier condition) {
        // Each poll first draws frames, then evaluates the condition.
        waitFor(what, () -> {
            frames();
            return condition.getAsBoolean();
        });
    }

    /** Waits until the screen's list shows these texts, and gives the list. */
    private View shown(Activity activity, List<String> texts) {
        // The list's own texts must equal the expected list exactly, including their order.
        shown(String.valueOf(texts), () -> texts.equals(texts(activity.findViewById(R.id.recyclerView))));
        return activity.findViewById(R.id.recyclerView);
    }

    private static void frames() {
        // Advances the main looper's clock by 50 ms and runs every task due within it, which
        // covers delayed posts and the next layout pass.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** The view showing this text, or its nearest ancestor that takes clicks. */
    private static View withText(View view, String text) {
        // From a matching TextView, climbs until it finds a click listener or runs out of View
        // parents; if none has a listener, the TextView itself is returned.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            View clickable = view;
            while (!clickable.hasOnClickListeners() && clickable.getParent() instanceof View) clickable = (View) clickable.getParent();
            return clickable.hasOnClickListeners() ? clickable : view;
        }
        // The loop condition checks for a ViewGroup each time, so a view that isn't a group ends
        // the search at once with null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    private static List<String> urls(TextView view) {
        List<String> urls = new ArrayList<>();
        // The text must be Spanned, that is already linkified, or the cast throws.
        Spanned text = (Spanned) view.getText();
        for (URLSpan span : text.getSpans(0, text.length(), URLSpan.class)) urls.add(span.getURL());
        return urls;
    }

    private static List<String> sorted(List<String> list) {
        List<String> copy = new ArrayList<>(list);
        // Sorting with null uses the strings' natural order, and the sort is applied to a copy, so
        // the caller's list stays unchanged.
        copy.sort(null);
        return copy;
    }
}
