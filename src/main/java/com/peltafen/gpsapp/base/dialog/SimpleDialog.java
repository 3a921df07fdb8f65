/*
 * One-button message dialog that acts as its own button listener. setContent sets the message and
 * an optional label. A click dismisses the dialog, unless that is disabled, and then runs the
 * caller's listener.
 */
package com.peltafen.gpsapp.base.dialog;

import android.app.Dialog;
import android.view.View;

import com.peltafen.gpsapp.R;
import com.peltafen.gpsapp.base.BaseActivity;
import com.peltafen.gpsapp.widget.ExtendedTextView;

public class SimpleDialog extends AbstractDialog implements View.OnClickListener {

    private Object msg;
    private Object okBtnName;
    /**
     * When setEnableDismis sets this to false, a click leaves the dialog up but still runs
     * onClickListener.
     */
    private boolean isEnableDismis = true;

    public <T> SimpleDialog(BaseActivity context, T resId) {
        super(context, R.layout.dialog_one_button);
        this.msg = resId;
    }

    public <T> SimpleDialog(BaseActivity context, T resId, View.OnClickListener onClickListener) {
        super(context, R.layout.dialog_one_button);
        this.msg = resId;
        this.onClickListener = onClickListener;
    }

    @Override
    public void setContent(Dialog dialog) {
        ExtendedTextView alertTextView = (ExtendedTextView) dialog.findViewById(R.id.alert_textview);
        alertTextView.setExtendedText(msg);

        ExtendedTextView okBtn = (ExtendedTextView) dialog.findViewById(R.id.ok_btn);
        okBtn.setOnClickListener(this);
        // A null okBtnName keeps the label from dialog_one_button. setButtonText only has an
        // effect before the first show builds the Dialog.
        if (okBtnName != null) {
            okBtn.setExtendedText(okBtnName);
        }
    }

    public <T> void setButtonText(T okBtnId) {
        this.okBtnName = okBtnId;
    }

    @Override
    public void onClick(View view) {
        if (isEnableDismis)
            dismiss();
        if (onClickListener != null) {
            onClickListener.onClick(view);
        }
    }

    public void setEnableDismis(boolean isEnableDismis) {
        this.isEnableDismis = isEnableDismis;
    }
}
