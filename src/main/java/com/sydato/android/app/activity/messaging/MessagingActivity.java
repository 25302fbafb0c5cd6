/*
 * Shows the conversation list layout under a Messages action bar, and the home arrow closes the
 * screen.
 */
package com.sydato.android.app.activity.messaging;

import android.os.Bundle;
import android.view.MenuItem;

import com.sydato.android.R;
import com.sydato.android.activity.ObservableActivity;

/**
 * The conversation list, of a guide when started with its GuideParams extras, else of all guides.
 */
public class MessagingActivity extends ObservableActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_conversation_list);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.MESSAGES);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow finishes this activity instead of going to a parent screen, so the user
        // returns to whatever started it.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
