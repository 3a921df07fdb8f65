package com.peltafen.gpsapp.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class HideKeyboardOnTouch implements View.OnTouchListener {
    private InputMethodManager inputMethodManager;

    public HideKeyboardOnTouch(Context context) {
        inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /**
     * Hides the soft keyboard on touch down and reports touch up as a click on a view that does
     * not take clicks itself. Returning false lets the view still handle the event itself.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_UP:
                if (!view.isClickable()) {
                    view.performClick();
                }
                break;

            case MotionEvent.ACTION_DOWN:
                inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                break;
        }
        return false;
    }
}
