/*
 * Maps each screen to a numeric id and an Activity class, and records which screen is marked
 * running. builder must run before getActivityClass, since cls stays null until set. setRunning()
 * with no argument marks this constant running and clears every other one, while
 * setRunning(boolean) changes only this one. The enum fields are process-wide mutable state.
 */
package com.peltafen.gpsapp.config;

import android.app.Activity;

import com.peltafen.gpsapp.gpslibs.MainActivity;
import com.peltafen.gpsapp.gpslibs.getstart.ScreenLoadActivity;

public enum  ActivityMap
{
    LOAD_APP(0),
    MAIN_HOME(1)

    ;

    private int id;
    private boolean isRunning;
    private Class<? extends Activity> cls;

    ActivityMap(int id)
    {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setActivityClass(Class<? extends Activity> activityClass)
    {
        this.cls = activityClass;
    }

    public  void setRunning(boolean isRun)
    {
        this.isRunning = isRun;
    }

    public void setRunning(){
        for (ActivityMap activityMap : ActivityMap.values()) {
            if(activityMap == this){
                activityMap.isRunning = true;
            }else{
                activityMap.isRunning = false;
            }

        }
    }

    public boolean isRunning(){
        return isRunning;
    }

    public Class<? extends Activity> getActivityClass()
    {
        return this.cls;
    }

    public static void builder(){
        LOAD_APP.setActivityClass(ScreenLoadActivity.class);
        MAIN_HOME.setActivityClass(MainActivity.class);
    }
}
