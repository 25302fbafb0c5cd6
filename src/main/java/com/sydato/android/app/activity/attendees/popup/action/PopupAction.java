package com.sydato.android.app.activity.attendees.popup.action;

import com.sydato.android.app.activity.attendees.popup.ActionResponseCallback;

/**
 * The primary action of a popup. The response may be null.
 */
public interface PopupAction {
    void run(ActionResponseCallback response);
}
