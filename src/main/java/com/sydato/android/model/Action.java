package com.sydato.android.model;

/**
 * What a user row or profile asks to do with the shown user.
 */
public enum Action {
    ACCEPT, REJECT, CANCEL, MESSAGE, CONNECT;

    public interface Listener {
        void onAction(Action action);
    }
}
