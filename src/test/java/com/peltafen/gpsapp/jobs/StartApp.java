/*
 * Runs the app end to end against a local GpsServer and saves a PNG of each screen it reaches. The
 * server is started first and stopped in a finally block, so it is released even when a step
 * fails. Between those two points the splash is built, its permission request is answered, the
 * MainActivity it starts is taken up and the login fragment is awaited, with save called after
 * each step. Native graphics mode lets drawing produce real pixels rather than blank bitmaps.
 */
package com.peltafen.gpsapp.jobs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.peltafen.gpsapp.R;

import com.peltafen.gpsapp.gpslibs.MainActivity;
import com.peltafen.gpsapp.gpslibs.getstart.ScreenLoadActivity;
import com.peltafen.gpsapp.gpslibs.login.GetLoginFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import gpsserver.GpsServer;

/**
 * The start (README, "Start"; not part of the test run): the server replacement on loopback, then
 * the app from its launcher activity on to the login screen, with a picture of each screen it
 * reaches in target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        GpsServer server = AppRun.startServer();
        try {
            AppRun.hostDevice();
            ScreenLoadActivity splash = Robolectric.buildActivity(ScreenLoadActivity.class).setup().get();
            // The condition holds only once the splash ImageView has a drawable, so the first PNG
            // is not taken before the image is set.
            AppRun.waitUntil(() -> ((ImageView) splash.findViewById(R.id.splash_screen)).getDrawable() != null);
            save(splash, "1-splash");
            AppRun.allowRequestedPermissions(splash);
            MainActivity main = AppRun.mainStartedBy(splash).get();
            // Runs the main looper's pending tasks, so MainActivity's first layout is done before
            // it is drawn.
            shadowOf(Looper.getMainLooper()).idle();
            save(main, "2-main");
            AppRun.shown(main, GetLoginFragment.class);
            save(main, "3-login");
        } finally {
            server.stop();
        }
    }

    private static void save(Activity activity, String name) throws Exception {
        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, and createBitmap rejects a zero width
        // or height, so the window must be laid out first.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        File file = new File("target/screens", name + ".png");
        // target/screens is resolved against the working directory and made on first use; a file
        // with the same name is overwritten.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file.getAbsolutePath());
    }
}
