/*
 * Opens each content gadget through the start intent the app itself builds, either at its list or
 * directly for one item, and checks the screens and the intents they fire. start() builds
 * whichever activity class an intent names. started() waits for the next activity a screen
 * requested, and follow() starts it. Gadget data comes from Backend, and several tests change it
 * before startApp so that startApp's gadget download picks up the change. The tall screen lets
 * every list row lay out.
 */
package com.lannoren.appmakerstorenative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toolbar;
import android.widget.TwoLineListItem;

import com.andexert.expandablelayout.library.ExpandableLayout;
import com.google.gson.JsonArray;
import com.lannoren.appmakerstorenative.backend.Backend;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The employees, goods, photo, gotoweb, QR code, flickr and POI gadgets, opened as the app opens them. */
@Config(qualifiers = "h2000dp")
public class ContentGadgetsTest extends AppTest {

    /** Also lets the frames run (layout of changed lists) while waiting. */
    @Override
    protected void waitFor(String what, BooleanSupplier condition) {
        // Each poll also advances the main looper's clock by 20 ms and runs whatever falls due,
        // which a plain idle() leaves queued.
        super.waitFor(what, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return condition.getAsBoolean();
        });
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // a picture that can't be decoded gives none
    public void employeeCardGivesEachContactItsAction() {
        // The second employee's large photo is pointed at a feed that is not an image, for the
        // address-book case at the end.
        Backend.gadget(102).getAsJsonArray("items").get(1).getAsJsonObject().getAsJsonObject("photo")
                .addProperty("large", "https://feeds.example/news/shop.rss"); // no picture
        Activity team = open(startApp().get(), "employees", 102, 0);
        // The first employee's row shows two role labels; the second's shows one.
        waitFor("the list", () -> texts(list(team)).equals(List.of("Anna Berg", "Manager", "Owner", "Ben Olsen", "Sales")));
        list(team).getChildAt(0).performClick();
        waitFor("the card", () -> texts(screen(team)).containsAll(List.of("Anna Berg", "Manager")));

        // the phone comes first in Anna's contacts: each still goes to the button of its type
        team.findViewById(R.id.buttonEmailEmployeesContent).performClick();
        assertEquals("mailto:anna@shop.example", started(team).getDataString());
        team.findViewById(R.id.buttonPhoneEmployeesContent).performClick();
        assertEquals("tel:+4712345678", started(team).getDataString());
        // Contacts other than email and phone go into the expandable section, which must be
        // visible. Here it holds one website row that opens as a view intent.
        ExpandableLayout more = team.findViewById(R.id.expandableLayout);
        assertEquals(View.VISIBLE, more.getVisibility());
        more.getHeaderLayout().performClick();
        ViewGroup rows = more.getContentLayout().findViewById(R.id.content_layout);
        assertEquals(1, rows.getChildCount());
        assertEquals("Website", ((TwoLineListItem) rows.getChildAt(0)).getText1().getText().toString());
        rows.getChildAt(0).performClick();
        assertEquals("https://shop.example/anna", started(team).getDataString());

        // The QR button shows a dialog rather than starting a screen.
        team.findViewById(R.id.buttonQrcodeEmployeesContent).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        team.findViewById(R.id.buttonAddToAddressBookEmployeesContent).performClick();
        // The add-to-contacts intent carries name, phone and email as insert extras, plus one
        // extra data row for the photo.
        Intent insert = started(team);
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        assertEquals("Anna Berg", insert.getStringExtra(ContactsContract.Intents.Insert.NAME));
        assertEquals("+4712345678", insert.getStringExtra(ContactsContract.Intents.Insert.PHONE));
        assertEquals("anna@shop.example", insert.getStringExtra(ContactsContract.Intents.Insert.EMAIL));
        assertEquals(1, insert.getParcelableArrayListExtra(ContactsContract.Intents.Insert.DATA).size());

        // a photo that can't be decoded: the contact is added without it
        team.onBackPressed();
        // Back returns to the list; list() is null until the list view is back in the window.
        waitFor("the list", () -> list(team) != null && list(team).getChildCount() == 2);
        list(team).getChildAt(1).performClick();
        waitFor("Ben's card", () -> texts(screen(team)).contains("Sales"));
        team.findViewById(R.id.buttonAddToAddressBookEmployeesContent).performClick();
        insert = started(team);
        assertEquals("Ben Olsen", insert.getStringExtra(ContactsContract.Intents.Insert.NAME));
        // With an undecodable photo the data extra is absent altogether, not an empty list.
        assertNull(insert.getParcelableArrayListExtra(ContactsContract.Intents.Insert.DATA));
    }

    @Test
    public void goodsDetailOpensItsLinkAndSharesItsPicture() {
        Activity main = startApp().get();
        Activity goods = open(main, "goods", 103, 0);
        waitFor("the list", () -> texts(list(goods)).equals(List.of("Green tea", "Tea cup")));
        list(goods).getChildAt(0).performClick();
        // The detail is ready once its Go button exists.
        waitFor("the detail", () -> goods.findViewById(R.id.btnGo) != null);
        assertEquals("Green tea", ((TextView) goods.findViewById(R.id.textViewNameGoodsContent)).getText().toString());
        goods.findViewById(R.id.btnGo).performClick();
        assertEquals("http://shop.example/tea", started(goods).getDataString()); // the link has no scheme

        assertNotNull(shadowOf(goods).getOptionsMenu().findItem(R.id.menu_item_share));
        // Sharing goes through a chooser. The intent inside it carries the picture's address as
        // plain text, not the image itself.
        shadowOf(goods).clickMenuItem(R.id.menu_item_share);
        Intent shared = started(goods).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://media.example/content/tea.png", shared.getStringExtra(Intent.EXTRA_TEXT));

        // an item without a link has no Go button
        Activity cup = open(main, "goods", 103, 3002);
        assertEquals("Tea cup", ((TextView) cup.findViewById(R.id.textViewNameGoodsContent)).getText().toString());
        // The button is GONE, not just disabled, when the item has no link.
        assertEquals(View.GONE, cup.findViewById(R.id.btnGo).getVisibility());
    }

    @Test
    public void photoPagerShowsTheTappedPhotoAndSavesItAfterThePermission() {
        Activity photos = open(startApp().get(), "photo", 104, 0);
        waitFor("the grid", () -> list(photos).getChildCount() == 3);
        list(photos).getChildAt(1).performClick();
        // The pager opens on the tapped photo, recognised by its title and description.
        waitFor("the pager", () -> texts(screen(photos)).containsAll(List.of("Shop floor", "Inside the shop.")));

        ViewPager pager = photos.findViewById(R.id.viewPager);
        View page = pager.getChildAt(0);
        // The pager also keeps neighbouring pages as children; the shown page is the one whose
        // left edge equals the scroll position.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) page = pager.getChildAt(i);
        }
        View shown = page;
        // Waits for the image to load into the page before long-pressing it.
        waitFor("the picture", () -> ((android.widget.ImageView) shown).getDrawable() != null);
        shown.performLongClick();
        // Confirms saving. Without the storage permission this only requests that permission.
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(photos).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, started(photos).getAction()); // the system's permission screen
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With the permission granted, the same steps now save the image and show a toast.
        shown.performLongClick();
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals("The image is saved", ShadowToast.getTextOfLatestToast());

        shadowOf(photos).clickMenuItem(R.id.menu_item_share);
        Intent shared = started(photos).getParcelableExtra(Intent.EXTRA_INTENT);
        // The photo is shared as an image stream, unlike the goods item's text link.
        assertEquals("image/*", shared.getType());
        assertNotNull(shared.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void gotowebOpensLinksAndLaunchesAnInstalledApp() throws Exception {
        ComponentName shopApp = new ComponentName("com.example.shopapp", "com.example.shopapp.MainActivity");
        // Registers an installed app with a launcher activity, so a launch intent for its package
        // can resolve.
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(shopApp);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(shopApp, launcher);

        Activity links = open(startApp().get(), "gotoweb", 105, 0);
        waitFor("the list", () -> texts(list(links)).equals(List.of("Our website", "Our app", "Call us")));
        list(links).getChildAt(0).performClick();
        assertEquals("https://shop.example/", started(links).getDataString());
        list(links).getChildAt(1).performClick();
        // The second row launches that app's main activity instead of opening a web page.
        assertEquals(shopApp, started(links).getComponent());
        list(links).getChildAt(2).performClick(); // a link without a host
        assertEquals("tel:+4712345678", started(links).getDataString());
    }

    @Test
    public void gotowebWithOneLinkOpensItAtOnce() {
        // Keeps only the first link before the app downloads the gadget.
        JsonArray items = Backend.gadget(105).getAsJsonArray("items");
        while (items.size() > 1) items.remove(1);
        Activity links = open(startApp().get(), "gotoweb", 105, 0);
        // With a single link the screen opens that link and finishes without showing a list.
        waitFor("the link", links::isFinishing);
        assertEquals("https://shop.example/", started(links).getDataString());
    }

    @Test
    public void qrCodeActionFollowsItsType() {
        Activity main = startApp().get();
        Activity codes = open(main, "qrcode", 106, 0);
        waitFor("the list", () -> texts(list(codes)).equals(List.of("Website", "Email us", "Opening hours", "Call us", "Text us")));
        list(codes).getChildAt(0).performClick();
        waitFor("the code", () -> codes.findViewById(R.id.btnAction) != null);
        // The action button's label follows the code's type; a website code gets Go to site.
        assertEquals("Go to site", action(codes).getText().toString());
        action(codes).performClick();
        assertEquals("https://shop.example/", started(codes).getDataString());
        shadowOf(codes).clickMenuItem(R.id.menu_item_share);
        Intent shared = started(codes).getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text ends with a fragment naming the gadget key and item id 6001.
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).endsWith("#qrcode-6001"));

        // the others opened as a search result or a push opens them
        Activity email = open(main, "qrcode", 106, 6002);
        assertEquals("Send email", action(email).getText().toString());
        action(email).performClick();
        assertEquals("mailto:hello@shop.example", started(email).getDataString());
        Activity text = open(main, "qrcode", 106, 6003);
        // A plain text code shows its content and hides the action button.
        assertEquals("Mon-Fri 9-17", ((TextView) text.findViewById(R.id.tvQrCodeContent)).getText().toString());
        assertEquals(View.GONE, action(text).getVisibility());
        Activity phone = open(main, "qrcode", 106, 6004);
        action(phone).performClick();
        assertEquals("tel:+4712345678", started(phone).getDataString());
        Activity sms = open(main, "qrcode", 106, 6005);
        assertEquals("Send SMS", action(sms).getText().toString());
        action(sms).performClick();
        Intent message = started(sms);
        // SMS codes use an smsto URI and put the message in the sms_body extra.
        assertEquals("smsto:+4712345678", message.getDataString());
        assertEquals("Hello shop", message.getStringExtra("sms_body"));

        assertTrue(open(main, "qrcode", 106, 6999).isFinishing()); // no such code
    }

    @Test
    public void flickrWithOnePageShowsItAtOnce() {
        Activity flickr = open(startApp().get(), "flickr", 107, 0);
        // The single page is shown directly in a web view, without a list.
        waitFor("the page", () -> flickr.findViewById(R.id.webView) != null);
        assertEquals("https://www.flickr.com/photos/sampleshop/",
                shadowOf((WebView) flickr.findViewById(R.id.webView)).getLastLoadedUrl());
        // The toolbar shows the single page's title.
        assertEquals("Shop photostream", ((Toolbar) flickr.findViewById(R.id.toolbar)).getTitle().toString());
    }

    @Test
    public void poiListDetailAndMap() {
        Activity places = open(startApp().get(), "poi", 108, 0);
        // Each place row shows its name and then its address.
        waitFor("the list", () -> texts(list(places)).equals(List.of("Main shop", "Storgata 1, Oslo",
                "Warehouse", "Havneveien 5, Oslo", "Outlet", "Sandvika 3, Baerum")));
        list(places).getChildAt(1).performClick();
        Activity detail = follow(places);
        // The detail opens in the activity variant without an action bar; either none exists or it
        // is hidden.
        assertEquals(GadgetActivityNoActionBar.class, detail.getClass());
        assertFalse(detail.getActionBar() != null && detail.getActionBar().isShowing());
        assertTrue(texts(screen(detail)).containsAll(List.of("Warehouse", "Havneveien 5, Oslo")));

        // The map is opened from the list's menu and started from the intent that menu item
        // requested.
        shadowOf(places).clickMenuItem(R.id.open_on_map);
        Activity map = follow(places);
        ViewGroup markers = map.findViewById(R.id.poiMap);
        // One marker per place, in list order.
        waitFor("the markers", () -> texts(markers).equals(List.of("Main shop", "Warehouse", "Outlet")));
        // the outlet lies furthest west and south, the warehouse furthest east
        assertEquals(0f, markers.getChildAt(2).getTranslationX(), 0.5f);
        // Markers are spread between the extremes. The westmost sits at x 0, the eastmost at the
        // width minus its own width, and the southmost at the height minus its own height, each
        // within half a pixel.
        assertEquals(markers.getWidth() - markers.getChildAt(1).getWidth(), markers.getChildAt(1).getTranslationX(), 0.5f);
        assertEquals(markers.getHeight() - markers.getChildAt(2).getHeight(), markers.getChildAt(2).getTranslationY(), 0.5f);
        markers.getChildAt(2).performClick();
        // Tapping a marker opens that place's detail.
        assertTrue(texts(screen(follow(map))).contains("Sandvika 3, Baerum"));
    }

    /** The gadget's screen as the app opens it: the home screen, or a search result or push for an item. */
    static Activity open(Activity main, String key, long gadgetId, long itemId) {
        // The last argument is true only for a positive item id, which opens that item directly; 0
        // opens the gadget's list.
        Intent intent = GadgetTransactionImpl.Companion.getStartIntent(main, key, gadgetId, itemId, itemId > 0);
        return start(intent);
    }

    /** The screen the activity started last, started as Android would. */
    static Activity follow(Activity activity) {
        return start(shadowOf(activity).getNextStartedActivity());
    }

    @SuppressWarnings("unchecked")
    private static Activity start(Intent intent) {
        try {
            // The activity class is whatever the intent's component names, so detail screens of
            // any type can be followed.
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // setup() runs create, start and resume; the idle then runs work posted during
            // startup.
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            return activity;
        } catch (ClassNotFoundException e) {
            // An intent naming an unknown class fails the test.
            throw new AssertionError(e);
        }
    }

    /** The next activity started from this one, waiting for it as long as AppTest waits. */
    Intent started(Activity activity) {
        // A one-element array, so the lambda can pass the intent it found out of waitFor.
        Intent[] next = new Intent[1];
        // Each poll takes at most one started intent off the queue and keeps it in next.
        waitFor("an activity to start", () -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Taps a button of the dialog shown last; the dialog hands the tap on through the main looper. */
    static void click(int button) {
        // Uses the latest AlertDialog, so the dialog to tap must be the one shown last.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static View screen(Activity activity) {
        // The decor view covers the whole window, toolbar included, so texts(screen(...)) sees
        // everything shown.
        return activity.getWindow().getDecorView();
    }

    static RecyclerView list(Activity activity) {
        // Null when the shown screen holds no view with that id, as the check after going back
        // allows for.
        return activity.findViewById(R.id.recyclerView);
    }

    private static TextView action(Activity activity) {
        // Read as a TextView, since only its text, visibility and clicks are used.
        return activity.findViewById(R.id.btnAction);
    }
}
