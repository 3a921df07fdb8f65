/*
 * Builds a settings-style row: an optional title icon, a bold title, a value shown as plain or
 * editable text, an optional trailing "next" element, and an optional panel laid out below the
 * row. The constructor inflates the base layout and reads the XML attributes. The init steps run
 * in a fixed order because initValue checks whether the trailing element ended up hidden. Row
 * clicks are forwarded to the listener from setItemOnClickListener only after an expandable view
 * has been attached. A panel inflated from XML starts hidden, and no code shown here changes its
 * visibility, so callers do that through getExpandableView.
 */
package com.peltafen.gpsapp.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.InflateException;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.peltafen.gpsapp.R;

public class ExpandableRowLayout extends RelativeLayout implements View.OnClickListener {

    /**
     * Kept so views can be inflated and created after the constructor has returned.
     */
    private Context context;

    /**
     * The row area: the panel is placed below it, and it receives the click listener.
     */
    private RelativeLayout mContentView;
    private ImageView iconView;
    private ExtendedTextView titleView = null;
    /**
     * Container for the trailing element. getNextIcon and setNextIcon only look at its first
     * child.
     */
    private RelativeLayout mNextView;
    /**
     * The attached panel, null until one is inflated from XML or added.
     */
    private View mExpandableView;
    /**
     * Holds the single value TextView or EditText created by initValue. The value accessors read
     * child 0.
     */
    private RelativeLayout mValueView;
    private boolean isEditable;

    /**
     * Resource id from rowExpandableLayout, or 0 when the attribute is unset.
     */
    private int expandableRestId;
    private OnClickListener onListener;

    public ExpandableRowLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;
        // Passing this as root attaches the inflated children, so the findViewById calls below can
        // find them.
        inflate(context, R.layout.widget_expandable_row_layout, this);

        // Passed through every init step and recycled only after the last one.
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.ExpandableRowLayout);

        this.mContentView = findViewById(R.id.ExpandableRowLayout_row_view);

        initTitleIcon(typedArray);

        initTitle(typedArray);

        initNextIcon(typedArray);

        // Must run after initNextIcon, because it reads mNextView's visibility.
        initValue(typedArray);

        initExpandableView(typedArray);

        typedArray.recycle();
    }

    private void initTitleIcon(TypedArray typedArray) {
        iconView = findViewById(R.id.ExpandableRowLayout_icon_title);
        // Without a drawable, the icon is removed from layout instead of leaving an empty gap.
        Drawable iconDrawable = typedArray.getDrawable(R.styleable.ExpandableRowLayout_rowTitleIcon);
        if (iconDrawable != null) {
            iconView.setImageDrawable(iconDrawable);
        } else {
            iconView.setVisibility(GONE);
        }
    }

    private void initTitle(TypedArray typedArray) {
        titleView = findViewById(R.id.title_text);
        titleView.setBold();
        String rowTitle = typedArray.getString(R.styleable.ExpandableRowLayout_rowTitle);
        titleView.setText(rowTitle);
    }

    private void initNextIcon(TypedArray typedArray) {
        mNextView = findViewById(R.id.ExpandableRowLayout_icon_next);

        View nextView = null;
        try {
            // rowNext may reference a layout or a drawable. A layout is tried first, and inflating
            // a drawable resource throws, which leads to the catch below.
            int pointRestId = typedArray.getResourceId(R.styleable.ExpandableRowLayout_rowNext, 0);
            if (pointRestId != 0) {
                // Inflated with a null root, so its layout params are set explicitly: button_width
                // wide and centered.
                nextView = inflate(context, pointRestId, null);
                LayoutParams params = new LayoutParams((int) context.getResources().getDimension(R.dimen.button_width), LayoutParams.WRAP_CONTENT);
                params.addRule(CENTER_IN_PARENT);
                nextView.setLayoutParams(params);
                mNextView.addView(nextView);
            } else {
                mNextView.setVisibility(GONE);
            }
        } catch (Resources.NotFoundException | InflateException e) {
            // attribute holds a plain drawable instead of a layout
            Drawable drawable = typedArray.getDrawable(R.styleable.ExpandableRowLayout_rowNext);
            if (drawable != null) {
                // Only this path creates an ImageView child that getNextIcon and setNextIcon can
                // change, unless an inflated layout's root is itself an ImageView.
                nextView = createArrowImageView();
                ((ImageView) nextView).setImageDrawable(drawable);
                mNextView.addView(nextView);
            } else {
                mNextView.setVisibility(GONE);
            }
        }

        if (nextView == null) {
            mNextView.setVisibility(GONE);
        }
    }

    private void initValue(TypedArray typedArray) {
        mValueView = findViewById(R.id.ExpandableRowLayout_value_item);
        // With no trailing element, the value is right-aligned and vertically centered. The new
        // params replace whatever rules the XML layout gave the value container.
        if (mNextView.getVisibility() == GONE) {
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.addRule(ALIGN_PARENT_RIGHT);
            params.addRule(CENTER_VERTICAL);
            mValueView.setLayoutParams(params);
        }

        // Defaults to a read-only value when the attribute is absent.
        isEditable = typedArray.getBoolean(R.styleable.ExpandableRowLayout_rowValueEditable, false);

        TextView textView;
        if (isEditable) {
            textView = createValueEditText();
        } else {
            textView = createValueTextView();
        }
        mValueView.addView(textView);

        // getString gives null when rowValue is unset, which TextView shows as empty text.
        textView.setText(typedArray.getString(R.styleable.ExpandableRowLayout_rowValue));
    }

    public void setIconColorView(int color) {
        iconView.setColorFilter(color);
    }

    private void initExpandableView(TypedArray typedArray) {
        expandableRestId = typedArray.getResourceId(R.styleable.ExpandableRowLayout_rowExpandableLayout, 0);
        if (expandableRestId != 0) {
            // Inflated with a null root and hidden before it is attached.
            mExpandableView = inflate(context, expandableRestId, null);
            mExpandableView.setVisibility(GONE);
            addExpandableView(mExpandableView);
        }
    }

    /**
     * Replaces any previous panel and places the new one under the row. Registering this as the
     * row's click listener is what makes onClick reachable. The visibility of a passed view is
     * left as it is.
     */
    public void addExpandableView(View expandableView) {
        if (mExpandableView != null) {
            removeView(mExpandableView);
        }

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.BELOW, R.id.ExpandableRowLayout_row_view);
        // Margins are raw pixels, not dp.
        params.topMargin = 8;
        params.bottomMargin = 8;
        addView(expandableView, params);
        mExpandableView = expandableView;
        mContentView.setOnClickListener(this);
    }

    public void setIcon(int resourceID) {
        // Forces the icon visible even if XML left it hidden for lack of a drawable.
        iconView.setVisibility(VISIBLE);
        iconView.setImageResource(resourceID);
    }

    public void setIconColor(int color) {
        iconView.setColorFilter(color);
    }

    public void setText(String text) {
        titleView.setText(text);
    }

    public void setText(int stringID) {
        titleView.setText(stringID);
    }

    public void setValueText(String text) {
        // Works for both the editable and read-only value, since EditText is a TextView.
        View textView = mValueView.getChildAt(0);
        if (textView instanceof TextView) {
            ((TextView) textView).setText(text);
        }
    }

    public void setTextSize(int size) {
        // size is taken as raw pixels.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    public void setNextIcon(int iconRestId, int color) {
        // -1 hides the trailing element and right-aligns the value, the same way initValue does.
        // For any other id, the icon and tint change only when child 0 is an ImageView, so an
        // inflated layout is just made visible.
        if (iconRestId == -1) {
            mNextView.setVisibility(GONE);

            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.addRule(ALIGN_PARENT_RIGHT);
            params.addRule(CENTER_VERTICAL);
            mValueView.setLayoutParams(params);
        } else {
            mNextView.setVisibility(VISIBLE);
            View view = mNextView.getChildAt(0);
            if (view instanceof ImageView) {
                ImageView imageView = (ImageView) view;
                imageView.setImageResource(iconRestId);
                imageView.setColorFilter(color);
            }
        }
    }

    /**
     * Removes the current trailing content. The caller's params object is modified by adding
     * CENTER_IN_PARENT. The value view is not repositioned.
     */
    public void setNextView(View view, LayoutParams params) {
        mNextView.removeAllViews();
        mNextView.setVisibility(VISIBLE);
        params.addRule(CENTER_IN_PARENT);
        mNextView.addView(view, params);
    }

    public RelativeLayout getNextView() {
        return mNextView;
    }

    /**
     * Returns null when the trailing child is an inflated layout or there is none.
     */
    public ImageView getNextIcon() {
        View view = mNextView.getChildAt(0);
        if (view instanceof ImageView) {
            return (ImageView) view;
        }
        return null;
    }

    public ExtendedTextView getTitleView() {
        return titleView;
    }

    /**
     * Only swaps the reference used by setText, setTitleColor and the like. The view shown in the
     * layout stays in place.
     */
    public void setTitleView(ExtendedTextView titleView) {
        this.titleView = titleView;
    }

    public void setTitleColor(int color) {
        titleView.setTextColor(color);
    }

    /**
     * These flags apply to this layout itself, not to the inner row view that carries the click
     * listener.
     */
    public void setClickDisable() {
        this.setClickable(false);
        this.setFocusable(false);
    }

    public void setClickEnable() {
        this.setClickable(true);
        this.setFocusable(true);
    }

    public TextView getValueView() {
        View view = mValueView.getChildAt(0);
        if (view instanceof TextView) {
            return (TextView) view;
        }
        return null;
    }

    private ExtendedTextView createValueTextView() {
        ExtendedTextView view = new ExtendedTextView(context);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_IN_PARENT);
        view.setLayoutParams(params);
        // Read-only values use main_bg, while editable ones use dark_main.
        view.setTextColor(ContextCompat.getColor(context, R.color.main_bg));
        // getDimension returns pixels, truncated to int and applied as px.
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) context.getResources().getDimension(R.dimen.font_body_two));
        return view;
    }

    private ExtendedEditText createValueEditText() {
        ExtendedEditText view = new ExtendedEditText(context);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_IN_PARENT);
        view.setLayoutParams(params);
        view.setTextColor(ContextCompat.getColor(context, R.color.dark_main));
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) context.getResources().getDimension(R.dimen.font_body_two));
        // The editable value accepts plain text input only.
        view.setInputType(InputType.TYPE_CLASS_TEXT);
        return view;
    }

    private ImageView createArrowImageView() {
        ImageView view = new ImageView(context);
        // Square icon, with ic_size_small pixels on each side.
        int size = (int) context.getResources().getDimension(R.dimen.ic_size_small);
        LayoutParams params = new LayoutParams(size, size);
        params.addRule(CENTER_IN_PARENT);
        view.setLayoutParams(params);
        view.setAdjustViewBounds(true);
        return view;
    }

    public void setItemOnClickListener(OnClickListener onListener) {
        this.onListener = onListener;
    }

    @Override
    public void onClick(View v) {
        // Guard for clicks arriving before any panel exists.
        if (mExpandableView == null) {
            return;
        }
        if (onListener != null) {
            // Forwards the clicked row view, not this layout.
            onListener.onClick(v);
        }
    }

    public View getExpandableView() {
        return mExpandableView;
    }
}
