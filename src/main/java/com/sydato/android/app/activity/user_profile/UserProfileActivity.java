/*
 * Shows the current user's profile, with a messages page and a connections page inside
 * UserProfileContainerView. On create it installs the container's toolbar as the action bar, fills
 * the container from CurrentUserState and observes that state. It also selects a page when the
 * intent carries PAGE_SELECTION. A null user update closes the screen, and any other update
 * redraws the profile. The search menu item opens connection search with the loaded connections,
 * or message search, depending on the current page.
 */
package com.sydato.android.app.activity.user_profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.sydato.android.CurrentUser;
import com.sydato.android.R;
import com.sydato.android.activity.ObservableActivity;
import com.sydato.android.app.activity.edit_settings.EditSettingsActivity;
import com.sydato.android.model.SmartObserver;
import com.sydato.android.persistence.CurrentUserState;
import com.sydato.android.ui.ActionBarIconUtil;

public class UserProfileActivity extends ObservableActivity implements SmartObserver<CurrentUser> {

    /**
     * Intent extra holding a ProfilePageAdapter page index.
     */
    public static final String PAGE_SELECTION = "pageSelection";
    private CurrentUser currentUser;
    private UserProfileContainerView containerView;

    public static void start(Context context) {
        Intent intent = new Intent(context, UserProfileActivity.class);
        context.startActivity(intent);
    }

    /**
     * Builds an intent that opens on the connections page. FLAG_ACTIVITY_NEW_TASK lets it be
     * started from a context that is not an activity.
     */
    public static Intent getConnectionIntent(Context context) {
        Intent intent = new Intent(context, UserProfileActivity.class);
        intent.putExtra(PAGE_SELECTION, ProfilePageAdapter.PAGE_CONNECTIONS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * Normal Activity Lifecycle
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);

        containerView = (UserProfileContainerView) findViewById(R.id.rootLayout);
        setSupportActionBar(containerView.getToolbar());
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        CurrentUserState currentUserState = CurrentUserState.getInstance(this);
        currentUser = currentUserState.getData();
        containerView.setUser(currentUser);
        // Observed until onDestroy removes this observer.
        currentUserState.addObserver(this);

        setPage();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActionBarIconUtil.setOverlayHomeAsUpIndicator(this, getSupportActionBar(), R.drawable.ic_arrow_back);
    }

    private void setPage() {
        Bundle bundle = getIntent().getExtras();
        // Without the extra, containerView.setPage is not called.
        if (bundle != null && bundle.containsKey(PAGE_SELECTION)) {
            int pageIndex = bundle.getInt(PAGE_SELECTION);
            containerView.setPage(pageIndex);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CurrentUserState.getInstance(this).deleteObserver(this);
    }

    /**
     * Current user state changes
     */

    @Override
    public void update(CurrentUser data) {
        // A null user closes this screen instead of showing an empty profile.
        if (data == null ) {
            finish();
        } else {
            this.currentUser = data;
            containerView.setUser(currentUser);
        }
    }

    /**
     * Menu item stuff
     */

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem searchMenuItem = menu.add(Menu.NONE, R.id.search, Menu.NONE, R.string.SEARCH_HINT)
                .setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
        ActionBarIconUtil.setOverlayMenuItemIcon(this, searchMenuItem, R.drawable.ic_action_search);
        // Order 10 places settings after search, which uses Menu.NONE (0) as its order.
        MenuItem settingsMenuItem = menu.add(Menu.NONE, R.id.settings, 10, R.string.MENU_SETTINGS)
                .setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
        ActionBarIconUtil.setOverlayMenuItemIcon(this, settingsMenuItem, R.drawable.ic_profile_settings);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        int itemId = item.getItemId();
        // The home/up button finishes this activity rather than navigating to a parent.
        if (itemId == android.R.id.home) {
            finish();
        } else if (itemId == R.id.settings) {
            EditSettingsActivity.start(this);
        } else if (itemId == R.id.search) {
            startSearchActivity();
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    private void startSearchActivity() {
        // Any page index other than the two known pages starts nothing.
        int type = containerView.getCurrentPage();
        if (type == ProfilePageAdapter.PAGE_CONNECTIONS) {
            UserProfileConnectionSearchActivity.start(this, containerView.getAllConnections());
        } else if (type == ProfilePageAdapter.PAGE_MESSAGES) {
            UserProfileMessageSearchActivity.start(this);
        }
    }

}
