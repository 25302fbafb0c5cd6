/*
 * Shows a message passed in through the intent extras. start builds that intent, so callers need
 * only a context and the text.
 */
package com.sydato.android.app.activity.minapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.activity.ObservableActivity;

/**
 * Tells the user why the app cannot run on this device.
 */
public class IncompatibleActivity extends ObservableActivity {

    private static final String MESSAGE = "message";

    public static void start(Context context, String message) {
        Intent intent = new Intent(context, IncompatibleActivity.class);
        intent.putExtra(MESSAGE, message);
        // A non-activity context such as the application has no task to join, so starting an
        // activity from it needs FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_incompatible);
        ((TextView) findViewById(R.id.incompatibleMessage)).setText(getIntent().getStringExtra(MESSAGE));
    }
}
