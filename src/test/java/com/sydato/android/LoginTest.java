/*
 * Covers sign-in through LoginActivity and sign-out through EditSettingsActivity, checking the
 * state both write: CurrentUserState's user id, SessionState's logged-in flag and the stored
 * provider account. loginFromPopup reaches the login screen the way a signed-out user does, by
 * pressing Check In and confirming the popup. restart clears CurrentUserState's static instance,
 * so the next getUserId reads the persisted user rather than the cached one. The failing-sign-in
 * test also points api_base_url at a server that has just been stopped, to get a connection error.
 */
package com.sydato.android;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.sydato.android.app.activity.edit_settings.EditSettingsActivity;
import com.sydato.android.app.activity.guide.GuideActivity;
import com.sydato.android.app.activity.registration.LoginActivity;
import com.sydato.android.model.CurrentUserAttendingEvents;
import com.sydato.android.persistence.CurrentUserState;
import com.sydato.android.persistence.ProviderAccountsPersistence;
import com.sydato.android.persistence.SessionState;
import com.sydato.android.util.AccountUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import apiserver.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTest {

    /** Signed out, the attendees screen's Check In opens the login popup, whose button opens this. */
    private LoginActivity loginFromPopup() {
        GuideActivity guide = openGuide();
        guide.findViewById(R.id.attendButton).performClick();
        shownPopup(guide).findViewById(R.id.primaryAction).performClick();
        return startNext(guide, LoginActivity.class);
    }

    private static void logIn(LoginActivity login, String email, String password) {
        ((EditText) login.findViewById(R.id.email)).setText(email);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        // The click starts the sign-in with whatever text the two fields hold at that moment.
        login.findViewById(R.id.loginButton).performClick();
    }

    /** Forgets the in-memory user, as a new process would, so it is read back from the database. */
    private void restart() {
        ReflectionHelpers.setStaticField(CurrentUserState.class, "instance", null);
    }

    @Test
    public void knownUserSignsInAndTheScreenReturnsOk() {
        LoginActivity login = loginFromPopup();
        logIn(login, "bob@example.com", "bob123");
        waitFor("the sign-in", login::isFinishing);
        // RESULT_OK tells the screen that opened the login that the sign-in succeeded.
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("102", CurrentUserState.getUserId(app));
        assertTrue(SessionState.getInstance(app).isUserLoggedIn());
        // The account is stored under the "guidebook" provider, with the email as its name.
        assertEquals("bob@example.com", AccountUtil.findProviderAccount("guidebook",
            new ProviderAccountsPersistence(app).getAccounts()).getName());
        restart();
        assertEquals("the user survives a restart", "102", CurrentUserState.getUserId(app));
    }

    @Test
    public void refusedIncompleteOrUnsentSignInKeepsTheScreenOpenWithItsError() {
        LoginActivity login = loginFromPopup();
        TextView error = login.findViewById(R.id.loginError);
        logIn(login, "bob@example.com", "wrong");
        // The refusal arrives asynchronously, so the test waits until the error becomes visible.
        waitFor("the refusal", () -> error.getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.login_refused), error.getText().toString());
        assertFalse(login.isFinishing());
        assertNull(CurrentUserState.getUserId(app));
        assertFalse(SessionState.getInstance(app).isUserLoggedIn());

        logIn(login, " ", "bob123");
        // This message is checked without a wait, so it is set during the click itself.
        assertEquals(app.getString(R.string.login_missing_fields), error.getText().toString());

        // Starting and then stopping a server leaves a URL where nothing listens, so the next
        // sign-in fails with a connection error.
        ApiServer gone = ApiServer.start(0);
        gone.stop();
        // commit writes the preference synchronously, so the next sign-in already reads the new
        // base URL.
        android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit()
            .putString("api_base_url", gone.getUrl()).commit();
        logIn(login, "bob@example.com", "bob123");
        // The earlier error is hidden as soon as the click happens, before any result arrives.
        assertEquals("the old error is hidden while signing in", View.GONE, error.getVisibility());
        waitFor("the connection error", () -> error.getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.ERROR_CHECK_CONNECTION), error.getText().toString());
        assertFalse(login.isFinishing());
        assertNull(CurrentUserState.getUserId(app));
    }

    @Test
    public void logoutFromSettingsClearsTheSessionAndResetsTheCheckInButton() throws Exception {
        GuideActivity guide = openGuide();
        Button button = guide.findViewById(R.id.attendButton);
        signIn("carol@example.com", "carol123");
        // The guide is already open when the user signs in, so the button has to update from the
        // live sign-in.
        waitFor("Carol's attendance", () -> button.getText().toString().equals(app.getString(R.string.ATTENDING)));
        EditSettingsActivity settings = Robolectric.buildActivity(EditSettingsActivity.class).setup().get();
        settings.findViewById(R.id.logout).performClick();

        // The logout click has its effects at once: settings are finishing and the guide's button
        // is reset without any wait.
        assertTrue(settings.isFinishing());
        assertEquals(app.getString(R.string.CHECK_IN), button.getText().toString());
        assertNull(CurrentUserState.getUserId(app));
        assertFalse(SessionState.getInstance(app).isUserLoggedIn());
        assertTrue(new ProviderAccountsPersistence(app).getAccounts().isEmpty());
        // The cached attendance for this guide is cleared along with the session.
        assertFalse(CurrentUserAttendingEvents.getInstance(app).getAttendance(GUIDE_ID));

        // The stand-in kept the attendance, so signing in again brings Attending back.
        signIn("carol@example.com", "carol123");
        waitFor("Attending again", () -> button.getText().toString().equals(app.getString(R.string.ATTENDING)));
        // Signing out before restart checks that the signed-out state is persisted, not only held
        // in memory.
        AccountUtil.setUserSignedOut(app);
        restart();
        assertNull("still signed out after a restart", CurrentUserState.getUserId(app));
    }
}
