package com.sydato.android.ui.view;

import android.widget.ImageView;

import com.sydato.android.controller.ProviderListener;

/**
 * A social account provider that can be linked to the user's account.
 */
public interface Provider {

    /**
     * The provider key, as stored in ProviderAccount.getProvider().
     */
    String getProvider();

    String getTitle();

    void setIcon(ImageView icon);

    /**
     * Signs in with the provider and reports the credentials (or a cancel or error) to listener.
     */
    void getCredentials(ProviderListener listener);
}
