/*
 * Exercises the left drawer of the logged-in app: the header's user details, a new avatar through
 * the image picker, the language flags, and picker results with no readable picture. A picker flow
 * goes from a header tap to the chooser dialog. The picker's HiddenActivity is then built from the
 * intent the main activity started, and the picker's forwarded request is given a faked result.
 * The language test traps System.exit with a SecurityManager, then plays the restart from the
 * alarm the app scheduled.
 */
package com.peltafen.gpsapp.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.mlsdev.rximagepicker.HiddenActivity;
import com.peltafen.gpsapp.R;
import com.peltafen.gpsapp.config.Setting;
import com.peltafen.gpsapp.config.SharedCache;
import com.peltafen.gpsapp.gpslibs.MainActivity;
import com.peltafen.gpsapp.gpslibs.getstart.ScreenLoadActivity;
import com.peltafen.gpsapp.gpslibs.home.TrackingFragment;
import com.peltafen.gpsapp.gpslibs.login.GetLoginFragment;
import com.peltafen.gpsapp.widget.ExpandableRowLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import io.reactivex.plugins.RxJavaPlugins;

/** The left drawer: the profile header, a new avatar from the picker, and the language flags. */
public class DrawerTest extends JobTest {

    @Test
    public void theHeaderShowsTheUserAndTakesAnAvatarFromTheGallery() throws Exception {
        MainActivity main = loginToMap().get();
        openDrawer(main);
        assertEquals("Nguyễn Văn An", AppRun.text(main, R.id.user_name));
        assertEquals("2345", AppRun.text(main, R.id.xn_code));
        assertTrue(AppRun.visible(main.findViewById(R.id.xn_code)));

        main.findViewById(R.id.header_drawer_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.selector_album_btn).performClick();
        // Robolectric records the started intent without launching it, so the picker activity is
        // built from it by hand.
        HiddenActivity picker = Robolectric.buildActivity(HiddenActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ShadowActivity.IntentForResult request = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.getAction());
        // The gallery gives a 7 x 5 picture.
        Uri photo = Uri.parse("content://media/external/images/media/42");
        // The content resolver serves the PNG bytes for this uri, standing in for the gallery's
        // picture.
        shadowOf(main.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(png(7, 5)));
        shadowOf(picker).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(photo));
        // Idling runs the result chain that decodes the picture and sets it into the header.
        shadowOf(Looper.getMainLooper()).idle();

        // The shown bitmap keeps the picked picture's 7 x 5 size.
        Bitmap shown = ((BitmapDrawable) ((ImageView) main.findViewById(R.id.user_photo)).getDrawable()).getBitmap();
        assertEquals(7, shown.getWidth());
        assertEquals(5, shown.getHeight());
        String saved = SharedCache.getUserAvatar();
        // The saved path is passed as the message, so a failure shows where the avatar went.
        assertTrue(saved, saved.endsWith("_avatar.jpg") && new File(saved).length() > 0);
    }

    @Test
    public void aFlagKeepsTheLanguageAndRestartsTheAppInIt() throws Exception {
        ActivityController<MainActivity> app = loginToMap();
        MainActivity main = app.get();
        openDrawer(main);

        // The app ends its process with System.exit(0); here that call is caught and the process lives on.
        ExitTrap exit = new ExitTrap();
        System.setSecurityManager(exit);
        try {
            // The zh flag is expected to end in System.exit; if the click returns normally, the
            // test fails.
            main.findViewById(R.id.navigation_btn_zh).performClick();
            fail("the app did not exit");
        } catch (SecurityException e) {
            assertEquals(Integer.valueOf(0), exit.status);
        } finally {
            // Removed in finally, so later code runs without the trap even when the asserts fail.
            System.setSecurityManager(null);
        }
        // The app leaves an RTC alarm whose PendingIntent relaunches ScreenLoadActivity.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE))
                .getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC, alarm.getType());
        Intent restart = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(ScreenLoadActivity.class.getName(), restart.getComponent().getClassName());

        // The new process: it reads the stored settings, and the alarm starts the splash.
        app.pause().stop().destroy();
        // Reloading the stored settings is what a fresh process would do at start.
        Setting.get().init();
        MainActivity restarted = AppRun.mainStartedBy(Robolectric.buildActivity(ScreenLoadActivity.class, restart).setup().get()).get();
        AppRun.shown(restarted, GetLoginFragment.class);
        // The login button is labelled in Chinese, the language the flag stored.
        assertEquals("登录", AppRun.text(restarted, R.id.login_btn));
    }

    @Test
    public void aGalleryFileThatIsGoneLeavesTheAppRunning() {
        // An empty list means no error reached RxJava's global handler, so nothing went unhandled.
        assertEquals(new ArrayList<>(), pickNoPicture(R.id.selector_album_btn));
    }

    @Test
    public void aCameraShotThatCannotBeReadLeavesTheAppRunning() {
        assertEquals(new ArrayList<>(), pickNoPicture(R.id.selector_camara_btn));
    }

    @Test
    public void aRowTakesAnXmlDrawableAsItsNextIcon() {
        // rowNext points at a drawable resource.
        AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.rowNext, "@drawable/ic_arrow_next").build();
        assertNotNull(new ExpandableRowLayout(AppRun.launch().get(), attrs).getNextIcon().getDrawable());
    }

    /** From the header, the source gives no readable picture; the errors that no one handled. */
    private List<Throwable> pickNoPicture(int source) {
        MainActivity main = loginToMap().get();
        openDrawer(main);
        main.findViewById(R.id.header_drawer_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(source).performClick();
        HiddenActivity picker = Robolectric.buildActivity(HiddenActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ShadowActivity.IntentForResult request = shadowOf(picker).getNextStartedActivityForResult();
        List<Throwable> unhandled = new ArrayList<>();
        // The handler is set before the result is delivered, so errors raised on the way are
        // collected.
        RxJavaPlugins.setErrorHandler(unhandled::add);
        // The gallery names a file that is gone; the camera wrote nothing into its entry.
        shadowOf(picker).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///sdcard/gone.jpg")));
        shadowOf(Looper.getMainLooper()).idle();
        // Restores the default handler so that later tests are not affected.
        RxJavaPlugins.reset();
        return unhandled;
    }

    private static void openDrawer(MainActivity main) {
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // At once: the slide animation runs on drawing, which nothing does here.
        drawer.openDrawer(main.findViewById(R.id.frame_drawer), false);
        shadowOf(Looper.getMainLooper()).idle();
        // Fails at once if the drawer did not open without its animation.
        assertTrue(drawer.isDrawerOpen(main.findViewById(R.id.frame_drawer)));
    }

    private static byte[] png(int width, int height) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Encoded as PNG with the JVM's ImageIO.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    /** Turns System.exit into a SecurityException and keeps its status; allows everything else. */
    private static final class ExitTrap extends SecurityManager {
        /**
         * Stays null until checkExit is called.
         */
        Integer status;

        /**
         * Empty, so that every other permission check passes and the rest of the test runs as
         * usual.
         */
        @Override
        public void checkPermission(Permission perm) {
        }

        @Override
        public void checkPermission(Permission perm, Object context) {
        }

        @Override
        public void checkExit(int status) {
            // The status is kept before the throw; the exception leaves the process running and
            // reaches the test's catch.
            this.status = status;
            throw new SecurityException("System.exit(" + status + ")");
        }
    }
}
