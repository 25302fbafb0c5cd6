/*
 * Sets up a toolbar with an up button and an input field above a vertical RecyclerView. Subclasses
 * fill the list in their own onCreate, which must call this one first so that recyclerView and
 * searchEditText exist. After that, each edit calls their search method with the trimmed text.
 */
package com.sydato.android.app.activity.user_profile;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.widget.EditText;

import com.sydato.android.R;
import com.sydato.android.activity.ObservableActivity;

/**
 * A search field in the toolbar over a list; every text change searches again.
 */
public abstract class UserProfileSearchActivity extends ObservableActivity {

    protected EditText searchEditText;
    protected RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the toolbar, list and field can be found.
        setContentView(R.layout.activity_user_profile_search);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        // Shows the up arrow; the home handling below finishes this activity when it is pressed.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        searchEditText = (EditText) findViewById(R.id.searchEditText);
        // Only the final text matters, so both notification callbacks before the change stay
        // empty.
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimming turns input of only spaces into the empty term.
                search(s.toString().trim());
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Closes the screen and returns to whatever was below it in the back stack.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * An empty term restores the full list.
     */
    protected abstract void search(String searchTerm);
}
