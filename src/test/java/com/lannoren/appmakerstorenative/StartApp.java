package com.lannoren.appmakerstorenative;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toolbar;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The start (README "Start"): runs the app against the backend stand-in as Android would start it,
 * prints the texts of its home screen and saves a screenshot to target/screenshots/home.png.
 * Excluded from normal test runs; run it with `mvn -q test -Dtest=StartApp`.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h720dp")
public class StartApp extends AppTest {

    @Test
    public void start() throws IOException {
        MainActivity activity = startApp().get();
        RecyclerView gadgets = activity.findViewById(R.id.rvGadgets);
        // A timeout is only printed, so the texts and the screenshot still come out with missing
        // pictures.
        try {
            waitFor("the home screen's pictures", () -> picturesLoaded(activity.findViewById(R.id.homeRoot)));
        } catch (AssertionError e) {
            System.out.println("== " + e.getMessage());
        }

        View root = activity.getWindow().getDecorView();
        System.out.println("== " + gadgets.getAdapter().getItemCount() + " gadgets on the home screen:");
        for (String text : texts(root)) System.out.println("   " + text);

        // Sized to the decor view, which the w400dp-h720dp qualifiers fix. Native graphics mode
        // makes draw produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screenshots/home.png");
        // Creates target/screenshots when it is absent. The result is ignored because an existing
        // folder also returns false.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot: " + file.getAbsolutePath());
    }

    /** Whether every image view shown has its picture (icons, banners, background come from the backend). */
    private static boolean picturesLoaded(View view) {
        // Hidden views and toolbars count as loaded, so toolbar icons are never waited on.
        if (view.getVisibility() != View.VISIBLE || view instanceof Toolbar) return true;
        // An image view without a drawable is still loading.
        if (view instanceof ImageView) return ((ImageView) view).getDrawable() != null;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (!picturesLoaded(group.getChildAt(i))) return false;
            }
        }
        return true;
    }
}
