/*
 * Holds the saved user as a CurrentUser; ApiUtil's shared Gson builds it through the registered
 * SaveProfileResponseDeserializer.
 */
package com.sydato.android.model;

import com.sydato.android.CurrentUser;

/**
 * The profile as the server saved it.
 */
public class SaveProfileResponse {

    private CurrentUser currentUser;

    public SaveProfileResponse() {
    }

    public CurrentUser getCurrentUser() {
        return currentUser;
    }

    public void setCurrentUser(CurrentUser currentUser) {
        this.currentUser = currentUser;
    }
}
