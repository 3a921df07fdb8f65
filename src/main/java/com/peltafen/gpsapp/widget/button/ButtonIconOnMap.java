/*
 * Map overlay button that inflates a single-icon layout into a RelativeLayout; creatSubView must
 * run before mIcon is touched, and both constructors call it first.
 */
package com.peltafen.gpsapp.widget.button;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;

import com.peltafen.gpsapp.R;

public class ButtonIconOnMap extends RelativeLayout {
    private Context main;
    private ImageView mIcon;
    public ButtonIconOnMap(Context context) {
        super(context);
        main = context;
        creatSubView();
    }

    public ButtonIconOnMap(Context context, AttributeSet attrs) {
        super(context, attrs);
        main = context;
        creatSubView();
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ButtonIconOnMap);
        Drawable img = a.getDrawable(R.styleable.ButtonIconOnMap_mapButtonIcon);
        // A missing attribute yields null, which clears the icon.
        mIcon.setImageDrawable(img);
        a.recycle();
    }
    public void creatSubView(){
        inflate(main, R.layout.widget_button_on_map, this);
        mIcon = findViewById(R.id.icon);
    }
    public void setImageResource(@DrawableRes int resId){
        mIcon.setImageResource(resId);
    }
    public void setIconColor(@ColorInt int color){
        // The one-argument setColorFilter uses SRC_ATOP, replacing the icon's colors with the
        // given color while keeping its transparency.
        mIcon.setColorFilter(color);
    }
}
