package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/*
 * Stand-in for React Native's ReactApplicationContext, which also stands in for the bridge.
 * React Native needs its native libraries and a JavaScript bundle, which are not here. It holds
 * the native modules by name and the activity shown now; getConstants and invoke reach a module
 * the way the JavaScript side does (NativeModules.<module>.<constant> and
 * NativeModules.<module>.<method>(args)).
 */
public class ReactApplicationContext extends ContextWrapper {

    private final Map<String, NativeModule> mModules = new LinkedHashMap<>();
    private volatile Activity mCurrentActivity;

    public ReactApplicationContext(Context context) {
        super(context);
    }

    public void setNativeModules(List<NativeModule> modules) {
        for (NativeModule module : modules) {
            mModules.put(module.getName(), module);
        }
    }

    /** The module's constants, as the JavaScript side reads them. */
    public Map<String, Object> getConstants(String moduleName) {
        return getModule(moduleName).getConstants();
    }

    /**
     * Calls the @ReactMethod methodName of the module, as the JavaScript side does; Callback
     * arguments stand for JavaScript functions. It runs on the calling thread.
     */
    public void invoke(String moduleName, String methodName, Object... args) {
        NativeModule module = getModule(moduleName);
        for (Method method : module.getClass().getMethods()) {
            if (method.getName().equals(methodName) && method.isAnnotationPresent(ReactMethod.class)) {
                try {
                    method.invoke(module, args);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                } catch (InvocationTargetException e) {
                    if (e.getCause() instanceof RuntimeException) {
                        throw (RuntimeException) e.getCause();
                    }
                    throw new IllegalStateException(e.getCause());
                }
                return;
            }
        }
        throw new IllegalArgumentException(moduleName + " has no @ReactMethod " + methodName);
    }

    public void onHostResume(Activity activity) {
        mCurrentActivity = activity;
    }

    public void onHostDestroy(Activity activity) {
        if (mCurrentActivity == activity) {
            mCurrentActivity = null;
        }
    }

    Activity getCurrentActivity() {
        return mCurrentActivity;
    }

    private NativeModule getModule(String moduleName) {
        NativeModule module = mModules.get(moduleName);
        if (module == null) {
            throw new IllegalArgumentException("No native module " + moduleName);
        }
        return module;
    }
}
