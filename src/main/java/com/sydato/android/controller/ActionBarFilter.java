/*
 * Adds a search item to a menu and forwards its query text to the listener on every change.
 * Submitting only clears focus. The listener is read at each change, so setListener can be called
 * before or after onCreateOptionsMenu; text typed while no listener is set is not forwarded.
 */
package com.sydato.android.controller;

import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.sydato.android.R;

/**
 * A collapsible search item (id R.id.no_action) whose query text is handed to the listener as it
 * changes; collapsing clears it.
 */
public class ActionBarFilter {
    private final int hintStringRes;
    private Listener listener;

    public interface Listener {
        void filter(String filter);
    }

    public ActionBarFilter(int hintStringRes) {
        this.hintStringRes = hintStringRes;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The fixed id R.id.no_action and order 0 place the item in the menu; the hint string also
        // serves as its title.
        MenuItem item = menu.add(Menu.NONE, R.id.no_action, 0, hintStringRes)
                .setIcon(android.R.drawable.ic_menu_search);
        // The item is shown in the bar when there is room and collapses its search view into the
        // icon.
        MenuItemCompat.setShowAsAction(item,
                MenuItemCompat.SHOW_AS_ACTION_IF_ROOM | MenuItemCompat.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        // Inflated with the menu's context, so the search view gets the action bar's theme.
        MenuItemCompat.setActionView(item, R.layout.action_bar_filter);

        // The cast requires the root of action_bar_filter to be a support SearchView.
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(item);
        searchView.setQueryHint(searchView.getContext().getString(hintStringRes));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning true marks the submit as handled, so the search view's own submit
                // action does not run.
                searchView.clearFocus();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                if (listener != null) {
                    // Each change in the text, including clearing it to "", reaches the listener.
                    listener.filter(newText);
                }
                return true;
            }
        });
    }
}
