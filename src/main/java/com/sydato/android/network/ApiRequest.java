package com.sydato.android.network;

import java.io.IOException;

/**
 * One call of the account API, run by ApiRequestAsync.
 */
public interface ApiRequest<T> {
    /**
     * Runs on a background thread.
     */
    T execute(AccountApi api) throws IOException;
}
