package com.sydato.android.app.activity.attendees.popup;

/**
 * Outcome of a popup action.
 */
public interface ActionResponseCallback {
    void onSuccess();

    void onError();
}
