/*
 * Compound LinearLayout holding an icon, a description text, a value text and a bottom divider,
 * inflated by init before anything else runs. The XML constructor styles only the icon and the
 * description; the value text is filled solely through setTextValue or by callers using
 * getTextValue. Most setters mirror the single-text widget but act on the description view.
 */
package com.peltafen.gpsapp.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.DrawableRes;

import com.peltafen.gpsapp.R;

public class ImageTwoTextViewLayout extends LinearLayout {

    private ImageView icon;
    private ExtendedTextView textDes;
    private ExtendedTextView textValue;
    private View dividerBottom;

    private Context mContext;

    public ImageTwoTextViewLayout(final Context context) {
        super(context);
        init();
    }

    public ImageTwoTextViewLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();

        // Reads the ImageTextViewLayout styleable. XML attributes style only the
        // description text and the icon, never textValue.
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ImageTextViewLayout);

        final Drawable dImage = a.getDrawable(R.styleable.ImageTextViewLayout_imageTextIcon);
        // A missing icon attribute hides the icon with GONE so the texts shift into its space.
        if (dImage != null) {
            icon.setVisibility(VISIBLE);
            icon.setImageDrawable(dImage);
        } else {
            icon.setVisibility(GONE);
        }

        final String description = a.getString(R.styleable.ImageTextViewLayout_imageTextText);
        textDes.setText(description);

        final int textColor = a.getColor(R.styleable.ImageTextViewLayout_imageTextColor, -1);
        // -1 marks "not set", so an attribute of opaque white (== -1) leaves the layout's color
        // unchanged.
        if (textColor != -1) {
            textDes.setTextColor(textColor);
        }

        final boolean textAllCap = a.getBoolean(R.styleable.ImageTextViewLayout_imageTextAllCaps, false);
        textDes.setAllCaps(textAllCap);

        final int imageColor = a.getColor(R.styleable.ImageTextViewLayout_imageTextIconColor, -1);
        if (imageColor != -1) {
            // MULTIPLY tints the icon by multiplying its pixels with the color.
            icon.setColorFilter(imageColor, PorterDuff.Mode.MULTIPLY);
        }
        // The TypedArray is returned to the pool and must not be used afterwards.
        a.recycle();
    }

    private void init() {
        mContext = getContext();
        inflate(mContext, R.layout.widget_image_double_textview, this);
        icon = (ImageView) findViewById(R.id.ImageTextViewLayout_Image);
        textDes = (ExtendedTextView) findViewById(R.id.ImageTextViewLayout_TextView);
        textValue = (ExtendedTextView) findViewById(R.id.ImageTextViewLayout_TextView_Sub);
        dividerBottom = findViewById(R.id.divider_bottom);
    }

    /**
     * Takes a View visibility constant: VISIBLE, INVISIBLE or GONE.
     */
    public void setDividerVisible(int visible){
        dividerBottom.setVisibility(visible);
    }
    public ExtendedTextView getTextView() {
        return textDes;
    }

    public ImageView getIcon() {
        return icon;
    }

    public void setIcon(@DrawableRes int drawableId) {
        // Color 0 means no tint is applied and an existing filter is kept.
        this.setIcon(drawableId, 0);
    }
    public void setTextColor(int color){
        textDes.setTextColor(color);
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
        // Equal padding on all sides shrinks the image; the value is applied as pixels.
        icon.setPadding(dp,dp,dp,dp);
    }

    public String getText() {
        // Reads the description, not the value text, trimmed of surrounding spaces.
        return textDes.getText().toString().trim();
    }

    /**
     * Integers are treated as string resource ids for the description; other types use toString;
     * null is ignored.
     */
    public <T> void setText(T value) {
        if (value == null) {
            return;
        }

        if (value instanceof Integer) {
            textDes.setText((int) value);
        } else {
            textDes.setText(value.toString());
        }
    }
    /**
     * Unlike setText, an Integer is shown as its digits: 42 becomes "42" instead of a resource
     * lookup. Null leaves the current value.
     */
    public <T> void setTextValue(T value) {
        if (value == null) {
            return;
        }

        if (value instanceof Integer) {
            textValue.setText("" + (int) value);
        } else {
            textValue.setText(value.toString());
        }
    }
    public ExtendedTextView getTextValue() {
        return textValue;
    }

    public void setBoldText(){
        textDes.setTypeface(null, Typeface.BOLD);
    }
    public void setNormalText(){
        textDes.setTypeface(null, Typeface.NORMAL);
    }
    public void setSingleLine(){
        // Applies only to the description; the value text keeps its own line settings.
        textDes.setSingleLine();
    }
}
