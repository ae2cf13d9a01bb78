package com.pelrivan.mylauncher.activities;

import android.app.Application;
import android.content.Context;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.os.Handler;

import java.io.File;

public class MyApplication extends Application{
    public static Context appContext;
    public static volatile Handler mainHandler;


    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;
        mainHandler = new Handler(getMainLooper());
    }

    private static GestureLibrary gestureLibrary;

    /**
     * Created and loaded from its file on the first call and reused afterwards. appContext must
     * already be set by onCreate.
     */
    public static GestureLibrary getGestureLibrary(){
        File file = new File(appContext.getFilesDir(), "EasyLauncher");
        if (gestureLibrary == null){
            gestureLibrary = GestureLibraries.fromFile(file);
            gestureLibrary.load();
        }
        return gestureLibrary;
    }


}
