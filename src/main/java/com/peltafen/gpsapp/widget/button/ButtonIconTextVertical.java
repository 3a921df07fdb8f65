/*
 * Vertical icon-over-text button that routes clicks through itself. init inflates the layout,
 * makes the text bold and registers this view as its own click listener with the superclass; the
 * overridden setOnClickListener then only stores the caller's listener. Each tap reaches onClick,
 * which takes a lock, logs the label and forwards to the stored listener.
 */
package com.peltafen.gpsapp.widget.button;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.ColorInt;

import com.peltafen.gpsapp.R;
import com.peltafen.gpsapp.utils.LogFile;
import com.peltafen.gpsapp.widget.ExtendedTextView;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class ButtonIconTextVertical extends LinearLayout implements View.OnClickListener {
    private ExtendedTextView textView;
    private ImageView iconView;
    /**
     * Caller's listener, held here because setOnClickListener is redirected.
     */
    private OnClickListener clickListener;
    /**
     * Reentrant, so a listener that triggers another click on the same thread reacquires it
     * instead of blocking.
     */
    private Lock lock;

    public ButtonIconTextVertical(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ButtonIconTextVertical);
        final String textValue = a.getString(R.styleable.ButtonIconTextVertical_verticalText);
        textView.setText(textValue);
        final int textColor = a.getColor(R.styleable.ButtonIconTextVertical_verticalTextColor, -1);
        if (textColor != -1) {
            textView.setTextColor(textColor);
        }
        final Drawable dImage = a.getDrawable(R.styleable.ButtonIconTextVertical_verticalIcon);
        iconView.setImageDrawable(dImage);
        final int imageColor = a.getColor(R.styleable.ButtonIconTextVertical_verticalIconColor, -1);
        if(imageColor != -1){
            // MULTIPLY tints the icon from the XML color; -1 (also opaque white) means no tint.
            iconView.setColorFilter(imageColor, PorterDuff.Mode.MULTIPLY);
        }
        a.recycle();
    }

    public ButtonIconTextVertical(Context context) {
        super(context);
        init();
    }

    private void init(){
        inflate(getContext(), R.layout.widget_btn_vertical_text_icon,this);
        iconView = findViewById(R.id.btn_vartical_icon);
        textView = findViewById(R.id.btn_vartical_text);
        textView.setBold();
        lock = new ReentrantLock();
        // super is used because the overridden setOnClickListener would store this view as its own
        // listener instead of registering it.
        super.setOnClickListener(this);
    }
    public void setText(int resid){
        textView.setText(resid);
    }
    public void setText(String text){
        textView.setText(text);
    }
    public void setTextColor(@ColorInt int color){
        textView.setTextColor(color);
    }
    public void setIcon(int drawableId, @ColorInt int color){
        iconView.setImageResource(drawableId);
        // Color 0 skips tinting; otherwise SRC_ATOP replaces the icon's colors.
        if(color != 0){
            iconView.setColorFilter(color);
        }
    }
    public void setColorFilter(int color){
        iconView.setColorFilter(color);
    }
    public void setIconResource(int drawableId)
    {
        iconView.setImageResource(drawableId);
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        // Not passed to the superclass, which keeps this view registered; null simply disables
        // forwarding.
        clickListener = listener;
    }

    @Override
    public void onClick(View v) {
        // The unlock in finally releases the lock even if the listener throws.
        try {
            lock.lock();
            if(clickListener != null){

                // Logs the current label so each forwarded click can be traced.
                LogFile.e("ButtonIconTextVertical onClick: " + textView.getText().toString());
                clickListener.onClick(v);
            }
        }finally {
            lock.unlock();
        }
    }
}
