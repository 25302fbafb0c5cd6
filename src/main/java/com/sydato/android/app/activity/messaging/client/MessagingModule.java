package com.sydato.android.app.activity.messaging.client;

import android.content.Context;

import com.sydato.android.persistence.Persistence;

/**
 * Whether a guide offers messaging.
 */
public class MessagingModule {

    public MessagingModule(Context context) {
    }

    /**
     * True when the guide's menu has a Chat item.
     */
    public boolean isMessagingEnabled(long guideId) {
        return Persistence.MENU_ITEMS_PERSISTENCE.get(guideId).getMessagesMenuItem() != null;
    }
}
