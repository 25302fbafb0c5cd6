/*
 * Exercises the connection rules through GetConnectionUsers and the public profile screen, seeding
 * invitations with postAs against the test API server and switching users with the AppTest sign-in
 * helpers. fetchConnectionUsers starts the asynchronous task and blocks in waitFor until
 * onPostExecute has filled the list. connectionUsers flattens each result to name plus status, so
 * a whole list can be compared with one assertEquals. confirmPopup checks a dialog's heading
 * before pressing its primary button, so a wrong popup fails before anything is confirmed.
 */
package com.sydato.android;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.sydato.android.app.activity.attendees.connectionuser.ConnectionUser;
import com.sydato.android.app.activity.attendees.connectionuser.GetConnectionUsers;
import com.sydato.android.app.activity.attendees.popup.ActionResponseCallback;
import com.sydato.android.app.activity.attendees.popup.action.CancelInvitationAction;
import com.sydato.android.app.activity.attendees.publicprofile.PublicProfileActivity;
import com.sydato.android.app.activity.guide.GuideActivity;
import com.sydato.android.util.AccountUtil;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** GetConnectionUsers' statuses and order, and withdrawing or declining a request. */
public class ConnectionRulesTest extends AppTest {

    /** The signed-in user's connections in the guide, from GetConnectionUsers. */
    private List<ConnectionUser> fetchConnectionUsers(boolean includeOutbound) {
        List<ConnectionUser> result = new ArrayList<>();
        // The flag is a one-element array because the anonymous subclass can only capture
        // effectively final locals, so the callback needs a mutable cell to write into.
        boolean[] done = {false};
        // The override does not call super, so the task's own onPostExecute handling is skipped
        // and the result is only collected here.
        new GetConnectionUsers(app, includeOutbound, (long) GUIDE_ID) {
            @Override
            protected void onPostExecute(List<ConnectionUser> users) {
                result.addAll(users);
                done[0] = true;
            }
        }.execute();
        // Returning before the callback has run would hand back an empty list, so this blocks
        // until the flag is set.
        waitFor("the connection users", () -> done[0]);
        return result;
    }

    /** The same as "name status". */
    private List<String> connectionUsers(boolean includeOutbound) {
        List<String> result = new ArrayList<>();
        for (ConnectionUser user : fetchConnectionUsers(includeOutbound)) {
            // A user with the status outbound becomes "<name> outbound", which is the form the
            // tests' expected lists use.
            result.add(user.getName() + " " + user.getStatus());
        }
        return result;
    }

    /** Checks the shown popup's heading and presses its action button. */
    private static void confirmPopup(Activity activity, int heading) {
        Dialog popup = shownPopup(activity);
        // The heading is resolved from the string resource through the activity, so the check
        // follows the current locale's text.
        assertEquals(activity.getString(heading), ((TextView) popup.findViewById(R.id.mainTextView)).getText().toString());
        popup.findViewById(R.id.primaryAction).performClick();
    }

    @Test
    public void connectionUsersAreSeenFromTheSignedInSideWithInboundFirstByName() throws Exception {
        // The same body is posted by two senders to invitee 103, so 103 ends with two inbound
        // requests while each sender has one outbound request.
        String toCarol = "{\"invitee\":\"103\",\"guide\":\"1001\"}";
        postAs("bob@example.com", "bob123", "api/connection-invitations/", toCarol);
        postAs("alice@example.com", "alice123", "api/connection-invitations/", toCarol);
        signIn("alice@example.com", "alice123");
        // Without includeOutbound the sender's own pending request is left out, so the list is
        // empty; with it, the invitee appears with the status outbound.
        assertEquals(Arrays.asList(), connectionUsers(false));
        assertEquals(Arrays.asList("Carol Clark outbound"), connectionUsers(true));

        // Signing out before the next signIn switches sides, so statuses are read as 103 sees
        // them: both senders are inbound and come before the two active connections, and each
        // group is in name order.
        AccountUtil.setUserSignedOut(app);
        signIn("carol@example.com", "carol123");
        assertEquals(Arrays.asList("Alice Adams inbound", "Bob Baker inbound", "Dan Diaz active", "Erin Evans active"),
            connectionUsers(false));
    }

    @Test
    public void anActiveAndAnOutboundUserCompareTheSameWayEitherSide() throws Exception {
        // The sender invites 102, so the sender's list with outbound included holds that outbound
        // user plus one active connection.
        postAs("dan@example.com", "dan123", "api/connection-invitations/", "{\"invitee\":\"102\",\"guide\":\"1001\"}");
        signIn("dan@example.com", "dan123");
        List<ConnectionUser> users = fetchConnectionUsers(true);
        assertEquals(2, users.size());
        // Checks antisymmetry: the sign of a.compareTo(b) must be the negation of b.compareTo(a),
        // for example -1 one way and +1 the other.
        assertEquals(-Integer.signum(users.get(0).compareTo(users.get(1))), Integer.signum(users.get(1).compareTo(users.get(0))));
    }

    @Test
    public void connectChecksInFirstAndRequestsCanBeWithdrawnOrDeclined() throws Exception {
        // Both labels are resolved once up front, so the waits compare the button's text with the
        // app's own strings.
        String connect = app.getString(R.string.CONNECT), sent = app.getString(R.string.CONNECT_REQUEST_SENT);
        AccountUtil.setUserSignedOut(app);
        signIn("alice@example.com", "alice123");
        GuideActivity guide = openGuide();
        waitForRow(guide, "Bob Baker").performClick();
        PublicProfileActivity bob = startNext(guide, PublicProfileActivity.class);
        View action = bob.findViewById(R.id.actionButton);
        action.performClick();
        // The first Connect press asks for a check-in first, so the popup shown is the check-in
        // one, and confirming it leads to the request being sent.
        confirmPopup(bob, R.string.CHECK_IN_HEADER);
        waitFor("Request Sent", () -> texts(action).equals(Arrays.asList(sent)));

        action.performClick();
        // Pressing the button while a request is pending offers to withdraw it; confirming returns
        // the label to Connect and leaves no outbound entry.
        confirmPopup(bob, R.string.CANCEL_CONNECT_REQUEST);
        waitFor("Connect", () -> texts(action).equals(Arrays.asList(connect)));
        assertEquals(Arrays.asList(), connectionUsers(true));

        // The user is checked in by now, so this press sends the request again with no popup in
        // between.
        action.performClick();
        waitFor("Request Sent again", () -> texts(action).equals(Arrays.asList(sent)));
        signInAttending("bob@example.com", "bob123");
        guide = openGuide();
        waitForRow(guide, "Alice Adams", app.getString(R.string.WANTS_TO_CONNECT)).performClick();
        PublicProfileActivity alice = startNext(guide, PublicProfileActivity.class);
        View decline = alice.findViewById(R.id.rejectAction);
        // The decline button is pressed only once both it and accept are shown on the loaded
        // profile.
        waitFor("accept and decline", () -> decline.isShown() && alice.findViewById(R.id.acceptAction).isShown());
        decline.performClick();
        // Declining asks with the same cancel-request heading that withdrawing uses.
        confirmPopup(alice, R.string.CANCEL_CONNECT_REQUEST);
        waitFor("Connect", () -> texts(alice.findViewById(R.id.actionButton)).equals(Arrays.asList(connect)));
        assertEquals(Arrays.asList(), connectionUsers(true));

        boolean[] failed = {false};
        // An invitation id the server does not know must end in onError; onSuccess does nothing,
        // so a success would leave the flag unset and the wait would fail.
        new CancelInvitationAction(app, "999").run(new ActionResponseCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError() {
                failed[0] = true;
            }
        });
        waitFor("the error for an unknown invitation", () -> failed[0]);
    }
}
