package com.lannoren.appmakerstorenative;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;

import com.lannoren.appmakerstorenative.data.gadget_item.RealmEventsItem;
import com.lannoren.appmakerstorenative.data.realm.RealmGadget;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import io.realm.Realm;

@Config(qualifiers = "h2000dp")
public class AccountScratchTest extends AppTest {
    @Test
    public void scratch() {
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        MainActivity main = startApp().get();
        try (Realm realm = Realm.getDefaultInstance()) {
            System.out.println("SCRATCH gadgets " + realm.where(RealmGadget.class).count() + " events " + realm.where(RealmEventsItem.class).count());
            for (RealmEventsItem e : realm.where(RealmEventsItem.class).findAll()) System.out.println("SCRATCH ev " + e.getId() + " " + e.getGadgetId() + " " + e.getName());
        }
        RecyclerView gadgets = main.findViewById(R.id.rvGadgets);
        System.out.println("SCRATCH home " + texts(gadgets));
        for (int i = 0; i < gadgets.getChildCount(); i++) {
            if (texts(gadgets.getChildAt(i)).contains("Events")) gadgets.getChildAt(i).performClick();
        }
        android.content.Intent in = shadowOf(main).getNextStartedActivity();
        System.out.println("SCRATCH intent " + in + " " + in.getExtras());
        GadgetActivity events = Robolectric.buildActivity(GadgetActivity.class, in).setup().get();
        for (int k = 0; k < 50; k++) { shadowOf(Looper.getMainLooper()).idle(); try { Thread.sleep(20); } catch (Exception e) {} }
        System.out.println("SCRATCH screen " + texts(events.getWindow().getDecorView()));
        RecyclerView list = events.findViewById(R.id.recyclerView);
        System.out.println("SCRATCH lr " + list.isLayoutRequested() + " attached " + list.isAttachedToWindow() + " shown " + list.isShown());
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        System.out.println("SCRATCH after idleFor children " + list.getChildCount() + " lr " + list.isLayoutRequested());
        list.requestLayout();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        System.out.println("SCRATCH after requestLayout children " + list.getChildCount() + " lr " + list.isLayoutRequested() + " h " + list.getHeight());
        try {
            RecyclerView.ViewHolder h = list.getAdapter().onCreateViewHolder(list, 0);
            list.getAdapter().onBindViewHolder(h, 0);
            System.out.println("SCRATCH bound ok " + texts(h.itemView));
        } catch (Throwable t) { t.printStackTrace(System.out); }
        try {
            list.measure(android.view.View.MeasureSpec.makeMeasureSpec(320, android.view.View.MeasureSpec.EXACTLY), android.view.View.MeasureSpec.makeMeasureSpec(1944, android.view.View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 320, 1944);
            System.out.println("SCRATCH manual layout children " + list.getChildCount());
        } catch (Throwable t) { t.printStackTrace(System.out); }
        System.out.println("SCRATCH list " + list + " " + (list == null ? "" : list.getAdapter() + " " + list.getAdapter().getItemCount() + " children " + list.getChildCount()));
    }
}
