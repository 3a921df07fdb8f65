/*
 * Starts HelpsActivity and calls HelpNativeModule by module and method name through the app's
 * React application context, as the JavaScript side does. One test changes the locale in Setting
 * and expects the reported language code to follow. The other calls the back method and expects
 * the activity to finish.
 */
package com.peltafen.gpsapp.rnmodules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.facebook.react.ReactApplication;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.peltafen.gpsapp.config.Setting;
import com.peltafen.gpsapp.gpslibs.help.HelpsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * HelpNativeModule as the JavaScript side of the help screen calls it, by name through the
 * React Native stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class HelpNativeModuleTest {

    @Test
    public void answersTheCurrentLanguageAfterALanguageChange() {
        HelpsActivity help = Robolectric.buildActivity(HelpsActivity.class).setup().get();
        ReactApplicationContext bridge = bridgeOf(help);

        Setting.get().setLocale(Setting.LANGUAGE_ENUM.LOCALE_ENGLISH.getId());
        assertEquals("en", transferLanguage(bridge));

        Setting.get().setLocale(Setting.LANGUAGE_ENUM.LOCALE_CHINA.getId());
        assertEquals("zh", transferLanguage(bridge));
        // After the change, the module's constants give the same code as the callback.
        assertEquals("zh", bridge.getConstants("HelpNativeModule").get("CurrentLanguage"));
    }

    @Test
    public void backFromJavaScriptClosesHelp() {
        HelpsActivity help = Robolectric.buildActivity(HelpsActivity.class).setup().get();

        bridgeOf(help).invoke("HelpNativeModule", "getOnBackNative");

        assertTrue(help.isFinishing());
    }

    private static ReactApplicationContext bridgeOf(HelpsActivity help) {
        return ((ReactApplication) help.getApplication()).getReactNativeHost()
                .getReactApplicationContext();
    }

    private static Object transferLanguage(ReactApplicationContext bridge) {
        // Holds the value passed to whichever callback runs; answer[0] stays null if neither has
        // run by the time invoke returns.
        final Object[] answer = new Object[1];
        // Error results are prefixed so that they can never equal a language code.
        Callback onError = args -> answer[0] = "error: " + args[0];
        Callback onSuccess = args -> answer[0] = args[0];
        bridge.invoke("HelpNativeModule", "transferLanguageFromNative", onError, onSuccess);
        return answer[0];
    }
}
