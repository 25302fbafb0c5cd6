/*
 * Implements a popup action that opens the login screen for a result, using the request code given
 * at construction.
 */
package com.sydato.android.app.activity.attendees.popup.action;

import android.app.Activity;
import android.content.Context;

import com.sydato.android.app.activity.attendees.popup.ActionResponseCallback;
import com.sydato.android.app.activity.registration.LoginActivity;

public class LoginAction implements PopupAction {

    private final Context context;
    private int requestCode;

    public LoginAction(Context context, int requestCode) {
        this.context = context;
        this.requestCode = requestCode;
    }

    @Override
    public void run(ActionResponseCallback response) {
        // The context must be an Activity, or this cast throws. The response callback is ignored,
        // so the login result reaches the activity's result handling instead.
        LoginActivity.startForResult((Activity) context, requestCode);
    }
}
