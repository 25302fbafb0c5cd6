package com.sydato.android.app.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.sydato.android.R;
import com.sydato.android.app.activity.registration.LoginActivity;
import com.sydato.android.messaging.event.Event;

/**
 * A dialog asking the user to log in, with a Log In button that opens LoginActivity. The result
 * comes back to the activity with REQUEST_CODE.
 */
public class LoginPrompt {

    /** The login request code the attendees screens act on. */
    public static final int REQUEST_CODE = 10;

    private final AlertDialog dialog;

    public LoginPrompt(final Activity activity, int messageRes, int titleRes) {
        dialog = new AlertDialog.Builder(activity)
                .setTitle(titleRes)
                .setMessage(messageRes)
                .setPositiveButton(R.string.LOG_IN, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        LoginActivity.startForResult(activity, REQUEST_CODE);
                    }
                })
                .setNegativeButton(R.string.CANCEL, null)
                .create();
    }

    public void show() {
        dialog.show();
    }

    /**
     * Asks the screen in front to show a LoginPrompt.
     */
    public static class LoginPromptRequestEvent extends Event {
        public final int messageRes;
        public final int titleRes;

        public LoginPromptRequestEvent(int messageRes, int titleRes) {
            this.messageRes = messageRes;
            this.titleRes = titleRes;
        }
    }
}
