/*
 * A RequestQueue request whose background step calls LinkedAccountsApi.unlink with the account's
 * provider. On the main thread, success updates ProviderAccountsPersistence before telling the
 * listener. Any failure reaches the listener as the exception's message.
 */
package com.sydato.android.network;

import com.sydato.android.ProviderAccount;
import com.sydato.android.network.requestqueue.Request;
import com.sydato.android.persistence.ProviderAccountsPersistence;

/**
 * Unlinks a provider account; on success it is removed from the stored accounts.
 */
public class UnlinkAccountRequest extends Request<Object, String> {
    private final ProviderAccount account;
    private final LinkedAccountsApi api;
    private final ProviderAccountsPersistence persistence;
    private final Listener listener;

    public UnlinkAccountRequest(ProviderAccount account, LinkedAccountsApi api, ProviderAccountsPersistence persistence, Listener listener) {
        this.account = account;
        this.api = api;
        this.persistence = persistence;
        this.listener = listener;
    }

    @Override
    protected Object execute() throws Exception {
        api.unlink(account.getProvider());
        return null;
    }

    @Override
    protected String toError(Exception e) {
        // String.valueOf turns a null message into "null", so onUnlinkError never receives null.
        return String.valueOf(e.getMessage());
    }

    @Override
    public void onSuccess(Object data) {
        // Removed before the listener runs, so the listener already sees the updated accounts.
        persistence.remove(account);
        listener.onUnlinkSuccess();
    }

    @Override
    public void onError(String error) {
        listener.onUnlinkError(error);
    }

    public interface Listener {
        void onUnlinkSuccess();

        void onUnlinkError(String error);
    }
}
