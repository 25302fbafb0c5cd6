/*
 * Drives the public profile screen. It is opened either from an attendee row on the guide or
 * directly through PublicProfileActivity.start, and its visible texts are checked for a
 * connection, a fellow attendee, the user's own profile and a profile opened without a guide. The
 * connect action while signed out goes through a login popup; after the login result arrives, the
 * request is sent without a second tap. waitForTexts compares every visible string on the profile
 * screen, in order. One test clears the sticky events on the default EventBus and expects the
 * profile to finish; another reopens a profile with the user returned by getStoredUser.
 */
package com.sydato.android;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.sydato.android.app.activity.AvatarViewActivity;
import com.sydato.android.app.activity.attendees.publicprofile.PublicProfileActivity;
import com.sydato.android.app.activity.guide.GuideActivity;
import com.sydato.android.app.activity.registration.LoginActivity;
import com.sydato.android.model.PublicUser;
import com.sydato.android.util.AccountUtil;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PublicProfileTest extends AppTest {

    /** Taps the attendee's row in the guide's All tab and opens the profile it starts. */
    private PublicProfileActivity openProfile(GuideActivity guide, String... row) {
        // The row is found by its texts, such as a name followed by a CONNECTION label, and then
        // tapped.
        waitForRow(guide, row).performClick();
        return startNext(guide, PublicProfileActivity.class);
    }

    private static void waitForTexts(PublicProfileActivity profile, String... texts) {
        // The root view of the action button covers the whole window, so texts() reads the entire
        // screen in order.
        View root = profile.findViewById(R.id.actionButton).getRootView();
        waitFor("the profile " + Arrays.asList(texts), () -> texts(root).equals(Arrays.asList(texts)));
    }

    @Test
    public void connectionsProfileShowsWhereTheyFirstMetAndOffersAMessage() throws Exception {
        // Dan signs in attending first, then Carol; on Carol's guide, Dan's row carries the
        // CONNECTION label.
        signInAttending("dan@example.com", "dan123");
        signInAttending("carol@example.com", "carol123");
        PublicProfileActivity dan = openProfile(openGuide(), "Dan Diaz", app.getString(R.string.CONNECTION));
        // A connection shows where the two first met, the CONNECTED state and a message action.
        waitForTexts(dan, "Dan Diaz", "You first met at Demo Conference 2026", app.getString(R.string.CONNECTED),
            app.getString(R.string.PUBLIC_PROFILE_MESSAGE));
    }

    @Test
    public void withNoStoredUserTheProfileCloses() throws Exception {
        signIn("carol@example.com", "carol123");
        // With the sticky events removed, a profile built with no intent must be finishing right
        // away.
        EventBus.getDefault().removeAllStickyEvents();
        assertTrue(Robolectric.buildActivity(PublicProfileActivity.class).setup().get().isFinishing());
    }

    @Test
    public void aGuidelessProfileConnectsRightAfterLoggingIn() throws Exception {
        AccountUtil.setUserSignedOut(app);
        GuideActivity guide = openGuide();
        // Opened straight from the guide with Carol while signed out.
        PublicProfileActivity.start(guide, attendee("103", "Carol", "Clark"));
        PublicProfileActivity profile = startNext(guide, PublicProfileActivity.class);
        View action = profile.findViewById(R.id.actionButton);
        action.performClick();
        shownPopup(profile).findViewById(R.id.primaryAction).performClick();
        Intent login = shadowOf(profile).getNextStartedActivity();
        signIn("alice@example.com", "alice123");
        shadowOf(profile).receiveResult(login, Activity.RESULT_OK, null);
        // After the login result, the connect request is sent without another tap, and the button
        // changes to the sent label.
        waitFor("Request Sent", () -> texts(action).equals(Arrays.asList(app.getString(R.string.CONNECT_REQUEST_SENT))));
    }

    @Test
    public void otherAttendeeCanConnectAfterLoggingInAndOwnOrGuidelessProfilesHideActions() throws Exception {
        signInAttending("alice@example.com", "alice123");
        GuideActivity guide = openGuide();
        PublicProfileActivity bob = openProfile(guide, "Bob Baker");
        // A fellow attendee who is not a connection shows the shared event and the CONNECT action.
        waitForTexts(bob, "Bob Baker", "You're both attending Demo Conference 2026", app.getString(R.string.CONNECT),
            app.getString(R.string.PUBLIC_PROFILE_MESSAGE));
        // Kept so that Bob's profile can be reopened later through start.
        PublicUser bobUser = PublicProfileActivity.getStoredUser();
        Toolbar bar = bob.findViewById(R.id.toolbar);
        assertNull("only a connection can be removed", bar.getMenu().findItem(R.id.remove_connection));
        bob.findViewById(R.id.avatar).performClick();
        assertEquals("Bob Baker", startNext(bob, AvatarViewActivity.class).getTitle().toString());

        // Signing out with the profile still open makes the action button show the LOG_IN popup.
        AccountUtil.setUserSignedOut(app);
        bob.findViewById(R.id.actionButton).performClick();
        android.app.Dialog popup = shownPopup(bob);
        assertEquals(app.getString(R.string.LOG_IN), ((TextView) popup.findViewById(R.id.mainTextView)).getText().toString());
        popup.findViewById(R.id.primaryAction).performClick();
        Intent login = shadowOf(bob).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        signIn("alice@example.com", "alice123");
        shadowOf(bob).receiveResult(login, Activity.RESULT_OK, null);
        View action = bob.findViewById(R.id.actionButton);
        String sent = app.getString(R.string.CONNECT_REQUEST_SENT);
        waitFor("Request Sent", () -> texts(action).equals(Arrays.asList(sent)));
        // Up on the toolbar finishes the profile.
        shadowOf(bob).clickMenuItem(android.R.id.home);
        assertTrue("Up closes the profile", bob.isFinishing());

        // The user's own row is labelled YOU, and their own profile shows only the name, with no
        // action texts.
        waitForTexts(openProfile(guide, "Alice Adams", app.getString(R.string.YOU)), "Alice Adams");
        PublicProfileActivity.start(guide, bobUser);
        // Reopened through start alone, the event name reads "Unknown" and there is no message
        // action; the sent state remains.
        waitForTexts(startNext(guide, PublicProfileActivity.class), "Bob Baker", "You're both attending Unknown", sent);
    }
}
