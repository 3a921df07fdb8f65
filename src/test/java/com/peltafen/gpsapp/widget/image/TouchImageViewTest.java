package com.peltafen.gpsapp.widget.image;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Feeds synthetic touch events to TouchImageView and reads canScrollHorizontally, which tells a
 * pager whether a horizontal swipe belongs to the image. doubleTap sends two down/up pairs 60 ms
 * apart from a shared event clock. It then moves that clock on by a second, so two double taps in
 * a row are never joined into one gesture.
 */
@RunWith(RobolectricTestRunner.class)
public class TouchImageViewTest {

    private long time = 1000;

    private void doubleTap(TouchImageView view, float x, float y) {
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP,
                MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            time += 60;
            view.onTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0));
        }
        time += 1000;
    }

    /**
     * The fitted picture leaves horizontal swipes to the pager; a zoomed one takes them, until a
     * second double tap fits it again.
     */
    @Test
    public void doubleTapZoomsAndFitsAgain() {
        TouchImageView view = new TouchImageView(RuntimeEnvironment.getApplication());
        view.setImageBitmap(Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888));
        // A 100x50 bitmap in a 200x200 view fits with no room to pan, so neither direction can
        // scroll yet.
        view.layout(0, 0, 200, 200);
        assertFalse(view.canScrollHorizontally(1));
        assertFalse(view.canScrollHorizontally(-1));

        doubleTap(view, 100, 100);
        assertTrue(view.canScrollHorizontally(1));
        assertTrue(view.canScrollHorizontally(-1));

        doubleTap(view, 100, 100);
        assertFalse(view.canScrollHorizontally(1));
        assertFalse(view.canScrollHorizontally(-1));
    }
}
