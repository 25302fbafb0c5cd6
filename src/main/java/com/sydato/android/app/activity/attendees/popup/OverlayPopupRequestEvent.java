/*
 * Carries a user together with the popup content to show for them, as one event that can be posted
 * and received.
 */
package com.sydato.android.app.activity.attendees.popup;

import com.sydato.android.messaging.event.Event;
import com.sydato.android.model.PublicUser;

public class OverlayPopupRequestEvent extends Event {
    public final PublicUser user;
    public final PopupContent popupContent;

    public OverlayPopupRequestEvent(PublicUser user, PopupContent popupContent) {
        this.user = user;
        this.popupContent = popupContent;
    }
}
