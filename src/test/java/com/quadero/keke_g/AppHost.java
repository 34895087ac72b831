/*
 * Starts the backend through TestServer.get(), then builds the launcher MainActivity through its
 * full lifecycle and drains the main looper so work posted during setup has run. It then walks the
 * decor view tree to print its texts, and renders the same tree into an ARGB bitmap that it writes
 * as a PNG. Native graphics mode is what makes draw() produce real pixels.
 */
package com.quadero.keke_g;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quadero.keke_g.Activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

/**
 * The host's part of starting the app (README): starts the stub backend, opens the launcher
 * Activity under Robolectric, prints the texts the screen shows and saves target/screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

    @Test
    public void start() throws Exception {
        TestServer.get();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        View root = activity.getWindow().getDecorView();
        System.out.println("Screen of " + activity.getClass().getSimpleName() + ":");
        print(root);
        // The bitmap takes the decor view's size after layout; createBitmap throws if either side
        // is zero.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory, so the target folder must
        // already exist or the stream throws.
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screenshot.png");
    }

    /**
     * Depth-first and pre-order: a view that is INVISIBLE or GONE is skipped along with its whole
     * subtree, so texts inside hidden containers are not printed. EditText and Button count as
     * TextViews too.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
