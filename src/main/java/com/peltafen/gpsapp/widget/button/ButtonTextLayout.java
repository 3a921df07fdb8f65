/*
 * Text-only footer button reusing the footer layout with its icon hidden; only the XML constructor
 * exists, applying text and text color from FooterButton attributes before later setters adjust
 * text or typeface.
 */
package com.peltafen.gpsapp.widget.button;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.peltafen.gpsapp.R;
import com.peltafen.gpsapp.base.Font;
import com.peltafen.gpsapp.widget.ExtendedTextView;

public class ButtonTextLayout extends LinearLayout {
    private ExtendedTextView textView;
    private ImageView icon;
    public ButtonTextLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.widget_footer_button, this);
        final TypedArray typedArray = context.obtainStyledAttributes(
                attrs, R.styleable.FooterButton);
        String titleText = typedArray.getString(R.styleable.FooterButton_footerText);
        textView = (ExtendedTextView) findViewById(R.id.footer_button_text);
        textView.setText(titleText);
        final int textColor = typedArray.getColor(R.styleable.FooterButton_footerTextColor, -1);
        // -1 marks "unset", so opaque white (== -1) is skipped as well.
        if (textColor != -1) {
            textView.setTextColor(textColor);
        }
        icon = (ImageView)findViewById(R.id.footer_button_icon);
        // GONE removes the icon from layout so the text alone fills the button.
        icon.setVisibility(GONE);
        typedArray.recycle();
    }
    public void setTextColor(int color){
        textView.setTextColor(color);
    }
    public void setTextTitle(int resId){
        textView.setText(resId);
    }
    public void setTextTitle(String text){
        textView.setText(text);
    }
    public void setTextRegular(){
        // Replaces the whole typeface with the shared Font constant, discarding any bold style.
        textView.setTypeface(Font.ROBOTO_REGULAR);
    }
}
