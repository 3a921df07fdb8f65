/*
 * AppCompatTextView that defaults to the app's regular font, with shortcuts for typeface style and
 * for setting text from a resource id or an HTML-formatted value.
 */
package com.peltafen.gpsapp.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.peltafen.gpsapp.base.Font;

public class ExtendedTextView extends AppCompatTextView {

    public ExtendedTextView(Context context) {
        super(context);
        init();
    }

    public ExtendedTextView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init();
    }

    public void init() {
        setTypeface(Font.ROBOTO_REGULAR);
    }

    @Override
    public void setSingleLine() {
        // Instead of true single-line mode, limits the view to one visible line ending in an
        // ellipsis. The boolean overload is called, so this method does not recurse.
        super.setSingleLine(false);
        setSingleLine(false);
        setEllipsize(TextUtils.TruncateAt.END);
        setLines(1);
    }

    public void setBold() {
        setTypeface(null, Typeface.BOLD);
    }

    public void setRegular() {
        setTypeface(Font.ROBOTO_REGULAR);
    }

    public void setItalic() {
        setTypeface(null, Typeface.ITALIC);
    }

    /**
     * Clears any transformation, such as password masking or all-caps.
     */
    public void setTransformationMethod() {
        setTransformationMethod(null);
    }

    public <T> void setExtendedText(T t) {
        if (t == null) return;
        if (t instanceof Integer) {
            setText((int) t);
        } else {
            // Non-Integer values are parsed as HTML, so "<b>5</b>" shows a bold 5, while a literal
            // < or & must be escaped.
            setText(Html.fromHtml(t.toString()));
        }
    }
}
