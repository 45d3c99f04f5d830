/*
 * Opens the blog gadget by tapping it on the home screen and starting the requested GadgetActivity
 * by hand. It then exercises the blog's search, post page, strip of sub-gadgets and back stack.
 * The second test adds a sub-gadget with the key stamp to the backend before the app starts, so
 * the strip shows one entry with no screen behind it.
 */
package com.lannoren.appmakerstorenative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.SearchView;
import android.widget.Toolbar;

import com.google.gson.JsonObject;
import com.lannoren.appmakerstorenative.backend.Backend;
import com.lannoren.appmakerstorenative.gadgets.photo.PhotoMainFragment;
import com.lannoren.appmakerstorenative.view.CustomWebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.List;

/** Opening a gadget from the home screen, through the blog gadget: its list, search, post page, sub-gadget strip and back stack. */
@Config(qualifiers = "h2000dp")
public class OpenGadgetTest extends AppTest {

    /**
     * The blog's three posts, which openBlog waits for.
     */
    private static final List<String> POSTS = List.of("We are open on Sundays", "New tea from Japan", "Summer sale");

    @Test
    public void homeOpensTheBlogWhoseSearchFiltersAndWhosePostsOpenTheirPage() {
        Activity blog = openBlog(startApp().get());
        RecyclerView list = blog.findViewById(R.id.recyclerView);
        assertEquals("Blog", ((Toolbar) blog.findViewById(R.id.toolbar)).getTitle().toString());

        // The options menu is built into a RoboMenu so the search item's action view can be
        // reached.
        RoboMenu menu = new RoboMenu(blog);
        blog.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        ((SearchView) menu.getItem(0).getActionView()).setQuery("SALE", false);
        // one post found by a search stays a list: only an unfiltered single item opens at once
        waitFor("the search", () -> list.getAdapter().getItemCount() == 1);
        assertTrue(texts(list).contains("Summer sale"));

        // Opening a post loads its HTML into the comments web view. The base URL names the post,
        // and the data holds its text and image.
        list.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowWebView.LoadDataWithBaseURL page = shadowOf(((CustomWebView) blog.findViewById(R.id.webViewComments)).getWebView()).getLastLoadDataWithBaseURL();
        assertEquals("http://blog.example/appm/YOUR_APP_ID/#blog-1003", page.baseUrl);
        assertTrue(page.data.contains("Everything in the shop is 20% off"));
        assertTrue(page.data.contains("src=\"https://media.example/content/blog-sale.png\""));
        // The toolbar title switches to the post's title.
        assertEquals("Summer sale", ((Toolbar) blog.findViewById(R.id.toolbar)).getTitle().toString());
    }

    @Test
    public void theSubGadgetStripOpensItsGadgetsAndGoesAwayWithThePostUntilBack() {
        // a sub-gadget of a key the app has no screen for
        JsonObject stamps = new JsonObject();
        stamps.addProperty("id", 199);
        stamps.addProperty("key", "stamp");
        stamps.addProperty("title", "Stamps");
        stamps.addProperty("updated_at", 1700000000);
        Backend.data().getAsJsonArray("gadgets").add(stamps);
        // Adding 199 to the blog's sub_gadget_ids puts Stamps third in the strip.
        Backend.gadget(101).getAsJsonArray("sub_gadget_ids").add(199);

        Activity blog = openBlog(startApp().get());
        ViewGroup strip = blog.findViewById(R.id.subgadgets);
        assertEquals(List.of("Goods", "Photos", "Stamps"), texts(strip));

        stripItem(strip, 2).performClick();
        // A key without a screen starts nothing and shows a toast instead.
        assertNull(shadowOf(blog).getNextStartedActivity());
        assertEquals("This gadget is not implemented yet", ShadowToast.getTextOfLatestToast());

        stripItem(strip, 1).performClick();
        // Photos opens gadget 104, with the fragment-name extra naming PhotoMainFragment.
        Intent photos = shadowOf(blog).getNextStartedActivity();
        assertEquals(104, photos.getLongExtra("gadget_id", 0));
        assertEquals(PhotoMainFragment.class.getName(), photos.getStringExtra(BaseGadgetActivity.ARG_FRAGMENT_NAME));

        RecyclerView list = blog.findViewById(R.id.recyclerView);
        list.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // While the post is open, the strip is empty and the list view is gone from the hierarchy.
        assertTrue(texts(strip).isEmpty());
        assertNull(blog.findViewById(R.id.recyclerView));

        // The first back returns to the list and its strip. The second back finishes the gadget.
        blog.onBackPressed();
        waitFor("the list and its strip again", () -> texts(blog.findViewById(R.id.recyclerView)).containsAll(POSTS)
                && texts(strip).equals(List.of("Goods", "Photos", "Stamps")));
        blog.onBackPressed();
        assertTrue(blog.isFinishing());
    }

    /** Taps the blog on the home screen and starts the screen it asks for, as Android would. */
    private Activity openBlog(MainActivity main) {
        RecyclerView home = main.findViewById(R.id.rvGadgets);
        home.getChildAt(texts(home).indexOf("Blog")).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(GadgetActivity.class.getName(), intent.getComponent().getClassName());
        Activity blog = Robolectric.buildActivity(GadgetActivity.class, intent).setup().get();
        waitFor("the posts", () -> texts(blog.findViewById(R.id.recyclerView)).containsAll(POSTS));
        return blog;
    }

    private static View stripItem(ViewGroup strip, int position) {
        // The strip wraps a RecyclerView at child 0, and position indexes its laid-out rows.
        return ((RecyclerView) strip.getChildAt(0)).getChildAt(position);
    }
}
