/*
 * Tests the feedback dialog that a logged-in user opens from the drawer, against the loopback
 * server held in the inherited server field. openFeedback logs in, taps drawer item 2 and waits
 * until the FeedbackFragment has a view, so each test can reach its widgets at once. A sent
 * message must show the finish toast, reach the server once with the user name in front, and close
 * the dialog. An empty message must show its own toast, send nothing and leave the dialog open. A
 * last test checks that a HideKeyboardOnTouch touch listener still lets a tap click exactly once.
 */
package com.peltafen.gpsapp.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.peltafen.gpsapp.R;
import com.peltafen.gpsapp.base.HideKeyboardOnTouch;
import com.peltafen.gpsapp.base.dialog.AbstractDialogFragment;
import com.peltafen.gpsapp.gpslibs.MainActivity;
import com.peltafen.gpsapp.gpslibs.feedback.FeedbackFragment;
import com.peltafen.gpsapp.gpslibs.home.TrackingFragment;

import org.junit.Test;

/** Feedback from the drawer: sent to the server, or refused when empty. */
public class FeedbackTest extends JobTest {

    @Test
    public void feedbackReachesTheServerAndTheScreenCloses() {
        MainActivity main = openFeedback();
        AbstractDialogFragment feedback = main.getDialogFragment();
        ((EditText) feedback.getView().findViewById(R.id.feedback_sent_content)).setText("Bản đồ tải chậm");
        feedback.getView().findViewById(R.id.feedback_sent_btn).performClick();
        // The send goes to the server and back, so the toast comes later and is polled for rather
        // than read at once.
        AppRun.waitUntil(() -> main.getString(R.string.feedback_sent_finish).equals(AppRun.toast()));
        assertEquals(1, server.feedbacks().size());
        // Only the "demo " prefix and the ": " plus text suffix are pinned; whatever the server
        // puts between them is left free.
        assertTrue(server.feedbacks().get(0), server.feedbacks().get(0).startsWith("demo ")
                && server.feedbacks().get(0).endsWith(": Bản đồ tải chậm"));
        assertTrue(!feedback.isAdded());
    }

    @Test
    public void emptyFeedbackIsRefused() {
        MainActivity main = openFeedback();
        AbstractDialogFragment feedback = main.getDialogFragment();
        // No text has been set, so the content is empty.
        feedback.getView().findViewById(R.id.feedback_sent_btn).performClick();
        AppRun.waitUntil(() -> main.getString(R.string.feedback_content_empty).equals(AppRun.toast()));
        assertTrue(server.feedbacks().isEmpty());
        // A refused send leaves the dialog added, so the user can still type.
        assertTrue(feedback.isAdded());
    }

    @Test
    public void aTapOnAClickableViewThatHidesTheKeyboardClicksOnce() {
        MainActivity main = AppRun.launch().get();
        // A one-slot array lets the listener lambda count, since a captured local must stay
        // effectively final.
        int[] clicks = new int[1];
        View view = new View(main);
        view.setOnClickListener(v -> clicks[0]++);
        view.setOnTouchListener(new HideKeyboardOnTouch(main));
        main.addContentView(view, new ViewGroup.LayoutParams(10, 10));
        long now = SystemClock.uptimeMillis();
        // A DOWN and then an UP at (5, 5), inside the 10 by 10 view, make one tap.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
        // Running the main looper lets any click posted by the UP take place before the count is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, clicks[0]);
    }

    private MainActivity openFeedback() {
        MainActivity main = loginToMap().get();
        AppRun.tapDrawerItem(main, 2);
        // Both checks are needed because the fragment can be shown before its view exists, and the
        // tests call getView right away.
        AppRun.waitUntil(() -> main.getDialogFragment() instanceof FeedbackFragment
                && main.getDialogFragment().getView() != null);
        return main;
    }
}
