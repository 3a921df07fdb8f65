/*
 * Dialog fragment that shows the terms of use in a WebView. onInit stores the activity, and
 * setContent configures the WebView, sets a default font size from a dimension resource, and loads
 * the address held in a string resource. The back key and the toolbar home button both end in the
 * parent class's onBackPressed.
 */
package com.peltafen.gpsapp.gpslibs.help;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.annotation.Nullable;

import com.peltafen.gpsapp.R;
import com.peltafen.gpsapp.base.dialog.AbstractDialogFragment;
import com.peltafen.gpsapp.gpslibs.MainActivity;
import com.peltafen.gpsapp.utils.annotation.MethodMask;

/**
 * Fragment term of used.
 */
public class TermOfUsedFragment extends AbstractDialogFragment {

    private MainActivity main;

    @MethodMask("newInstance")
    public static TermOfUsedFragment newInstance() {
        TermOfUsedFragment fm = new TermOfUsedFragment();
        Bundle bundle = buildParentArguments(R.string.term_of_used, R.layout.widget_webview_layout);
        fm.setArguments(bundle);
        return fm;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onInit(View rootView) {
        super.onInit(rootView);
        main = (MainActivity) getActivity();
    }

    @Override
    public void setContent(View rootView) {
        WebView webView = (WebView) rootView.findViewById(R.id.webview_detail);
        // The page is shown with JavaScript, geolocation, caching and form saving turned off, laid
        // out in a single column and scaled to fit the screen width.
        webView.getSettings().setJavaScriptEnabled(false);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setAppCacheEnabled(false);
        webView.getSettings().setBlockNetworkImage(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setGeolocationEnabled(false);
        webView.getSettings().setNeedInitialFocus(false);
        webView.getSettings().setSaveFormData(false);

        // getDimension returns pixels for the current screen density, and the cast drops the
        // fraction, so 18.75 becomes 18.
        float webSize = main.getResources().getDimension(R.dimen.font_headline);
        webView.getSettings().setDefaultFontSize((int) webSize);

        webView.loadUrl(main.getResources().getString(R.string.term_of_user_vi));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar home button takes the same path as the back key.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
