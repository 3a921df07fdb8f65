/*
 * Hosts a subclass layout inside a frameless DialogFragment wrapper that has an optional
 * back-arrow toolbar. Subclasses build their arguments with buildParentArguments, and onCreate
 * reads those four values back. onCreateView inflates the wrapper and sets up the toolbar.
 * onActivityCreated inflates the subclass layout into the wrapper's frame, then calls onInit and
 * setContent in that order. Toolbar navigation and onBackPressed both end in dismiss.
 */
package com.peltafen.gpsapp.base.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.peltafen.gpsapp.R;
import com.peltafen.gpsapp.base.BaseActivity;
import com.peltafen.gpsapp.base.OnBackPressedListener;
import com.peltafen.gpsapp.utils.LogFile;

import java.lang.reflect.Method;

/**
 * Dialog fragment with an optional toolbar that hosts a content layout.
 */
public abstract class AbstractDialogFragment extends DialogFragment implements OnBackPressedListener {

    public static final String TAG = "dialog_fragment";

    private FragmentActivity mActivity;
    private int mResourceLayout;
    private int mResourceTitle;
    private int mTheme;
    private boolean mVisibleToolbar = false;

    /**
     * Defaults the theme to BAGpsTheme_Light and shows the toolbar. The other overloads fill in
     * whichever of these two values is not passed.
     */
    protected static Bundle buildParentArguments(int title, int layoutResource) {
        return buildParentArguments(title, layoutResource, R.style.BAGpsTheme_Light, true);
    }

    protected static Bundle buildParentArguments(int title, int layoutResource, boolean visibleToolbar) {
        return buildParentArguments(title, layoutResource, R.style.BAGpsTheme_Light, visibleToolbar);
    }

    protected static Bundle buildParentArguments(int title, int layoutResource, int theme) {
        return buildParentArguments(title, layoutResource, theme, true);
    }

    /**
     * These keys must match the ones read in onCreate. A key that is missing reads back there as 0
     * or false.
     */
    protected static Bundle buildParentArguments(int title, int layoutResource, int theme, boolean visibleToolbar) {

        Bundle bundle = new Bundle();
        bundle.putInt("title", title);
        bundle.putInt("resource", layoutResource);
        bundle.putInt("theme", theme);
        bundle.putBoolean("hasToolBar", visibleToolbar);

        return bundle;
    }

    public AbstractDialogFragment() {
    }

    /**
     * automatically called when a fragment is attached to an activity
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Rethrows with the activity's description, so a host that is not a FragmentActivity fails
        // at attach time rather than later, when mActivity is used for inflation.
        try {
            mActivity = (FragmentActivity) activity;
        } catch (final ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement mActivity");
        }
    }

    /**
     * automatically called on creation of the fragment
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If no arguments were set, getArguments returns null and the resulting exception is only
        // logged. Title, layout and theme then stay 0 and the toolbar stays hidden.
        try {
            mResourceTitle = getArguments().getInt("title");
            mResourceLayout = getArguments().getInt("resource");
            mTheme = getArguments().getInt("theme");
            mVisibleToolbar = getArguments().getBoolean("hasToolBar");
        } catch (Exception ex) {
            LogFile.e("", ex);
        }
        setStyle(STYLE_NO_FRAME, mTheme);
    }

    /**
     * automatically called to inflate the XML.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View convertView = inflater.inflate(R.layout.dialog_action_bar, container, false);
        Toolbar toolbar = (Toolbar) convertView.findViewById( R.id.toolbar);

        if (mVisibleToolbar) {
            toolbar.setVisibility(View.VISIBLE);
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
            // Dismisses first and then calls onBackPressed, so a subclass override still runs
            // while the dialog is closing. The base onBackPressed calls dismiss again.
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                    onBackPressed();
                }
            });
            toolbar.setTitle(mResourceTitle);
        } else {
            toolbar.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * creates the dialog without a window title
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The no-title feature has to be requested before any content is added to the window,
        // which is why it is done here and not once the views exist.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    /**
     * automatically called when the Fragment's Activity is ready to create content
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The wrapper from onCreateView must contain frame_layout_dialog. The subclass layout is
        // inflated and attached inside it, so setContent can find its views from getView.
        FrameLayout frameParent = (FrameLayout) getView().findViewById(R.id.frame_layout_dialog);
        FrameLayout.inflate(mActivity, mResourceLayout, frameParent);

        onInit(getView());
        setContent(getView());
    }

    protected abstract void setContent(View view);

    /**
     * Every subclass uses the same TAG, so all such dialogs share one tag in the FragmentManager.
     */
    public void show(FragmentManager manager) {
        super.show(manager, TAG);
    }

    public void onBackPressed() {
        dismiss();
    }

    public void onInit(View view) {
    }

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
}
