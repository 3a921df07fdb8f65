/*
 * Shows two labels side by side, inflated from one layout, with setters for their text, color,
 * weight and line mode. Both constructors run init, so the labels exist before any setter is
 * called.
 */
package com.peltafen.gpsapp.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.peltafen.gpsapp.R;

public class ExtendedDoubleTextView extends LinearLayout {

    private Context mContext;
    private ExtendedTextView tvLeft, tvRight;

    public ExtendedDoubleTextView(Context context) {
        super(context);
        init();
    }

    public ExtendedDoubleTextView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init();
    }

    private void init() {
        mContext = getContext();
        inflate(mContext, R.layout.widget_double_textview, this);

        tvLeft = findViewById(R.id.DoubeTextViewLayout_Left);
        tvRight = findViewById(R.id.DoubeTextViewLayout_Right);
    }

    public void setTextLeftColor(int color) {
        tvLeft.setTextColor(color);
    }

    public void setTextRightColor(int color) {
        tvRight.setTextColor(color);
    }

    public <T> void setLeftText(T t) {
        // A null value leaves the current text unchanged.
        if (t == null) return;
        // An Integer is treated as a string resource id and anything else goes through toString. A
        // plain count must therefore be passed as a String, or it is looked up as a resource.
        if (t instanceof Integer) tvLeft.setText((int) t);
        else tvLeft.setText(t.toString());
    }

    public <T> void setRightText(T t) {
        if (t == null) return;
        if (t instanceof Integer) tvRight.setText((int) t);
        else tvRight.setText(t.toString());
    }

    public <T> void setText(T leftContent, T rightContent) {
        // If either value is null, neither label changes.
        if (leftContent == null || rightContent == null) return;
        // Resource ids are used only when both values are Integers. With a mix, such as an Integer
        // and a String, the Integer is shown as digits.
        if (leftContent instanceof Integer && rightContent instanceof Integer) {
            tvLeft.setText((int) leftContent);
            tvRight.setText((int) rightContent);
        } else {
            tvLeft.setText(leftContent.toString());
            tvRight.setText(rightContent.toString());
        }
    }

    public void setBoldTextLeft() {
        tvLeft.setTypeface(null, Typeface.BOLD);
    }

    public void setBoldTextRight() {
        tvRight.setTypeface(null, Typeface.BOLD);
    }

    public void setSingleLine() {
        // ExtendedTextView's override makes each label a single line ending in an ellipsis.
        tvLeft.setSingleLine();
        tvRight.setSingleLine();
    }
}
