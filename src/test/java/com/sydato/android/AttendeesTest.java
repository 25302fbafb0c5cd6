package com.sydato.android;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;
import android.view.View;

import com.sydato.android.activity.ObservableActivity;
import com.sydato.android.app.activity.guide.GuideActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class AttendeesTest extends AppTest {

    @Test
    public void allTabListsAttendeesByLastNameAndSearchFiltersThem() {
        GuideActivity guide = openGuide();
        final RecyclerView all = guide.findViewById(R.id.attendeesList);
        // The list fills asynchronously, so the test waits for the count before reading the rows.
        waitFor("three attendees", () -> all.getAdapter().getItemCount() == 3);
        // Rows read first name first, sorted by last name.
        assertEquals(Arrays.asList("Alice Adams", "Bob Baker", "Carol Clark"), texts(all));

        // The search action carries the id no_action in this menu.
        MenuItem search = actionBarMenu(guide).findItem(R.id.no_action);
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("ob", false);
        // "ob" occurs only in Bob Baker.
        waitFor("the search result", () -> all.getAdapter().getItemCount() == 1);
        assertEquals(Arrays.asList("Bob Baker"), texts(all));

        final SearchView searchView = (SearchView) search.getActionView();
        final String empty = guide.getString(R.string.ATTENDEES_EMPTY);
        searchView.setQuery("zzz", false);
        // The empty message sits beside the list in its parent, so the parent's texts are checked.
        waitFor("the empty state", () -> texts((View) all.getParent()).contains(empty));
        searchView.setQuery("", false);
        // Clearing the query must bring back the full list and hide the message.
        waitFor("the list again", () -> all.isShown());
        assertEquals(Arrays.asList("Alice Adams", "Bob Baker", "Carol Clark"), texts(all));
        assertFalse(texts((View) all.getParent()).contains(empty));

        // Typing and clearing at once: any late result of the "ob" search must not replace the
        // full list.
        searchView.setQuery("ob", false);
        searchView.setQuery("", false);
        // A full second passes, so that late result would already have arrived.
        long until = System.currentTimeMillis() + 1000;
        waitFor("the search cleared before its result", () -> System.currentTimeMillis() > until);
        assertEquals(3, all.getAdapter().getItemCount());
    }

    @Test
    public void withoutAGuideTheScreenStillOpens() {
        // A plain activity without guide extras; the test passes if the tabs show without a crash.
        ObservableActivity host = Robolectric.buildActivity(ObservableActivity.class).setup().get();
        host.setContentView(R.layout.view_attendees);
        waitFor("the tabs", () -> host.findViewById(R.id.tab_group).isShown());
    }

    @Test
    public void connectionsTabIsEmptyWhenSignedOut() {
        GuideActivity guide = openGuide();
        ((ViewPager) guide.findViewById(R.id.view_pager)).setCurrentItem(1);
        final View connections = guide.findViewById(R.id.connectionsList);
        waitFor("the empty state", () -> texts((View) connections.getParent()).contains(
            guide.getString(R.string.CONNECTIONS_EMPTY)));
        // Signed out, no attendee may show up in Connections.
        assertFalse(texts((View) connections.getParent()).contains("Alice Adams"));
    }
}
