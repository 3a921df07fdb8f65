/*
 * Footer-style button pairing an icon and a text in a horizontal LinearLayout. Each constructor
 * inflates the layout and resolves both children; the XML constructor then applies text, icon,
 * text color and a MULTIPLY icon tint from the FooterButton attributes. Later setters replace
 * text, icon, tint or background, and the enable pair toggles interaction.
 */
package com.peltafen.gpsapp.widget.button;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.peltafen.gpsapp.R;
import com.peltafen.gpsapp.widget.ExtendedTextView;

public class ButtonIconTextHorizontal extends LinearLayout {
    private ExtendedTextView textView;
    private ImageView iconView;
    private Drawable defaultIcon;

    public ButtonIconTextHorizontal(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.widget_footer_button, this);
        textView = (ExtendedTextView) findViewById(R.id.footer_button_text);
        iconView = (ImageView) findViewById(R.id.footer_button_icon);

        final TypedArray typedArray = context.obtainStyledAttributes(
                attrs, R.styleable.FooterButton);

        textView.setText(typedArray.getString(R.styleable.FooterButton_footerText));

        // Kept in a field as well as shown; with no attribute it is null and the icon is empty.
        defaultIcon = typedArray.getDrawable(R.styleable.FooterButton_footerIcon);
        iconView.setImageDrawable(defaultIcon);

        final int textColor = typedArray.getColor(R.styleable.FooterButton_footerTextColor, -1);
        // -1 is the "unset" default, so opaque white (== -1) is skipped as well.
        if (textColor != -1) {
            textView.setTextColor(textColor);
        }
        final int iconColor = typedArray.getColor(R.styleable.FooterButton_footerIconColor, -1);
        if(iconColor != -1){
            iconView.setColorFilter(iconColor, PorterDuff.Mode.MULTIPLY);
        }

        // The TypedArray must not be read after recycling.
        typedArray.recycle();
    }

    /**
     * Code-created instances get no text, icon or tint until the setters are called.
     */
    public ButtonIconTextHorizontal(Context context) {
        super(context);
        inflate(context, R.layout.widget_footer_button, this);
        textView = (ExtendedTextView) findViewById(R.id.footer_button_text);
        iconView = (ImageView) findViewById(R.id.footer_button_icon);

    }
    public void setTextHeader(int text){
        textView.setText(text);
    }
    public void setTextHeader(String text){
        textView.setText(text);
    }
    public void setTextColor(int color){
        textView.setTextColor(color);
    }
    public void setIconResource(int iconRes){
        iconView.setImageResource(iconRes);
    }
    public void setIconColorFilter(int iconColor){
        // Uses SRC_ATOP, which recolors the icon to a flat color, unlike the MULTIPLY tint from
        // XML.
        iconView.setColorFilter(iconColor);
    }
    public void setBkgButton(int color){
        setBackgroundColor(color);
    }
    public void enabledClick(){
        // Both flags change together so the view looks disabled and ignores taps when disabled,
        // and the reverse.
        setEnabled(true);
        setClickable(true);

    }
    public void disableClick(){
        setEnabled(false);
        setClickable(false);

    }
}
