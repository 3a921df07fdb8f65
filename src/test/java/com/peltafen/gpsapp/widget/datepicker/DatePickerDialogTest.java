package com.peltafen.gpsapp.widget.datepicker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Opens DatePickerDialog inside a Robolectric AppCompatActivity. show builds the dialog fragment
 * with a listener that records the chosen date in picked, runs the main looper so the fragment's
 * dialog exists, and returns it as an AlertDialog. findPicker then searches that dialog's view
 * tree for the DatePicker. The tests check the opening date, what the positive button hands back,
 * and that the negative button hands back nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class DatePickerDialogTest {

    private AppCompatActivity activity;
    /**
     * Null until the listener runs; JUnit makes a fresh instance for each test, so every test
     * starts with null.
     */
    private int[] picked;

    @Before
    public void setUp() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // The theme is set before setup() creates the activity, because AppCompat views refuse to
        // inflate without an AppCompat theme.
        controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light);
        activity = controller.setup().get();
    }

    private AlertDialog show(int year, int month, int day) {
        DatePickerDialog dialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePickerDialog d, int y, int m, int dd) {
                picked = new int[]{y, m, dd};
            }
        }, year, month, day, false);
        dialog.show(activity.getSupportFragmentManager(), "date");
        // Showing a DialogFragment commits a fragment transaction that runs later on the main
        // looper; idling runs it, so getDialog() is no longer null.
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) dialog.getDialog();
    }

    /**
     * Depth-first search that returns the first DatePicker found, or null when the tree has none.
     */
    private static DatePicker findPicker(View view) {
        if (view instanceof DatePicker) {
            return (DatePicker) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                DatePicker found = findPicker(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Months are 0-based both ways, as the callers take them from and give them to Calendar.MONTH.
     */
    @Test
    public void opensOnGivenDateAndOkHandsPickedDateWithZeroBasedMonth() {
        // Month 11 is December, so 31 is a valid day.
        AlertDialog dialog = show(2023, 11, 31);
        DatePicker picker = findPicker(dialog.getWindow().getDecorView());
        assertEquals(2023, picker.getYear());
        assertEquals(11, picker.getMonth());
        assertEquals(31, picker.getDayOfMonth());

        // 2024 is a leap year, so February (month 1) has a 29th.
        picker.updateDate(2024, 1, 29);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertArrayEquals(new int[]{2024, 1, 29}, picked);
    }

    @Test
    public void cancelHandsNothing() {
        AlertDialog dialog = show(2023, 5, 1);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Cancel must not call onDateSet at all, so picked stays null.
        assertNull(picked);
    }
}
