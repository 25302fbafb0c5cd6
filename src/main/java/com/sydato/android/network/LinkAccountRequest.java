package com.sydato.android.network;

import com.sydato.android.model.Credentials;
import com.sydato.android.model.LinkAccountResponse;
import com.sydato.android.network.requestqueue.Request;
import com.sydato.android.persistence.ProviderAccountsPersistence;

import java.net.HttpURLConnection;

/**
 * Links a provider account with the credentials the provider handed out. The error is "CONFLICT"
 * when the account is linked already (HTTP 409), else the failure's message.
 */
public class LinkAccountRequest extends Request<LinkAccountResponse, String> {
    private final String provider;
    private final Credentials credentials;
    private final LinkedAccountsApi api;
    private final ProviderAccountsPersistence persistence;

    public LinkAccountRequest(String provider, Credentials credentials, LinkedAccountsApi api, ProviderAccountsPersistence persistence) {
        this.provider = provider;
        this.credentials = credentials;
        this.api = api;
        this.persistence = persistence;
    }

    @Override
    protected LinkAccountResponse execute() throws Exception {
        return api.link(provider, credentials);
    }

    @Override
    protected String toError(Exception e) {
        if (e instanceof ApiUtil.HttpError && ((ApiUtil.HttpError) e).code == HttpURLConnection.HTTP_CONFLICT) {
            return "CONFLICT";
        }
        return String.valueOf(e.getMessage());
    }

    /**
     * Stores the linked account.
     */
    @Override
    public void onSuccess(LinkAccountResponse data) {
        persistence.add(data.getData());
    }
}
