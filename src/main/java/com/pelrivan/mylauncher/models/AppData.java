/*
 * Mutable holder of an app's label, package name and icon, filled through setters and read back
 * through getters; the tests pick grid rows by comparing getPackageName.
 */
package com.pelrivan.mylauncher.models;

import android.graphics.drawable.Drawable;

/**
 * An installed app that the app picker shows.
 */
public class AppData {
    private String appName;
    private String packageName;
    private Drawable appIcon;

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public Drawable getAppIcon() {
        return appIcon;
    }

    public void setAppIcon(Drawable appIcon) {
        this.appIcon = appIcon;
    }
}
