/*
 * Screen for a guide's attendees that wires the action bar to an AttendeesView. Text typed in the
 * search filter goes to the view's search, and the refresh item starts a background reload while
 * showing a progress action view. The spinner is cleared when the per-guide AttendeesState
 * instance reports an update. The fragment listens for that between onCreate and onDestroy. The
 * menu may be built before the view exists, so every view access checks for null.
 */
package com.sydato.android.app.activity.attendees;

import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.sydato.android.R;
import com.sydato.android.app.fragment.ModuleFragment;
import com.sydato.android.controller.ActionBarFilter;
import com.sydato.android.persistence.AttendeesState;

public class AttendeesFragment extends ModuleFragment {

    /**
     * Kept from onCreateOptionsMenu so the refresh item can be found later; null until the menu is
     * built.
     */
    private Menu optionsMenu;

    private final ActionBarFilter searchFilter = new ActionBarFilter(R.string.SEARCH_ATTENDEES);

    private final ActionBarFilter.Listener actionBarFilterListener = new ActionBarFilter.Listener() {

        @Override
        public void filter(String filter) {
            // The root view is the inflated AttendeesView layout, and it is null when the fragment
            // has no view.
            AttendeesView attendeesView = (AttendeesView) getView();
            if (attendeesView != null) {
                attendeesView.search(filter);
            }
        }
    };

    private final AttendeesState.Listener attendeeStateListener = new AttendeesState.Listener() {
        @Override
        public void update() {
            // Any state update ends the progress indicator, whether or not this fragment started
            // the reload.
            setRefreshActionButtonState(false);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.view_attendees, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        searchFilter.setListener(actionBarFilterListener);
        // Registered on this guide's instance; onDestroy must look up the instance with the same
        // arguments so the same listener is removed.
        AttendeesState
                .getInstance(getGuide().getGuideId(), getActivity().getApplicationContext())
                .addListener(attendeeStateListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        AttendeesState
                .getInstance(getGuide().getGuideId(), getActivity().getApplicationContext())
                .removeListener(attendeeStateListener);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        optionsMenu = menu;

        // search filter
        searchFilter.onCreateOptionsMenu(optionsMenu, menuInflater);
        // the search menu item added by the search filter is looked up by this id
        MenuItem searchMenuItem = optionsMenu.findItem(R.id.no_action);
        AttendeesView attendeesView = (AttendeesView) getView();
        if (attendeesView != null) {
            attendeesView.setSearchMenuItem(searchMenuItem);
        }

        addRefreshMenuItem(menu);

        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.refresh) {
            // Returns true so the selection counts as handled.
            return refresh();
        }
        return super.onOptionsItemSelected(item);
    }

    private void addRefreshMenuItem(Menu menu) {
        // Order 10 in no group, always shown as an action.
        MenuItemCompat.setShowAsAction(menu.add(Menu.NONE, R.id.refresh, 10, R.string.MENU_REFRESH)
                .setIcon(R.drawable.ic_action_refresh), MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
    }

    private boolean refresh() {
        // Progress is shown before the reload starts and is cleared only by the state listener.
        setRefreshActionButtonState(true);
        AttendeesView attendeesView;
        if ((attendeesView = (AttendeesView) getView()) != null) {
             attendeesView.refreshDataInBackground(true);
        }
        return true;
    }

    private void setRefreshActionButtonState(final boolean enabled) {
        if (optionsMenu != null) {
            MenuItem refresh = optionsMenu.findItem(R.id.refresh);
            if (refresh != null) {
                if (enabled) {
                    // The progress layout replaces the item's icon; passing null restores the
                    // icon.
                    MenuItemCompat.setActionView(refresh, R.layout.actionbar_progress);
                } else {
                    MenuItemCompat.setActionView(refresh, null);
                }
            }
        }
    }
}
