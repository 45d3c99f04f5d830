/*
 * Runs GadgetUpdateService against the backend and checks the gadgets stored in Realm afterwards.
 * update() starts the service with the receiver below and waits for RESULT_OK. The first test
 * changes, removes and blocks gadgets in the backend, then checks what a second update stores and
 * downloads. The second test checks that an offline update still reports success and leaves
 * storage as it was.
 */
package com.lannoren.appmakerstorenative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;

import com.lannoren.appmakerstorenative.backend.Backend;
import com.lannoren.appmakerstorenative.backend.Call;
import com.lannoren.appmakerstorenative.data.realm.RealmGadget;

import org.junit.Test;

import io.realm.Realm;

public class GadgetUpdateServiceTest extends AppTest {

    /**
     * Last result code from the receiver. update() resets it to 0 before each run, because
     * RESULT_OK is -1 and a stale value would end the wait at once.
     */
    private int result;
    /**
     * The handler is on the main looper, so onReceiveResult runs when that looper runs.
     */
    private final ResultReceiver receiver = new ResultReceiver(new Handler(Looper.getMainLooper())) {
        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            result = resultCode;
        }
    };

    @Test
    public void changedGadgetsAreStoredAgainAndRemovedOrBlockedOnesDropped() {
        update();
        int gadgets = Backend.data().getAsJsonArray("gadgets").size();
        try (Realm realm = Realm.getDefaultInstance()) {
            assertEquals(gadgets, realm.where(RealmGadget.class).count());
        }

        Backend.gadget(101).addProperty("title", "Blog, edited");
        // Touching a gadget marks it as changed for the next update. Gadget 102 is removed and 103
        // blocked, and both must drop out.
        Backend.touchGadget(101);
        Backend.removeGadget(102);
        Backend.gadget(103).addProperty("is_blocked", true);
        Backend.touchGadget(103);
        int before = Backend.received().size();
        update();

        try (Realm realm = Realm.getDefaultInstance()) {
            RealmGadget edited = realm.where(RealmGadget.class).equalTo("id", 101L).findFirst();
            assertEquals("Blog, edited", edited.getTitle());
            assertEquals(Backend.gadget(101).get("updated_at").getAsLong(), edited.getUpdatedAt());
            assertNull(realm.where(RealmGadget.class).equalTo("id", 102L).findFirst());
            assertNull(realm.where(RealmGadget.class).equalTo("id", 103L).findFirst());
            // One removed and one blocked gadget leave gadgets - 2 stored.
            assertEquals(gadgets - 2, realm.where(RealmGadget.class).count());
        }
        // only the changed gadgets were downloaded again
        long downloads = Backend.received().subList(before, Backend.received().size()).stream().map(Call::path).filter(p -> p.contains("/gadgets/")).count();
        // Only 101 and 103 were touched, which gives two gadget downloads. The unchanged gadgets
        // are not fetched again.
        assertEquals(2, downloads);
    }

    @Test
    public void aFailedUpdateStillTellsTheReceiverAndKeepsTheStoredGadgets() throws Exception {
        update();
        goOffline();
        // Offline, the service must still send RESULT_OK for update() to return, and the stored
        // count stays at the first download's.
        update();
        try (Realm realm = Realm.getDefaultInstance()) {
            assertEquals(Backend.data().getAsJsonArray("gadgets").size(), realm.where(RealmGadget.class).count());
        }
    }

    /** Runs the service as MainActivity does, until it tells the receiver it is done. */
    private void update() {
        result = 0;
        GadgetUpdateService.Companion.start(app(), receiver);
        waitFor("the update's result", () -> result == Activity.RESULT_OK);
    }
}
