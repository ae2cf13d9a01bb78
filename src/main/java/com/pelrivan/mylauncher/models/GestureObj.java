/*
 * Serializable record pairing a gesture library entry id with what to do when that gesture is
 * drawn. The type chooses the action and the intent string carries its argument; the tests use 0
 * for a package name, 1 for a tool code, 2 and 3 for a phone number and 4 for a URL. name is a
 * label, and currentPrediction is plain storage for a score.
 */
package com.pelrivan.mylauncher.models;

import java.io.Serializable;

/**
 * A saved gesture's response. The id is the gesture's entry name in the gesture library; the
 * type says what the intent holds (see GestureActions.performAction).
 */
public class GestureObj implements Serializable {
    /**
     * A fixed version id lets saved objects deserialize again as long as the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    private long id;
    private String intent;
    private String name;
    private int type;
    private double currentPrediction;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getIntent() {
        return intent;
    }

    public void setIntent(String intent) {
        this.intent = intent;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public double getCurrentPrediction() {
        return currentPrediction;
    }

    public void setCurrentPrediction(double currentPrediction) {
        this.currentPrediction = currentPrediction;
    }
}
