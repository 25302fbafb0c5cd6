package com.sydato.android.model;

/**
 * Which action button a user row shows.
 */
public enum ActionButtonState {
    NONE, CONNECT, CANCEL, ACCEPT_REJECT, MESSAGE
}
