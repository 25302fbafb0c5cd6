/*
 * Drives a full connection round trip across two users' guide screens: one sends a request from a
 * public profile, the other accepts it from the attendees row, and both see the Connections tab
 * change until the connection is removed from the profile's menu. waitForConnectionsTab switches
 * the pager to its second page and waits on the texts under the list's parent, so it can match
 * either a name or the empty-state string. The second test swaps the stored session data for a
 * token the server rejects just before accepting, and expects the connection error toast.
 */
package com.sydato.android;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.sydato.android.app.activity.attendees.publicprofile.PublicProfileActivity;
import com.sydato.android.app.activity.guide.GuideActivity;
import com.sydato.android.persistence.SessionState;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class ConnectionsTest extends AppTest {

    /** Waits until the Connections tab shows the name, or the empty state when name is null. */
    private static void waitForConnectionsTab(GuideActivity guide, String name) {
        ((ViewPager) guide.findViewById(R.id.view_pager)).setCurrentItem(1);
        // The parent is searched instead of the list, so that text outside the list, such as the
        // empty-state message, is found too.
        View tab = (View) guide.findViewById(R.id.connectionsList).getParent();
        String expected = name != null ? name : guide.getString(R.string.CONNECTIONS_EMPTY);
        waitFor("the Connections tab with " + expected, () -> texts(tab).contains(expected));
    }

    @Test
    public void acceptedRequestConnectsBothSidesAndRemovalDropsIt() throws Exception {
        String connection = app.getString(R.string.CONNECTION);
        signInAttending("alice@example.com", "alice123");
        GuideActivity guide = openGuide();
        waitForRow(guide, "Bob Baker").performClick();
        PublicProfileActivity profile = startNext(guide, PublicProfileActivity.class);
        profile.findViewById(R.id.actionButton).performClick();
        waitFor("Request Sent", () -> texts(profile.findViewById(R.id.actionButton))
            .equals(Arrays.asList(app.getString(R.string.CONNECT_REQUEST_SENT))));

        signInAttending("bob@example.com", "bob123");
        GuideActivity bobs = openGuide();
        waitForRow(bobs, "Alice Adams", app.getString(R.string.WANTS_TO_CONNECT))
            .findViewById(R.id.actionRight).performClick();
        // Once accepted, the same row's label changes to the connection string.
        waitForRow(bobs, "Alice Adams", connection);
        waitForConnectionsTab(bobs, "Alice Adams");

        signInAttending("alice@example.com", "alice123");
        GuideActivity alices = openGuide();
        waitForRow(alices, "Bob Baker", connection).performClick();
        PublicProfileActivity bob = startNext(alices, PublicProfileActivity.class);
        waitFor("Connected", () -> texts(bob.findViewById(R.id.actionButton))
            .equals(Arrays.asList(app.getString(R.string.CONNECTED))));
        Toolbar bar = bob.findViewById(R.id.toolbar);
        // Removal goes through the toolbar's menu item and closes the profile; a fresh guide is
        // opened afterwards so the rows are loaded again.
        bar.getMenu().performIdentifierAction(R.id.remove_connection, 0);
        waitFor("the profile to close", bob::isFinishing);
        alices = openGuide();
        waitForRow(alices, "Bob Baker");
        // A null name asks for the empty-state message on the tab.
        waitForConnectionsTab(alices, null);

        // The same checks from the other user's side show that the removal applies to both of
        // them.
        signInAttending("bob@example.com", "bob123");
        bobs = openGuide();
        waitForRow(bobs, "Alice Adams");
        waitForConnectionsTab(bobs, null);
    }

    @Test
    public void anAcceptThatTheServerRefusesIsReportedAsAnError() throws Exception {
        postAs("bob@example.com", "bob123", "api/connection-invitations/", "{\"invitee\":\"101\",\"guide\":\"1001\"}");
        signInAttending("alice@example.com", "alice123");
        GuideActivity guide = openGuide();
        View row = waitForRow(guide, "Bob Baker", app.getString(R.string.WANTS_TO_CONNECT));
        // Only the session data is replaced, after the row has loaded with a valid session, so the
        // accept request is the one that fails.
        SessionState.getInstance(app).setData("expired-token");
        row.findViewById(R.id.actionRight).performClick();
        String error = app.getString(R.string.ERROR_CHECK_CONNECTION);
        waitFor("the error", () -> error.equals(ShadowToast.getTextOfLatestToast()));
    }
}
