/*
 * Immutable value whose three fields are set once by the constructor; PopupMenu reads the title
 * and icon to build a row and hands actionId to its listener.
 */
package com.pelrivan.popup;

import android.graphics.drawable.Drawable;

/**
 * One row of a {@link PopupMenu}: the action id handed to the listener, a title and an icon.
 */
public class PopupItem {
    private final int actionId;
    private final String title;
    private final Drawable icon;

    public PopupItem(int actionId, String title, Drawable icon) {
        this.actionId = actionId;
        this.title = title;
        this.icon = icon;
    }

    public int getActionId() {
        return actionId;
    }

    public String getTitle() {
        return title;
    }

    public Drawable getIcon() {
        return icon;
    }
}
