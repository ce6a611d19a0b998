/*
 * Finds the launcher activity from the package manager's launch intent instead of naming it,
 * builds that activity with the intent, then renders its decor view into a bitmap that is saved as
 * a PNG.
 */
package info.garriren.android;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app as the launcher does (the manifest decides which screen) and writes a screenshot
 * of its window to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest {

    @Test
    public void startsTheLauncherScreen() throws Exception {
        android.content.Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // A null launch intent means no launcher activity is declared, and the test fails here
        // before the class lookup.
        assertNotNull(launch);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(screen, launch).setup().get();
        // The very first start opens the drawer; back closes it, as a user would, to show the screen.
        activity.onBackPressed();
        // Advancing the looper clock by one second lets the drawer finish closing before anything
        // is drawn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        View window = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, and createBitmap throws if either size
        // is zero, so setup must already have measured the window.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        // The first pass lets the closed drawer clear its shade; the second is the picture.
        window.draw(new Canvas(bitmap));
        window.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
