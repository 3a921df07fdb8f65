/*
 * Two-button confirmation dialog. setContent fills in the message, makes the positive and negative
 * buttons dismiss and then call their listeners, and applies custom labels when given. Text
 * setters must run before the first show, because setContent runs only when the Dialog is built.
 * Listeners are read at click time, so they can be changed at any point.
 */
package com.peltafen.gpsapp.base.dialog;

import android.app.Dialog;
import android.view.View;

import com.peltafen.gpsapp.R;
import com.peltafen.gpsapp.base.BaseActivity;
import com.peltafen.gpsapp.widget.ExtendedTextView;

public class DuplicateButtonDialog extends AbstractDialog {

    private Object msg;
    private Object positiveBtnName;
    private Object negativeBtnName;
    /**
     * The positive listener has no field of its own. It is the inherited onClickListener, so
     * setOnClickListener and setPositiveClickListener overwrite each other.
     */
    private View.OnClickListener negativeClickListener;

    public <T> DuplicateButtonDialog(BaseActivity context, T resId) {
        super(context, R.layout.dialog_two_button);
        this.msg = resId;
    }

    public <T> DuplicateButtonDialog(BaseActivity context, T resId, View.OnClickListener onClickListener) {
        super(context, R.layout.dialog_two_button);
        this.msg = resId;
        this.onClickListener = onClickListener;
    }

    @Override
    public void setContent(Dialog dialog) {
        ExtendedTextView alertTextView = (ExtendedTextView) dialog.findViewById(R.id.dialog_two_btn_content);
        alertTextView.setExtendedText(msg);

        ExtendedTextView positiveButton = (ExtendedTextView) dialog.findViewById(R.id.positive_btn);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed before the listener runs. If no listener is set, a click
                // only closes the dialog.
                dismiss();
                if (onClickListener != null) {
                    onClickListener.onClick(view);
                }
            }
        });
        // A null label keeps the button text from the dialog_two_button layout.
        if (positiveBtnName != null) {
            positiveButton.setExtendedText(positiveBtnName);
        }

        ExtendedTextView negativeButton = (ExtendedTextView) dialog.findViewById(R.id.negative_btn);
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                if (negativeClickListener != null) {
                    negativeClickListener.onClick(view);
                }
            }
        });
        if (negativeBtnName != null) {
            negativeButton.setExtendedText(negativeBtnName);
        }
    }

    public <T> void setNegativeButtonText(T negativeBtnId) {
        this.negativeBtnName = negativeBtnId;
    }

    public <T> void setPositiveButtonText(T positiveBtnId) {
        this.positiveBtnName = positiveBtnId;
    }

    public void setNegativeClickListener(View.OnClickListener negativeClickListener) {
        this.negativeClickListener = negativeClickListener;
    }

    public void setPositiveClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }
}
