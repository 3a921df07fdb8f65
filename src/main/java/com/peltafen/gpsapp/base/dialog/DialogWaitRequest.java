/*
 * Static helpers that show a waiting dialog through the activity's showDialog and close it with
 * dismissDialog.
 */
package com.peltafen.gpsapp.base.dialog;

import android.app.Dialog;

import com.peltafen.gpsapp.base.BaseActivity;

public class DialogWaitRequest {
	public static void show(BaseActivity mActivity) {
        show(mActivity, null);
	}

    public static <T> void show(BaseActivity mActivity, final T message) {
        final DialogRequestLayout dialogRequestLayout = new DialogRequestLayout(mActivity);
        // On load, the listener replaces the default title with message. The no-message overload
        // therefore passes null to setText.
        mActivity.showDialog(dialogRequestLayout, new AbstractDialog.OnDialogLoadedListener() {
            @Override
            public void onDialogLoaded(Dialog dialog) {
                dialogRequestLayout.setText(message);
            }
        });
    }

	public static void dismiss(BaseActivity mActivity) {
		mActivity.dismissDialog();
	}

}
