package com.sydato.android.model;

import com.sydato.android.ProviderAccount;

/**
 * Answer to linking an account: the newly linked account.
 */
public class LinkAccountResponse {

    private ProviderAccount data;

    public ProviderAccount getData() {
        return data;
    }
}
