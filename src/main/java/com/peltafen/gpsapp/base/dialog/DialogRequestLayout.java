/*
 * Waiting dialog that shows one message in the waiting_reason text view, defaulting to the
 * dialog_waiting_title string.
 */
package com.peltafen.gpsapp.base.dialog;

import android.app.Dialog;

import com.peltafen.gpsapp.R;
import com.peltafen.gpsapp.base.BaseActivity;
import com.peltafen.gpsapp.widget.ExtendedTextView;

public final class DialogRequestLayout extends AbstractDialog {

    private Object mMessage;
    private ExtendedTextView desView;

    public <T> DialogRequestLayout(BaseActivity context, T messageRes) {
        super(context, R.layout.dialog_waiting_request);
        this.mMessage = messageRes;
    }

    public <T> DialogRequestLayout(BaseActivity context) {
        this(context, R.string.dialog_waiting_title);
    }

    @Override
    public void setContent(Dialog dialog) {
        desView = (ExtendedTextView) dialog.findViewById(R.id.waiting_reason);
        desView.setExtendedText(mMessage);
    }

    /**
     * desView exists only after the first show has run setContent. Before that, this call throws
     * NullPointerException.
     */
    public <T> void setText(T text) {
        desView.setExtendedText(text);
    }

}
