package com.melvarix.fallame.fallameandroid;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvarix.fallame.fallameandroid.activity.SplashActivity;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * Not a test: starts the app as a user would. The backend stand-in starts, SplashActivity starts
 * with the real application class, and each screen the app routes to is started in turn until it
 * settles; then the screen showing, its visible texts and a PNG (target/launch.png) are given.
 * Its name is outside surefire's default includes: run it with  mvn -q test -Dtest=Launch
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch extends AppTestBase {

    @Test
    public void launch() throws Exception {
        Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        while (true) {
            // Each screen gets eight seconds to route on; if it starts nothing by then, it counts
            // as settled and the loop ends.
            long end = System.currentTimeMillis() + 8_000;
            while (shadowOf(activity).peekNextStartedActivity() == null && System.currentTimeMillis() < end) {
                // Advancing the looper's clock runs delayed posts such as timers, and the short
                // sleep lets background replies arrive.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(10);
            }
            // peekNextStartedActivity leaves the intent queued, so checking again here consumes
            // nothing.
            if (shadowOf(activity).peekNextStartedActivity() == null) {
                break;
            }
            System.out.println("routed: " + activity.getClass().getSimpleName() + " -> "
                    + shadowOf(activity).peekNextStartedActivity().getComponent().getShortClassName());
            activity = follow(activity);
        }
        System.out.println("Showing " + activity.getClass().getName());
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        // createBitmap refuses a zero width or height, which a root that was never laid out would
        // give.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/launch.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to target/launch.png");
    }

    private static void printTexts(View view) {
        // A view not shown hides its whole subtree, so its children are skipped too.
        if (!view.isShown()) {
            return;
        }
        // Empty texts are left out of the listing.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
