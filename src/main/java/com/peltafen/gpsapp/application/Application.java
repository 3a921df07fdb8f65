/*
 * Sets up the app process and acts as the React Native host. onCreate initialises Firebase, fonts
 * and shared configuration, then the local database, the fixed server endpoints and the activity
 * map, and finally the native library loader. startCatcher is a separate crash guard: it swaps the
 * default uncaught-exception handler so that a background-thread crash is re-thrown on the thread
 * that called it. It then keeps re-entering that thread's Looper, so a crash is logged instead of
 * ending the loop.
 */
package com.peltafen.gpsapp.application;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.babisoft.ReactNativeLocalization.ReactNativeLocalizationPackage;
import com.peltafen.gpsapp.base.Font;
import com.peltafen.gpsapp.config.ActivityMap;
import com.peltafen.gpsapp.config.Configuration;
import com.peltafen.gpsapp.config.Setting;
import com.peltafen.gpsapp.gpslibs.MainActivity;
import com.peltafen.gpsapp.gpslibs.getstart.ScreenLoadActivity;
import com.peltafen.gpsapp.protocol.tcp.NetAddress;
import com.peltafen.gpsapp.rnmodules.CustomReactPackages;
import com.peltafen.gpsapp.sql.SQLiteHelper;
import com.peltafen.gpsapp.utils.LogFile;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.shell.MainReactPackage;
import com.facebook.soloader.SoLoader;
import com.google.firebase.FirebaseApp;

import java.util.Arrays;
import java.util.List;

public class Application extends android.app.Application implements ReactApplication {

    private static final String LOG_TAG = "CrashCatch";

    /**
     * Lists the native modules exposed to JavaScript: the standard React Native package, the
     * localization package and the app's own packages.
     */
    private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {
        @Override
        protected List<ReactPackage> getPackages() {
            return Arrays.<ReactPackage>asList(
                    new MainReactPackage(),
                new ReactNativeLocalizationPackage(),
                    new CustomReactPackages()
            );
        }

        @Override
        protected String getJSMainModuleName() {
            return "index";
        }

        // With developer support off, React Native runs the JavaScript bundle packaged with the
        // app instead of fetching it from a development server.
        @Override
        public boolean getUseDeveloperSupport() {
            return false;
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();

        FirebaseApp.initializeApp(this);
        Font.initFont(this);
        Configuration.loadSharedData(this);


        initializeDatabase();
        initializeIPConfig();
        initializeActivityMap();
        // SoLoader must be initialised before React Native loads its native libraries.
        SoLoader.init(this, /* native exopackage */ false);


    }

    /**
     * On a first run, with no database on disk, settings go through Setting's create path; later
     * runs initialise settings from the existing database and then call its export.
     */
    public void initializeDatabase() {
        SQLiteHelper sqLiteHelper = new SQLiteHelper(this);
        if (!sqLiteHelper.isExistDataBase()) {
            Setting.get().create(this);
        } else {
            Setting.get().init();
            sqLiteHelper.exportDatabse();
        }
    }

    public void initializeIPConfig() {

        // The TCP and HTTP endpoints are fixed at start-up and published through Configuration for
        // the rest of the app to read.
        NetAddress tcpNetAddress = new NetAddress("gps.example", 9980);
        Configuration.setTcpNetAddress(tcpNetAddress);

        String httpAddress = "http://gps.example:9985/api";
        Configuration.setHttpAddress(httpAddress);
    }

    public void initializeActivityMap() {
        ActivityMap.builder();
        ActivityMap.LOAD_APP.setActivityClass(ScreenLoadActivity.class);
        ActivityMap.MAIN_HOME.setActivityClass(MainActivity.class);
    }

    public void startCatcher()
    {

        Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        // Forward exceptions of background threads to the main looper
        Thread.setDefaultUncaughtExceptionHandler(new UncaughtHandler(new Handler()));
        // Each pass re-enters Looper.loop(); after a caught exception control returns here and the
        // loop starts again, so the thread keeps dispatching messages after a crash.
        for(;;)
        {

            try
            {
                // Looper.loop returns only after the looper quits. The previous handler is then
                // restored and the exception is thrown after the for-loop.
                Looper.loop();

                // Fall out of the loop if we hit this
                Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
                break;
            }
            catch (final BackgroundException e)
            {
                // Exceptions posted by UncaughtHandler arrive here. This catch must come before
                // the RuntimeException one because BackgroundException is its subclass.
                showCrashDisplayActivity(e);

            }
            catch (RuntimeException re)
            {
                showCrashDisplayActivity(re);

            }
            catch (Throwable t)
            {
                // Errors and checked throwables are only logged as their stack frames, one line
                // per frame.
                StackTraceElement[] stackTraceElements = t.getStackTrace();
                for(StackTraceElement element : stackTraceElements)
                {
                    LogFile.e(  element.toString());
                }
            }
        }
        throw new RuntimeException("Main thread loop unexpectedly exited");
    }

    /**
     * Carries the original throwable as its cause, together with the id and name of the thread
     * that threw it, so the looper-side log still points to the source.
     */
    private class BackgroundException extends RuntimeException
    {

        /**
         * The serialVersionUID of this class.
         */
        private static final long serialVersionUID = 1L;

        final int tid;
        final String threadName;
        BackgroundException(Throwable ex, int tid, String threadName)
        {
            super(ex);
            this.tid = tid;
            this.threadName = threadName;
        }
    }

    private class UncaughtHandler implements Thread.UncaughtExceptionHandler
    {

        /**
         * Created in startCatcher with new Handler(), so it is bound to the looper of the thread
         * that called startCatcher; posted runnables run there.
         */
        private final Handler mHandler;

        UncaughtHandler(Handler h)
        {
            mHandler = h;
        }
        /**
         * Runs on the crashing thread. It reads that thread's id and name there, because myTid()
         * would report the looper thread once the runnable runs, and then posts a runnable that
         * throws on the Handler's thread.
         */
        public void uncaughtException(Thread thread, final Throwable e)
        {
            Log.v(LOG_TAG,
                    "Caught the exception in the background "+thread+" propagating it to the UI thread, e:", e);

            final int tid = android.os.Process.myTid();
            final String threadName = thread.getName();
            mHandler.post(new Runnable()
            {

                public void run()
                {
                    throw new BackgroundException(e, tid, threadName);
                }

            });
        }

    }
    /**
     * Only logs the exception; no screen is opened.
     */
    private void showCrashDisplayActivity(Exception re) {
        LogFile.e("", re);
    }

    @Override
    public ReactNativeHost getReactNativeHost() {
        return mReactNativeHost;
    }
}
