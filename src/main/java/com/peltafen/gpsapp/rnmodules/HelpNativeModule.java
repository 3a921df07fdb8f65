/*
 * Gives React Native JavaScript the app's current language and a way to trigger Android back
 * navigation, under the module name HelpNativeModule. The locale is offered both as a constant and
 * through a callback method.
 */
package com.peltafen.gpsapp.rnmodules;

import com.peltafen.gpsapp.config.Setting;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.uimanager.IllegalViewOperationException;

import java.util.HashMap;
import java.util.Map;

public class HelpNativeModule extends ReactContextBaseJavaModule
{
	public HelpNativeModule(ReactApplicationContext reactContext)
	{
		super(reactContext);
	}

	@Override
	public Map<String, Object> getConstants()
	{
		final Map<String, Object> constants = new HashMap<>();
		// This value is captured when the bridge reads the constants, whereas
		// transferLanguageFromNative reports the locale at call time.
		constants.put("CurrentLanguage", Setting.LANGUAGE_ENUM.getCurrentLocale());
		return constants;
	}

	@Override
	public String getName()
	{
		return "HelpNativeModule";
	}

	@ReactMethod
	public void transferLanguageFromNative(Callback errorCallback, Callback successCallback)
	{
		try
		{
			successCallback.invoke(Setting.LANGUAGE_ENUM.getCurrentLocale());
		} catch (IllegalViewOperationException e)
		{
			errorCallback.invoke(e.getMessage());
		}
	}

	@ReactMethod
	public void getOnBackNative()
	{
		// With no attached activity the call does nothing; otherwise onBackPressed is posted to
		// the UI thread through runOnUiThread.
		if (getCurrentActivity() == null)
			return;
		getCurrentActivity().runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				getCurrentActivity().onBackPressed();
			}
		});

	}

}
