/*
 * Holds a failure as a kind, an HTTP status and a message, all set once in the constructor.
 * Callers branch on the kind, and getStringId maps it to a user-facing string resource.
 */
package com.sydato.android.model;

import com.sydato.android.R;

/**
 * Why a request failed.
 */
public class ErrorResponse {

    public enum TYPE { NETWORK, NOT_AUTHORIZED, CONFLICT, SERVER, CANCELLED }

    private final TYPE type;
    private final int httpCode;
    private final String message;

    public ErrorResponse(TYPE type, int httpCode, String message) {
        this.type = type;
        this.httpCode = httpCode;
        this.message = message;
    }

    public TYPE getType() {
        return type;
    }

    public int getHttpCode() {
        return httpCode;
    }

    public String getMessage() {
        return message;
    }

    public boolean isNotAuthorized() {
        return type == TYPE.NOT_AUTHORIZED;
    }

    /**
     * The message to show the user.
     */
    public int getStringId() {
        // Only NETWORK gets the connection hint; NOT_AUTHORIZED, CONFLICT, SERVER and CANCELLED
        // all show the same generic error.
        return type == TYPE.NETWORK ? R.string.ERROR_CHECK_CONNECTION : R.string.ERROR;
    }

    @Override
    public String toString() {
        return type + " " + httpCode + ": " + message;
    }
}
