/*
 * Holder for one row of the gesture list: the android Gesture, its response's name and its id,
 * plus a shared comparator for sorting rows.
 */
package com.pelrivan.mylauncher.models;

import android.gesture.Gesture;

import java.util.Comparator;

/**
 * A row of the gesture list: the gesture with its response's name and id.
 */
public class NamedGesture {
    /**
     * Sorts by name ignoring case, so "alarm" comes before "Browser". A null name on either side
     * throws NullPointerException.
     */
    public static Comparator<NamedGesture> mSorter = new Comparator<NamedGesture>() {
        @Override
        public int compare(NamedGesture left, NamedGesture right) {
            return left.name.compareToIgnoreCase(right.name);
        }
    };

    private Gesture gesture;
    private String name;
    private long id;

    public Gesture getGesture() {
        return gesture;
    }

    public void setGesture(Gesture gesture) {
        this.gesture = gesture;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }
}
