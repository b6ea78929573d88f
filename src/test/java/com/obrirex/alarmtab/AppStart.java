/*
 * Builds the launcher activity of the app's own package under Robolectric, optionally switches it
 * to the page given by the "page" property, then renders the whole window into a PNG file. The
 * page switch happens before the looper is drained, so work it posts is drawn in the saved image.
 */
package com.obrirex.alarmtab;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command: starts the app through its launcher intent on a landscape tablet, opens the
 * page named by the system property "page" when one is given, and saves the screen to
 * target/screens/(page or start).png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land")
public class AppStart {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        // The activity class is found through the package manager's launch intent rather than
        // named directly, so the screenshot shows whatever the manifest marks as the launcher.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The cast from Class.forName cannot be checked, which is why the method suppresses
        // unchecked warnings.
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // An empty or unset "page" skips SelectItem. The "pos" property defaults to 0 and is
        // passed along with false.
        String page = System.getProperty("page", "");
        if (!page.isEmpty()) {
            ((MainActivity) activity).SelectItem(page, Integer.getInteger("pos", 0), false);
        }
        // Runs the pending main-thread work, such as the effects of SelectItem, before the view
        // tree is drawn.
        ShadowLooper.idleMainLooper();
        View v = activity.getWindow().getDecorView().getRootView();
        // Native graphics mode makes draw() paint real pixels into this bitmap, which is sized to
        // the decor view.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        new File("target/screens").mkdirs();
        // For example, -Dpage=settings writes target/screens/settings.png, and no page writes
        // target/screens/start.png.
        try (FileOutputStream o = new FileOutputStream("target/screens/" + (page.isEmpty() ? "start" : page) + ".png")) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
    }
}
