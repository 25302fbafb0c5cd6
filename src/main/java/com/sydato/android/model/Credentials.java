package com.sydato.android.model;

/**
 * A sign-in provider's token, sent to link that provider's account.
 */
public class Credentials {

    private final String provider;
    private final String token;

    public Credentials(String provider, String token) {
        this.provider = provider;
        this.token = token;
    }

    public String getProvider() {
        return provider;
    }

    public String getToken() {
        return token;
    }
}
