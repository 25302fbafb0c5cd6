package com.sydato.android;

/**
 * An account linked to the user: "guidebook" (name is the e-mail), "facebook", "twitter", ...
 * Parsed by Gson from {"provider", "name"}; the user id is stamped on after parsing.
 */
public class ProviderAccount {

    private String provider;
    private String name;
    private String userId;

    public ProviderAccount() {
    }

    public ProviderAccount(String provider, String name) {
        this.provider = provider;
        this.name = name;
    }

    public String getProvider() {
        return provider;
    }

    public String getName() {
        return name;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
