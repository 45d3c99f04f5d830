/*
 * Starts MainActivity against the backend data and checks the home screen it builds: the gadget
 * titles in the backend's order, filtered by NotIncludedGadget.isFinished, the toolbar title taken
 * from the app's name, and the intent started when a gadget is tapped. A second test starts the
 * app once online and then again offline, expecting an error toast and the same titles read from
 * storage.
 */
package com.lannoren.appmakerstorenative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.Toolbar;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lannoren.appmakerstorenative.backend.Backend;
import com.lannoren.appmakerstorenative.gadgets.NotIncludedGadget;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@Config(qualifiers = "h2000dp")
public class MainActivityTest extends AppTest {

    @Test
    public void homeListsTheAppsGadgetsFromTheBackendAndOpensOneWhenTapped() {
        MainActivity activity = startApp().get();

        List<String> titles = new ArrayList<>();
        JsonObject first = null;
        for (JsonElement element : Backend.data().getAsJsonArray("gadgets")) {
            JsonObject gadget = element.getAsJsonObject();
            // Keeps only the gadgets whose key NotIncludedGadget.isFinished accepts. The first one
            // kept is the row at index 0 tapped below.
            if (NotIncludedGadget.INSTANCE.isFinished(gadget.get("key").getAsString())) {
                titles.add(gadget.get("title").getAsString());
                if (first == null) first = gadget;
            }
        }
        assertFalse(titles.isEmpty());
        RecyclerView gadgets = activity.findViewById(R.id.rvGadgets);
        assertEquals(titles, texts(gadgets));
        assertEquals(Backend.data().getAsJsonObject("app").get("name").getAsString(),
                ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());

        gadgets.getChildAt(0).performClick();
        long id = first.get("id").getAsLong();
        Intent expected = GadgetTransactionImpl.Companion.getStartIntent(activity, first.get("key").getAsString(), id, 0, false);
        Intent started = shadowOf(activity).getNextStartedActivity();
        // The intents are compared by component and the gadget_id extra, which pick the screen and
        // the gadget.
        assertEquals(expected.getComponent(), started.getComponent());
        assertEquals(id, started.getLongExtra("gadget_id", 0));
    }

    @Test
    public void aFailedDownloadTellsTheUserAndKeepsShowingWhatWasStored() throws Exception {
        ActivityController<MainActivity> first = startApp();
        List<String> shown = texts(first.get().findViewById(R.id.rvGadgets));
        // The first activity is torn down so the offline start builds a new one, as a relaunch
        // would.
        first.pause().stop().destroy();

        goOffline();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        String error = app().getString(R.string.error_loading_content);
        waitFor("the error", () -> error.equals(ShadowToast.getTextOfLatestToast()));
        // The offline titles equal the online ones, so they come from what the first start stored.
        assertEquals(shown, texts(activity.findViewById(R.id.rvGadgets)));
    }
}
