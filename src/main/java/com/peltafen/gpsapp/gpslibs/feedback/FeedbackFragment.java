/*
 * Dialog fragment that collects feedback text and sends it to the server, or starts a call to the
 * support hotline. setContent wires the two text fields, the send button and the hotline button to
 * this fragment. The send button and the keyboard's send action both run sendFeedback, which
 * checks the input and the network, starts a FeedbackHandler request with this fragment as
 * listener, and shows a wait dialog. updateResult then receives the reply, dismisses that dialog,
 * and either clears the form and closes or reports failure. The activity reference stored in
 * onInit is used by every later step.
 */
package com.peltafen.gpsapp.gpslibs.feedback;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.peltafen.gpsapp.R;
import com.peltafen.gpsapp.base.HideKeyboardOnTouch;
import com.peltafen.gpsapp.base.ToastUtils;
import com.peltafen.gpsapp.base.dialog.AbstractDialogFragment;
import com.peltafen.gpsapp.base.dialog.DialogWaitRequest;
import com.peltafen.gpsapp.gpslibs.MainActivity;
import com.peltafen.gpsapp.protocol.http.OnReponseListener;
import com.peltafen.gpsapp.protocol.http.user.FeedbackHandler;
import com.peltafen.gpsapp.utils.annotation.MethodMask;
import com.peltafen.gpsapp.widget.ExtendedEditText;
import com.peltafen.gpsapp.widget.button.ButtonIconTextHorizontal;

/**
 * Fragment feed back.
 */
public class FeedbackFragment extends AbstractDialogFragment implements View.OnClickListener, OnReponseListener, TextView.OnEditorActionListener {
    /**
     * Title field; it is cleared after a successful send, but its text is not part of the request.
     */
    private ExtendedEditText sentTitle;
    private ExtendedEditText sentContent;
    private MainActivity main;

    @MethodMask("newInstance")
    public static final FeedbackFragment newInstance() {
        FeedbackFragment fragment = new FeedbackFragment();
        Bundle arguments = buildParentArguments(R.string.feedback_manager_title, R.layout.feedback_fragment);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onInit(View rootView) {
        main = (MainActivity) getActivity();
    }

    @Override
    public void setContent(View rootView) {
        sentTitle = rootView.findViewById(R.id.feedback_sent_title);
        sentTitle.setOnEditorActionListener(this);
        sentContent = rootView.findViewById(R.id.feedback_sent_content);
        sentContent.setOnEditorActionListener(this);
        ButtonIconTextHorizontal sentBtn = rootView.findViewById(R.id.feedback_sent_btn);
        sentBtn.setOnClickListener(this);
        ButtonIconTextHorizontal hotline = rootView.findViewById(R.id.feedback_hotline);
        hotline.setOnClickListener(this);

        // Touching the background outside the fields hides the soft keyboard through the activity.
        rootView.setOnTouchListener(new HideKeyboardOnTouch(main));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == R.id.feedback_sent_btn) {
            sendFeedback();
        } else if (vId == R.id.feedback_hotline) {
            // The hotline number is read from a string resource and handed to the activity to
            // place the call.
            main.callSupport(main.getResources().getString(R.string.feedback_hotline));
        }
    }

    private void sendFeedback() {
        // Checks run in order: the keyboard is hidden first, then an empty content field shows a
        // toast and stops, then without network the method returns with no request and no wait
        // dialog.
        main.hiddenKeyboardForView();

        if (sentContent.getText().toString().isEmpty()) {
            ToastUtils.showToast(main, R.string.feedback_content_empty);
            return;
        }

        if (!main.isShowConnectedNetwork()) {
            return;
        }

        FeedbackHandler handler = new FeedbackHandler(this);
        // Only the logged-in user and the trimmed content are sent. The wait dialog appears after
        // the request starts and is dismissed in updateResult.
        handler.sentFeedBack(main.getLoginUser(), sentContent.getText().toString().trim());
        DialogWaitRequest.show(main);
    }

    @Override
    public <T> void updateResult(int requestCode, T result) {
        // The wait dialog is dismissed before any branch, so it also closes on failure. A null
        // result is treated as a failed connection, and requestCode is not checked because this
        // fragment starts only one kind of request.
        DialogWaitRequest.dismiss(main);
        if (result == null) {
            ToastUtils.showToast(main, R.string.not_connected_server);
            return;
        }

        FeedbackHandler.FeedBackResponseModel model = (FeedbackHandler.FeedBackResponseModel) result;
        if (model.status) {
            sentTitle.setText("");
            sentContent.setText("");
            ToastUtils.showToast(main, R.string.feedback_sent_finish);
            onBackPressed();
        } else {
            ToastUtils.showToast(main, R.string.feedback_sent_not_finish);
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Fires for either field when the keyboard's send key is pressed; returning true consumes
        // the action, and other actions fall through to default handling.
        if (actionId == EditorInfo.IME_ACTION_SEND) {
            sendFeedback();
            return true;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        dismiss();
    }
}
