package com.lannoren.appmakerstorenative;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lannoren.appmakerstorenative.backend.Backend;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Shared base of the app's tests: the backend stand-in started (and reset to the sample app) before
 * each test, and the main looper pumped, with the services the app starts run as Android would, until
 * a condition holds.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * The longest a single waitFor may take.
     */
    private static final long TIMEOUT_MS = 30_000;
    /**
     * Keyed by class name, so one instance per service, as Android keeps.
     */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();

    @Before
    public void startBackend() {
        // Reset before each test, since tests edit the backend's data and gadgets.
        Backend.start();
        Backend.reset();
    }

    /** Starts MainActivity as the launcher does and waits until its content and gadgets have loaded. */
    protected ActivityController<MainActivity> startApp() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        // Without waiting for the service to appear first, the empty map would count as finished
        // before the download started.
        waitFor("the gadget download", () -> services.containsKey(GadgetUpdateService.class.getName())); // not the push registration
        waitFor("the gadget download to finish", services::isEmpty);
        shadowOf(Looper.getMainLooper()).idle(); // the service's result reaches the activity
        // A pending layout request means the home screen hasn't been laid out yet.
        waitFor("the home screen's layout", () -> !controller.get().getWindow().getDecorView().isLayoutRequested());
        return controller;
    }

    /** Pumps the main looper (and starts/stops the services asked for) until the condition holds. */
    protected void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (true) {
            // Posted work runs before the services, and their posted results run on the next pass.
            shadowOf(Looper.getMainLooper()).idle();
            runServices();
            if (condition.getAsBoolean()) return;
            // The condition is checked before the deadline, so one that turns true at the last
            // moment still passes.
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            try {
                // Gives background threads (network, database) time between passes.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void runServices() {
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> controller = services.get(name);
            if (controller == null) {
                try {
                    // Created once, like a running service. Each later start only delivers another
                    // command.
                    controller = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
                } catch (ClassNotFoundException e) {
                    throw new AssertionError(e);
                }
                services.put(name, controller);
            }
            // Every start request reaches onStartCommand, as it does on a device.
            controller.withIntent(intent).startCommand(0, 1);
        }
        while ((intent = shadowOf(app()).getNextStoppedService()) != null) {
            // A service that was stopped from outside is destroyed here; its controller is gone if
            // it never started.
            ServiceController<? extends Service> controller = services.remove(intent.getComponent().getClassName());
            if (controller != null) controller.destroy();
        }
        // Copied, because removing entries while iterating the key set would throw
        // ConcurrentModificationException.
        for (String name : new ArrayList<>(services.keySet())) {
            if (shadowOf(services.get(name).get()).isStoppedBySelf()) services.remove(name).destroy();
        }
    }

    /** Points the app's connections at a port where nothing listens, as if the device were offline (the next test's setup undoes it). */
    protected static void goOffline() throws IOException {
        // Binding port 0 picks a free port, and closing the socket leaves nothing listening there.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
            System.setProperty("https.proxyPort", String.valueOf(closed.getLocalPort()));
        }
    }

    /** The texts of the visible TextViews under view, in layout order. */
    protected static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // An invisible or gone view hides its whole subtree, even children that are visible
        // themselves. Empty texts are skipped.
        if (view.getVisibility() != View.VISIBLE) return texts;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            // Children in order, depth first, which gives the layout order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }
}
