package com.facebook.react;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.react.bridge.ReactApplicationContext;

/*
 * Stand-in for React Native's ReactActivity. React Native needs its native libraries and a
 * JavaScript bundle, which are not here, so the component cannot render: this activity builds
 * the native modules through the application's ReactNativeHost, makes itself the current
 * activity of their context while shown, and shows a plain screen naming the component. Back
 * closes it.
 */
public abstract class ReactActivity extends AppCompatActivity {

    private ReactApplicationContext mReactContext;

    protected abstract String getMainComponentName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ReactNativeHost host = ((ReactApplication) getApplication()).getReactNativeHost();
        mReactContext = host.getReactApplicationContext();

        TextView componentView = new TextView(this);
        componentView.setGravity(Gravity.CENTER);
        componentView.setText(getMainComponentName());
        setContentView(componentView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mReactContext.onHostResume(this);
    }

    @Override
    protected void onDestroy() {
        mReactContext.onHostDestroy(this);
        super.onDestroy();
    }
}
