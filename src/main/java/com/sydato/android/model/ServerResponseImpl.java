package com.sydato.android.model;

/**
 * A server response that carries no data.
 */
public class ServerResponseImpl {

    public ServerResponseImpl() {
    }
}
