/*
 * Holds the texts and the action for one attendee popup. Each static factory reads localized
 * strings from the given context and pairs them with a caller-supplied action. The dialog fragment
 * shows mainText, subText and actionText, and runs the action when the primary button is clicked.
 * All four fields are final, so an instance cannot change after it is built.
 */
package com.sydato.android.app.activity.attendees.popup;

import android.content.Context;

import com.sydato.android.R;
import com.sydato.android.app.activity.attendees.popup.action.PopupAction;

public class PopupContent {
    public final String mainText;
    public final String subText;
    public final String actionText;
    public final PopupAction action;

    public static PopupContent login(Context context, PopupAction action) {
        return new PopupContent(
                context.getString(R.string.LOG_IN),
                context.getString(R.string.PLEASE_LOGIN_TO_USE_FEATURE),
                context.getString(R.string.LOG_IN),
                action
        );
    }

    public static PopupContent checkIn(Context context, PopupAction action) {
        return new PopupContent(
                context.getString(R.string.CHECK_IN_HEADER),
                context.getString(R.string.CHECK_IN_REQUIRED_TO_INTERACT),
                context.getString(R.string.CHECK_IN_HEADER),
                action
        );
    }

    /**
     * No second line is shown for a cancel request, so subText is the empty string rather than a
     * resource.
     */
    public static PopupContent cancelRequest(Context context, PopupAction action) {
        return new PopupContent(
                context.getString(R.string.CANCEL_CONNECT_REQUEST),
                "",
                context.getString(R.string.CANCEL_REQUEST),
                action
        );
    }

    /**
     * Private, so instances come only from the factories above.
     */
    private PopupContent(String mainText, String subText, String actionText, PopupAction action) {
        this.mainText = mainText;
        this.subText = subText;
        this.actionText = actionText;
        this.action = action;
    }
}
