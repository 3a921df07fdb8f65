/*
 * Builds a themed Android Dialog from a layout the first time show is called and reuses it on
 * later calls, with subclasses binding their views in setContent. show creates the Dialog, applies
 * the layout and the cancelable flag, calls setContent once, then runs the loaded listener and
 * displays the Dialog. dismiss acts only when the Dialog exists and is showing. On first build, a
 * process-wide counter gives the instance an id unless setId already set a nonzero one.
 * onUpdateChange lets callers invoke a subclass method by name.
 */
package com.peltafen.gpsapp.base.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

import com.peltafen.gpsapp.R;
import com.peltafen.gpsapp.base.BaseActivity;
import com.peltafen.gpsapp.base.ToastUtils;
import com.peltafen.gpsapp.utils.LogFile;

import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class AbstractDialog {
    /**
     * Shared by every dialog subclass, so ids given out in show run 1, 2, 3 in build order across
     * all instances.
     */
    private static final AtomicInteger mAtomic = new AtomicInteger(0);
    protected BaseActivity mBaseActivity;
    protected View.OnClickListener onClickListener;
    /**
     * Read only when the Dialog is first built, so setCancelable after the first show does not
     * change the existing Dialog.
     */
    private boolean isCancelable = false;
    private int theme = R.style.Theme_Dialog;
    private int mLayoutId;
    private Dialog mDialog;
    private OnDialogLoadedListener mDialogLoadedListener;
    private DialogInterface.OnDismissListener dialogInterface;
    private int mId;

    public AbstractDialog(BaseActivity context, int mLayout) {
        this(context, mLayout, false);
    }

    public AbstractDialog(BaseActivity context, int mLayout, boolean cancelable) {
        mBaseActivity = context;
        isCancelable = cancelable;
        mLayoutId = mLayout;
        theme = R.style.Theme_Dialog;
    }

    public void show() {
        show(null);
    }

    public void show(OnDialogLoadedListener listener) {
        ToastUtils.hideToast();
        // Later calls reuse the same Dialog and views, so setContent does not run again and values
        // changed after the first show are not rebound.
        if (mDialog == null) {
            mDialog = new Dialog(mBaseActivity, theme);
            if (mId == 0) {
                mId = mAtomic.incrementAndGet();
            }
            mDialog.setContentView(mLayoutId);
            mDialog.setCancelable(isCancelable);
            setContent(mDialog);
        }

        // The listener runs on every show, after setContent, so it can adjust views setContent
        // created. Without one given here, the listener set or given before runs.
        if (listener != null) {
            mDialogLoadedListener = listener;
        }
        if (mDialogLoadedListener != null) {
            mDialogLoadedListener.onDialogLoaded(mDialog);
        }
        mDialog.show();
    }

    public void dismiss() {
        if (isShowing()) {
            mDialog.dismiss();
        }
    }

    public void setOnDialogLoadedListener(OnDialogLoadedListener listenr) {
        mDialogLoadedListener = listenr;
    }

    public AbstractDialog setCancelable(boolean cancelable) {
        this.isCancelable = cancelable;
        return this;
    }

    public AbstractDialog setDialogInterface(DialogInterface.OnDismissListener dialogInterface) {
        this.dialogInterface = dialogInterface;
        return this;
    }

    public AbstractDialog setOnClickListener(View.OnClickListener clickListener) {
        this.onClickListener = clickListener;
        return this;
    }

    public Dialog getView() {
        return mDialog;
    }

    public BaseActivity getBaseActivity() {
        return mBaseActivity;
    }

    public abstract void setContent(Dialog dialog);

    public boolean isShowing() {
        return mDialog != null && mDialog.isShowing();
    }

    public interface OnDialogLoadedListener {
        void onDialogLoaded(Dialog dialog);
    }

    /**
     * Looks up a method by name on the runtime subclass through BaseActivity.getMethodInvoke and
     * calls it with the single argument. An unknown name is skipped, and any lookup or invocation
     * error is only logged.
     */
    public synchronized <T> void onUpdateChange(final String method,
            final T parameters) {
        try {
            Method bindMethod = BaseActivity.getMethodInvoke(method,
                    getClass());
            if (bindMethod != null) {
                bindMethod.invoke(this, parameters);
            }
        } catch (Exception ex) {
            LogFile.e("", ex);
        }
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        this.mId = id;
    }
}
