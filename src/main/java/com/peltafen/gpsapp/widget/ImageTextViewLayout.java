/*
 * Compound view that inflates an icon-and-text layout into a RelativeLayout and forwards its
 * setters to the inflated ImageView and ExtendedTextView. Both constructors call init first, which
 * inflates the layout and resolves both children, so every later setter relies on those fields.
 * The XML constructor then applies styled attributes in order: icon and its visibility, text, text
 * color, all-caps and icon tint.
 */
package com.peltafen.gpsapp.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.DrawableRes;

import com.peltafen.gpsapp.R;

public class ImageTextViewLayout extends RelativeLayout {

    private ExtendedTextView textview;
    private ImageView icon;
    private Context mContext;

    public ImageTextViewLayout(final Context context) {
        super(context);
        init();
    }

    public ImageTextViewLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();

        // Attributes are read only after init, because the children they style must already exist.
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ImageTextViewLayout);

        final Drawable dImage = a.getDrawable(R.styleable.ImageTextViewLayout_imageTextIcon);
        // With no icon attribute the ImageView is GONE, so it takes no layout space rather than
        // leaving an empty gap.
        if (dImage != null) {
            icon.setVisibility(VISIBLE);
            icon.setImageDrawable(dImage);
        } else {
            icon.setVisibility(GONE);
        }

        final String textValue = a.getString(R.styleable.ImageTextViewLayout_imageTextText);
        textview.setText(textValue);

        // -1 serves as the "not set" default, so an attribute equal to opaque white (0xFFFFFFFF ==
        // -1) is also skipped and the layout's color stays.
        final int textColor = a.getColor(R.styleable.ImageTextViewLayout_imageTextColor, -1);
        if (textColor != -1) {
            textview.setTextColor(textColor);
        }

        final boolean textAllCap = a.getBoolean(R.styleable.ImageTextViewLayout_imageTextAllCaps, false);
        textview.setAllCaps(textAllCap);

        final int imageColor = a.getColor(R.styleable.ImageTextViewLayout_imageTextIconColor, -1);
        if (imageColor != -1) {
            // MULTIPLY scales each icon pixel by the color, tinting it while keeping its shading.
            icon.setColorFilter(imageColor, PorterDuff.Mode.MULTIPLY);
        }
        // Recycling returns the TypedArray to the system pool; it must not be read after this.
        a.recycle();
    }

    private void init() {
        mContext = getContext();
        inflate(mContext, R.layout.widget_image_textview, this);
        textview = (ExtendedTextView) findViewById(R.id.ImageTextViewLayout_TextView);
        icon = (ImageView) findViewById(R.id.ImageTextViewLayout_Image);
    }

    public ExtendedTextView getTextView() {
        return textview;
    }

    public ImageView getIcon() {
        return icon;
    }

    public void setIcon(@DrawableRes int drawableId) {
        // Passing 0 skips tinting, so any color filter already on the icon stays in place.
        this.setIcon(drawableId, 0);
    }
    public void setTextColor(int color){
        textview.setTextColor(color);
    }


    public void setIcon(@DrawableRes int drawableId, final int color) {
        icon.setImageResource(drawableId);
        if (color != 0) {
            icon.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        }
    }
    public void setBkgResource(@DrawableRes int drawableId) {
        setBackgroundResource(drawableId);
    }
    public void setSizeImage(int dp){
        // The padding shrinks the drawn image inside the view's bounds; setPadding takes pixels,
        // and no dp conversion happens here.
        icon.setPadding(dp,dp,dp,dp);
    }

    public String getText() {
        // Trimmed, so text " 12 " comes back as "12".
        return textview.getText().toString().trim();
    }

    /**
     * An Integer goes to setText(int) and is resolved as a string resource id, not printed; any
     * other type shows its toString, e.g. 3.5 shows "3.5". Null leaves the current text.
     */
    public <T> void setText(T value) {
        if (value == null) {
            return;
        }

        if (value instanceof Integer) {
            textview.setText((int) value);
        } else {
            textview.setText(value.toString());
        }
    }
    public void setBoldText(){
        // A null typeface with a style selects the default family in that style.
        textview.setTypeface(null, Typeface.BOLD);
    }
    public void setNormalText(){
        textview.setTypeface(null, Typeface.NORMAL);
    }
    public void setSingleLine(){
        textview.setSingleLine();
    }
}
