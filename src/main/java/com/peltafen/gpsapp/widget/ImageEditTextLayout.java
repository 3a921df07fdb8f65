/*
 * Builds a text-entry row from a leading icon, an ExtendedEditText and a trailing value icon, all
 * inflated from one layout. The attribute constructor sets icons, hint, caps, background, input
 * type and IME action from XML. The plain constructor only inflates, leaving the icons as the
 * layout defines them. Most public methods pass straight through to the inner edit text.
 */
package com.peltafen.gpsapp.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peltafen.gpsapp.R;

public class ImageEditTextLayout extends RelativeLayout {

    private Context mContext;
    private ImageView icon, iconValue;
    private ExtendedEditText editText;

    public ImageEditTextLayout(Context context) {
        super(context);
        init();
    }

    @SuppressLint("Recycle")
    public ImageEditTextLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Must run before reading attributes, because it looks up the views being configured.
        init();
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ImageEditTextLayout);

        Drawable iconDrawable = array.getDrawable(R.styleable.ImageEditTextLayout_editIcon);

        if (iconDrawable != null) {
            icon.setVisibility(VISIBLE);
            icon.setImageDrawable(iconDrawable);
        } else {
            icon.setVisibility(GONE);
        }

        Drawable iconValueDrawable = array.getDrawable(R.styleable.ImageEditTextLayout_editValueIcon);

        if (iconValueDrawable != null) {
            iconValue.setVisibility(VISIBLE);
            iconValue.setImageDrawable(iconValueDrawable);
        } else {
            iconValue.setVisibility(GONE);
        }

        String hint = array.getString(R.styleable.ImageEditTextLayout_editHint);
        editText.setHint(hint);

        // -1 means no color was given. Otherwise, MULTIPLY mode darkens the drawable by the color.
        int iconColor = array.getColor(R.styleable.ImageEditTextLayout_editIconColor, -1);
        if (iconColor != -1) {
            icon.setColorFilter(iconColor, PorterDuff.Mode.MULTIPLY);
        }

        boolean isAllCaps = array.getBoolean(R.styleable.ImageEditTextLayout_editAllCaps, false);
        // Only changes how the text is displayed, while typed text keeps its case. setTextAllCaps
        // instead converts input through a filter.
        editText.setAllCaps(isAllCaps);

        Drawable backgroundEditText = array.getDrawable(R.styleable.ImageEditTextLayout_editBackground);

        if (backgroundEditText != null)
            editText.setBackground(backgroundEditText);

        // Defaults to plain text with suggestions turned off.
        int inputType = array.getInt(R.styleable.ImageEditTextLayout_editInputType, EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

        editText.setInputType(inputType);

        // Defaults to the Next IME action.
        int imeOption = array.getInt(R.styleable.ImageEditTextLayout_editImeOptions, EditorInfo.IME_ACTION_NEXT);

        editText.setImeOptions(imeOption);

        array.recycle();
    }

    private void init() {
        mContext = getContext();
        inflate(mContext, R.layout.widget_image_edittext, this);

        editText = findViewById(R.id.ImageEditTextLayout_EditText);
        icon = findViewById(R.id.ImageEditTextLayout_Image);
        iconValue = findViewById(R.id.ImageEditTextLayout_ValueImage);
    }


    public void setIconColor(int color) {
        // The single-argument form uses SRC_ATOP mode, unlike MULTIPLY used for the XML color.
        icon.setColorFilter(color);
    }

    public void setIconValueColor(int color) {
        iconValue.setColorFilter(color);
    }

    public void setIconValueHide() {
        iconValue.setVisibility(GONE);
    }

    public void setIconValueShow() {
        iconValue.setVisibility(VISIBLE);
    }

    public ExtendedEditText getEditText() {
        return editText;
    }

    public void setEditTextColor(int color) {
        editText.setTextColor(color);
    }

    public void setTextAllCaps() {
        // Replaces all filters, so calling this after setMaxLength drops the length limit, and the
        // reverse also holds.
        InputFilter[] allCaps = new InputFilter[]{new InputFilter.AllCaps()};
        editText.setFilters(allCaps);
    }

    public ImageView getIcon() {
        return icon;
    }

    public void setBoldText() {
        editText.setTypeface(null, Typeface.BOLD);
    }

    public String getText() {
        // Trimmed, so text made only of whitespace returns "".
        return editText.getText().toString().trim();
    }

    public void setMaxLength(int maxLength) {
        InputFilter[] filterMaxLength = new InputFilter[]{new InputFilter.LengthFilter(maxLength)};
        editText.setFilters(filterMaxLength);
    }

    public <T> void setText(T t) {
        // An Integer is taken as a string resource id. A null argument throws NullPointerException
        // at toString.
        if (t instanceof Integer) {
            editText.setText((int) t);
        } else {
            editText.setText(t.toString());
        }
    }

    public void setOnEditorActionListener(TextView.OnEditorActionListener listenerEditor) {
        editText.setOnEditorActionListener(listenerEditor);
    }

    public void addTextChangedListener(TextWatcher textWatcher) {
        // Goes through ExtendedEditText's override, so the watcher is tracked and may also become
        // the editor-action listener.
        editText.addTextChangedListener(textWatcher);
    }
}
