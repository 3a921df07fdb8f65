/*
 * EditText that uses the app's regular font and records every TextWatcher added through it, so
 * clearTextChangedListeners can detach them all at once. A watcher that also implements
 * OnEditorActionListener is installed as the editor-action listener as well, replacing any earlier
 * one.
 */
package com.peltafen.gpsapp.widget;

import android.content.Context;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import com.peltafen.gpsapp.base.Font;

import java.util.ArrayList;

public class ExtendedEditText extends EditText {

    /**
     * Null until the first watcher is added. It mirrors only watchers registered through this
     * class.
     */
    private ArrayList<TextWatcher> mListeners = null;

    public ExtendedEditText(Context context, AttributeSet attrs,
                            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public ExtendedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ExtendedEditText(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        setTypeface(Font.ROBOTO_REGULAR);
    }

    public void setMaxLeng(int maxLength) {
        // Replaces every existing input filter with this single length limit.
        InputFilter[] fArray = new InputFilter[1];
        fArray[0] = new InputFilter.LengthFilter(maxLength);
        setFilters(fArray);
    }

    @Override
    public void addTextChangedListener(TextWatcher watcher) {
        if (mListeners == null) {
            mListeners = new ArrayList<>();
        }

        mListeners.add(watcher);
        super.addTextChangedListener(watcher);
        // Only one editor-action listener is held, so the last such watcher added wins.
        if (watcher instanceof OnEditorActionListener) {
            setOnEditorActionListener((OnEditorActionListener) watcher);
        }
    }

    /**
     * Behaves exactly like addTextChangedListener.
     */
    public void addMultiTextChangedListener(TextWatcher watcher) {
        if (mListeners == null) {
            mListeners = new ArrayList<>();
        }

        mListeners.add(watcher);
        super.addTextChangedListener(watcher);
        if (watcher instanceof OnEditorActionListener) {
            setOnEditorActionListener((OnEditorActionListener) watcher);
        }
    }

    @Override
    public void removeTextChangedListener(TextWatcher watcher) {
        if (mListeners != null) {
            // Removes only the first matching entry, so a watcher added twice keeps one entry.
            int i = mListeners.indexOf(watcher);

            if (i >= 0) {
                mListeners.remove(i);
            }
        }

        // Called even for untracked watchers, so those are still detached.
        super.removeTextChangedListener(watcher);
    }

    public void clearTextChangedListeners() {
        if (mListeners != null) {
            for (TextWatcher watcher : mListeners) {
                // Calls super directly so mListeners is not changed while it is being iterated.
                // The editor-action listener stays in place.
                super.removeTextChangedListener(watcher);
            }

            mListeners.clear();
            // Reset to null, and the next add creates a new list.
            mListeners = null;
        }
    }

    public <T> void setExtendedText(T t) {
        // An Integer is taken as a string resource id. A null argument throws NullPointerException
        // at toString.
        if (t instanceof Integer) {
            setText((int) t);
        } else {
            setText(t.toString());
        }
    }

    public EditText getEditText() {
        return this;
    }
}
