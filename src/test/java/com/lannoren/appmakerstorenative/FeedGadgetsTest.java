/*
 * Exercises several feed-style gadgets through Robolectric, opening each with the open, list,
 * click and follow helpers shared from ContentGadgetsTest. Before opening, a test changes the
 * Backend stub's data or Robolectric's media player when it needs an undated item, a missing feed,
 * a refusing server or a stream that cannot play. Results are read back from the rendered rows,
 * toasts, started intents and the calls the backend recorded. waitFor is overridden so each poll
 * first advances the main looper by 20 ms, letting changed lists lay out and delayed posts run
 * before the condition reads child views. The search test builds its activity directly from a
 * start intent that carries the query, instead of going through the home screen.
 */
package com.lannoren.appmakerstorenative;

import static com.lannoren.appmakerstorenative.ContentGadgetsTest.click;
import static com.lannoren.appmakerstorenative.ContentGadgetsTest.follow;
import static com.lannoren.appmakerstorenative.ContentGadgetsTest.list;
import static com.lannoren.appmakerstorenative.ContentGadgetsTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.Toolbar;

import com.lannoren.appmakerstorenative.backend.Backend;
import com.lannoren.appmakerstorenative.backend.Call;
import com.rengwuxian.materialedittext.MaterialEditText;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The news, podcasts, telegram, radio, email, aparat and search gadgets, opened as the app opens them. */
@Config(qualifiers = "h2000dp")
public class FeedGadgetsTest extends AppTest {

    /** Also lets the frames run (layout of changed lists) while waiting. */
    @Override
    protected void waitFor(String what, BooleanSupplier condition) {
        // Each poll advances the main looper's clock by 20 ms and runs the tasks that become due,
        // then checks the condition; without this, work posted with a delay would never run while
        // waiting.
        super.waitFor(what, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return condition.getAsBoolean();
        });
    }

    @Test
    public void newsFeedItemsCanBeKeptAsFavourites() {
        // Removes pubDate from the second item of the first feed of gadget 109, so that item has
        // no date line.
        Backend.gadget(109).getAsJsonArray("items").get(0).getAsJsonObject().getAsJsonObject("feed")
                .getAsJsonArray("items").get(1).getAsJsonObject().remove("pubDate"); // an undated item
        Activity news = open(startApp().get(), "news", 109, 0);
        waitFor("the feeds", () -> texts(list(news)).equals(List.of("Shop news", "Tea world")));
        list(news).getChildAt(0).performClick();
        // Row texts are flattened in order: the dated item gives title, date and summary, the
        // undated one only title and summary, five texts in all.
        waitFor("the feed", () -> texts(list(news)).equals(List.of("Summer sale", "3 June 2024", "Everything 20% off.",
                "New tea arrived", "Fresh green tea from Japan.")));
        list(news).getChildAt(1).performClick();
        // As for the first row below, the neutral button keeps this undated item as a favourite;
        // it shows up in the favourites list later.
        click(AlertDialog.BUTTON_NEUTRAL);
        assertEquals(View.VISIBLE, list(news).getChildAt(0).findViewById(R.id.ivPicture).getVisibility());

        list(news).getChildAt(0).performClick();
        click(AlertDialog.BUTTON_NEUTRAL); // add to favourites
        assertEquals(View.VISIBLE, list(news).getChildAt(0).findViewById(R.id.ivFavoriteMark).getVisibility());
        list(news).getChildAt(0).performClick();
        click(AlertDialog.BUTTON_POSITIVE); // open
        // The positive button opens the item's link, which arrives as the data of the started
        // intent.
        assertEquals("https://shop.example/news/summer-sale", shadowOf(news).getNextStartedActivity().getDataString());

        news.onBackPressed();
        waitFor("the feeds", () -> texts(list(news)).equals(List.of("Shop news", "Tea world")));
        shadowOf(news).clickMenuItem(R.id.menu_item_favorite);
        // Both kept items come back with the same texts and order as in the feed.
        waitFor("the favourites", () -> texts(list(news)).equals(List.of("Summer sale", "3 June 2024", "Everything 20% off.",
                "New tea arrived", "Fresh green tea from Japan.")));
        list(news).getChildAt(0).performClick();
        click(AlertDialog.BUTTON_NEUTRAL); // remove: the undated item takes the dated row
        // Only the undated item's two texts remain.
        waitFor("the favourite left", () -> texts(list(news)).equals(List.of("New tea arrived", "Fresh green tea from Japan.")));
    }

    @Test
    public void aFeedThatFailsToLoadIsReported() {
        // The second feed entry loses its feed, so loading it fails while its row is still listed.
        Backend.gadget(109).getAsJsonArray("items").get(1).getAsJsonObject().remove("feed"); // no longer served
        Activity news = open(startApp().get(), "news", 109, 0);
        // Two rows are expected because the feed list comes from the gadget's items, not from the
        // feeds themselves.
        waitFor("the feeds", () -> list(news).getChildCount() == 2);
        list(news).getChildAt(1).performClick();
        waitFor("the error", () -> "The feed could not be loaded".equals(ShadowToast.getTextOfLatestToast()));
        // After the failure the list's empty view is shown.
        assertEquals(View.VISIBLE, news.findViewById(android.R.id.empty).getVisibility());
    }

    @Test
    public void aSinglePodcastOrChannelOpensItsFeedAtOnce() {
        Activity main = startApp().get();
        Activity podcasts = open(main, "podcasts", 110, 0);
        // No feed row is tapped: the episodes are expected right after the gadget opens.
        waitFor("the episodes", () -> texts(list(podcasts)).containsAll(List.of("Episode 2: Cups", "Episode 1: Tea")));
        list(podcasts).getChildAt(0).performClick();
        click(AlertDialog.BUTTON_POSITIVE);
        // Confirming an episode starts an intent whose data is the episode's audio URL.
        assertEquals("https://feeds.example/podcasts/shoptalk-2.mp3", shadowOf(podcasts).getNextStartedActivity().getDataString());

        Activity telegram = open(main, "telegram", 111, 0);
        waitFor("the posts", () -> texts(list(telegram)).containsAll(List.of("Open on Sunday", "We are open this Sunday.")));
        // The toolbar is titled with the channel's name instead of the gadget's.
        assertEquals("Shop channel", ((Toolbar) telegram.findViewById(R.id.toolbar)).getTitle().toString());
        assertEquals(View.VISIBLE, list(telegram).getChildAt(0).findViewById(R.id.ivPicture).getVisibility());
    }

    @Test
    public void radioPlaysAndPausesAndTellsAStreamItCannotPlay() {
        // The Jazz stream is given a duration of 600000 ms and no preparation delay; the Pop
        // stream throws an IOException when it is set as the data source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("https://radio.example/jazz.ogg"), new ShadowMediaPlayer.MediaInfo(600_000, 0));
        ShadowMediaPlayer.addException(DataSource.toDataSource("https://radio.example/pop.mp3"), new IOException("unsupported"));
        Activity radio = open(startApp().get(), "radio", 112, 0);
        waitFor("the stations", () -> texts(list(radio)).equals(List.of("Jazz", "Pop")));
        // Both stations start with the play icon, compared by the drawable's resource id.
        assertEquals(List.of(R.drawable.ic_media_play, R.drawable.ic_media_play), icons(radio));

        list(radio).getChildAt(0).performClick(); // the ogg stream of Jazz
        waitFor("Jazz to play", () -> icons(radio).equals(List.of(R.drawable.ic_media_pause, R.drawable.ic_media_play)));
        // A second tap on the playing station pauses it.
        list(radio).getChildAt(0).performClick();
        waitFor("Jazz to pause", () -> icons(radio).equals(List.of(R.drawable.ic_media_play, R.drawable.ic_media_play)));

        list(radio).getChildAt(1).performClick();
        waitFor("the error", () -> "Sorry, your phone cannot play radio stream".equals(ShadowToast.getTextOfLatestToast()));
        // Clears the first toast so the next wait cannot pass on it.
        ShadowToast.reset();
        list(radio).getChildAt(1).performClick(); // after an error a tap tries to play again
        waitFor("the error again", () -> "Sorry, your phone cannot play radio stream".equals(ShadowToast.getTextOfLatestToast()));
        list(radio).getChildAt(0).performClick();
        // After the errors, the Jazz station still starts and Pop keeps the play icon.
        waitFor("Jazz to play", () -> icons(radio).equals(List.of(R.drawable.ic_media_pause, R.drawable.ic_media_play)));
    }

    @Test
    public void emailIsSubscribedOnceAndOnlyWhenValid() {
        Activity email = open(startApp().get(), "email", 113, 0);
        MaterialEditText address = email.findViewById(R.id.email_email);
        address.setText("ann@");
        email.findViewById(R.id.email_subscribe).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // An incomplete address is rejected on the field itself.
        assertEquals("Please enter a valid email address", address.getError().toString());
        // No subscription request was recorded for the invalid address.
        assertNull(Backend.lastReceived("POST", "/email/datas.json"));

        address.setText("ann@example.com");
        email.findViewById(R.id.email_subscribe).performClick();
        waitFor("the subscription", () -> "You are subscribed".equals(ShadowToast.getTextOfLatestToast()));
        // The valid address is posted as the form field email_data[email] to the gadget's own
        // path.
        assertEquals("ann@example.com", Backend.lastReceived("POST", "/gadgets/113/email/datas.json").form().get("email_data[email]"));
        email.findViewById(R.id.email_subscribe).performClick(); // the server refuses it a second time
        waitFor("the refusal", () -> "The subscription failed".equals(ShadowToast.getTextOfLatestToast()));
        // The refused second attempt leaves one stored subscriber.
        assertEquals(1, Backend.list("email_subscribers").size());
    }

    @Test
    public void aparatVideosAndAChannelsVideosFromTheServer() {
        Activity aparat = open(startApp().get(), "aparat", 114, 0);
        waitFor("the videos", () -> texts(list(aparat)).equals(List.of("Tea ceremony", "Opening day")));
        list(aparat).getChildAt(0).performClick();
        Activity video = follow(aparat);
        // The video activity reached from the tap loads the video's embed URL into its WebView and
        // titles its toolbar with the video name.
        assertEquals("https://aparat.example/embed/ceremony", shadowOf((WebView) video.findViewById(R.id.webView)).getLastLoadedUrl());
        assertEquals("Tea ceremony", ((Toolbar) video.findViewById(R.id.toolbar)).getTitle().toString());

        // The channel radio button switches the list to channels.
        aparat.findViewById(R.id.rbChannel).performClick();
        waitFor("the channels", () -> texts(list(aparat)).equals(List.of("Shop channel")));
        list(aparat).getChildAt(0).performClick();
        waitFor("the channel's videos", () -> texts(list(aparat)).equals(List.of("Packing an order", "Meet the team")));
        // A channel's videos are fetched from the server under that channel's id.
        assertTrue(Backend.lastReceived("GET", "/gadgets/114/aparat/channel/9403.json") != null);
        aparat.onBackPressed();
        waitFor("the channels", () -> texts(list(aparat)).equals(List.of("Shop channel")));
        aparat.findViewById(R.id.rbVideo).performClick(); // the channel's videos stay in the channel
        waitFor("the videos", () -> texts(list(aparat)).equals(List.of("Tea ceremony", "Opening day")));
    }

    @Test
    public void searchFromTheLaunchingIntentGroupsResultsAndOpensOne() {
        Activity main = startApp().get();
        // Builds the start intent the app would use and adds SearchManager.QUERY, so the search
        // runs from the launching intent without anything typed.
        Intent intent = GadgetTransactionImpl.Companion.getStartIntent(main, "search", 115, 0, false)
                .putExtra(SearchManager.QUERY, "tea");
        Activity search = org.robolectric.Robolectric.buildActivity(GadgetActivity.class, intent).setup().get();
        ExpandableListView results = search.findViewById(R.id.list_view_search_results);
        // Results are grouped under headings such as Goods and News, each followed by its hits'
        // texts.
        waitFor("the results", () -> texts(results).containsAll(List.of("Goods", "Green tea", "Loose leaf tea, 100 g.", "News", "Tea world")));
        // Launching runs exactly one search request, with the intent's query as q[text].
        assertEquals(1, Backend.received().stream().filter(call -> call.path().endsWith("/datas_search.json")).count());
        assertEquals("tea", Backend.lastReceived("GET", "/datas_search.json").query("q[text]"));

        int position = 0;
        while (!texts(results.getChildAt(position)).contains("Green tea")) position++;
        results.performItemClick(results.getChildAt(position), position, results.getItemIdAtPosition(position));
        Intent opened = shadowOf(search).getNextStartedActivity();
        // The opened intent carries the result's id as param_id and names a fragment ending in
        // GoodsContentFragment.
        assertEquals(3001, opened.getLongExtra("param_id", 0));
        assertTrue(opened.getStringExtra(BaseGadgetActivity.ARG_FRAGMENT_NAME).endsWith("GoodsContentFragment"));

        ((SearchView) search.findViewById(R.id.search_view)).setQuery("nothing like this", true);
        waitFor("no result", () -> search.findViewById(android.R.id.empty).getVisibility() == View.VISIBLE);
        // Once the empty result is shown the progress view is hidden.
        assertEquals(View.GONE, search.findViewById(android.R.id.progress).getVisibility());
        Call last = Backend.lastReceived("GET", "/datas_search.json");
        assertEquals("nothing like this", last.query("q[text]"));
    }

    private static List<Integer> icons(Activity radio) {
        List<Integer> icons = new java.util.ArrayList<>();
        for (int i = 0; i < list(radio).getChildCount(); i++) {
            ImageView status = list(radio).getChildAt(i).findViewById(R.id.status);
            // Records the resource id each row's status drawable was created from, so rows can be
            // compared with R.drawable ids.
            icons.add(shadowOf(status.getDrawable()).getCreatedFromResId());
        }
        return icons;
    }
}
