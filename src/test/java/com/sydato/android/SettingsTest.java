/*
 * Exercises the edit-settings screen and password change against the API server. The tests cover
 * saving profile fields, validation that blocks a save, linking and unlinking provider accounts,
 * an expired session during save, and uploading a picked avatar. openSettings builds the screen
 * from the signed-in user, done settles the main looper and then fires the toolbar's done action,
 * and stored reads linked accounts from persistence. fetch signs in again through the API to see
 * what the server holds now. Each test can therefore compare the screen, what the app stored, what
 * the server returns and the latest toast.
 */
package com.sydato.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sydato.android.app.activity.ChangePasswordActivity;
import com.sydato.android.app.activity.edit_settings.EditSettingsActivity;
import com.sydato.android.app.activity.edit_settings.EditSettingsLinkAccountView;
import com.sydato.android.controller.FacebookProvider;
import com.sydato.android.model.Credentials;
import com.sydato.android.model.UserSignInResponse;
import com.sydato.android.network.ApiUtil;
import com.sydato.android.persistence.CurrentUserState;
import com.sydato.android.persistence.ProviderAccountsPersistence;
import com.sydato.android.persistence.SessionState;
import com.sydato.android.util.AccountUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends AppTest {

    private EditSettingsActivity openSettings() {
        // Built without an intent; the screen fills itself from the signed-in user.
        return Robolectric.buildActivity(EditSettingsActivity.class).setup().get();
    }

    private static <T extends View> T view(Activity activity, int rowId, int id) {
        // The link rows contain views with the same ids, so an id such as linkText is looked up
        // inside the given row, not across the whole activity.
        return activity.findViewById(rowId).findViewById(id);
    }

    private void done(EditSettingsActivity settings) {
        // Idling first runs any work posted to the main thread, so the done action acts on a
        // settled screen.
        shadowOf(Looper.getMainLooper()).idle();
        ((Toolbar) settings.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.done, 0);
    }

    private void assertToast(int stringId) {
        assertEquals(app.getString(stringId), ShadowToast.getTextOfLatestToast());
    }

    private ProviderAccount stored(String provider) {
        return AccountUtil.findProviderAccount(provider, new ProviderAccountsPersistence(app).getAccounts());
    }

    /** What the stand-in knows of a user now: a fresh sign-in, not stored by the app. */
    private UserSignInResponse.Data fetch(String email, String password) throws Exception {
        Map<String, String> body = new HashMap<>();
        body.put("email", email);
        body.put("password", password);
        // Runs the sign-in synchronously on the test thread. The password test expects null here
        // for credentials the server no longer accepts.
        return ApiUtil.newApi(app).signIn(body).execute().body();
    }

    @Test
    public void savingANewFirstNameReachesTheServerAndTheCurrentUser() throws Exception {
        signIn("alice@example.com", "alice123");
        final List<CurrentUser> published = new ArrayList<>();
        // Every publish is recorded, so the count shows whether the refused save published
        // anything.
        CurrentUserState.getInstance(app).addObserver(published::add);
        EditSettingsActivity settings = openSettings();
        EditText firstName = settings.findViewById(R.id.firstName);
        assertEquals("Alice", firstName.getText().toString());

        firstName.setText("");
        // An empty first name is refused with a toast, and the screen stays open.
        done(settings);
        assertToast(R.string.NAME_REQUIRED);
        assertFalse(settings.isFinishing());

        // A valid name and a formatted phone number let the save go through and close the screen.
        firstName.setText("Alicia");
        ((EditText) settings.findViewById(R.id.phoneNumber)).setText("+1 (555) 010-0199");
        done(settings);
        assertTrue(settings.isFinishing());
        waitFor("the saved user", () -> !published.isEmpty());
        // Exactly one publish means the empty-name attempt saved nothing.
        assertEquals("the refused save sent nothing", 1, published.size());
        CurrentUser saved = CurrentUserState.getInstance(app).getData();
        // The saved user keeps id 101, the last name and the gender, and the phone number is
        // stored exactly as typed, including its formatting.
        assertEquals("101 Alicia Adams +1 (555) 010-0199 female", saved.getId() + " " + saved.getFirstName() + " "
            + saved.getLastName() + " " + saved.getPhoneNumber() + " " + saved.getGender());
        assertEquals("Alicia", fetch("alice@example.com", "alice123").getUser().getFirstName());
    }

    @Test
    public void accountsLinkAndUnlinkAndAnAccountOfAnotherUserConflicts() throws Exception {
        signIn("alice@example.com", "alice123");
        EditSettingsActivity settings = openSettings();
        assertEquals("alice@example.com", ((TextView) settings.findViewById(R.id.email)).getText().toString());
        final TextView twitter = view(settings, R.id.twitterView, R.id.linkText);
        assertEquals("Link", twitter.getText().toString());
        // The wait also requires isShown, so the row must be visible with its new label.
        twitter.performClick();
        waitFor("Twitter linked", () -> twitter.isShown() && "Linked".equals(twitter.getText().toString()));
        assertNotNull(stored("twitter"));

        // Tapping a linked row asks for confirmation, and the positive button unlinks the account.
        twitter.performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("Twitter unlinked", () -> twitter.isShown() && "Link".equals(twitter.getText().toString()));
        assertNull(stored("twitter"));
        // The server's account list no longer contains Twitter either.
        assertNull(AccountUtil.findProviderAccount("twitter", fetch("alice@example.com", "alice123").getAccounts()));

        // Facebook hands Bob the account that Alice linked.
        Credentials alicesFacebook = new Credentials("facebook", "facebook-alice");
        // The credentials are fed straight into the row's callback instead of running a Facebook
        // login. The same Credentials object is reused for Bob below.
        final TextView facebook = view(settings, R.id.facebookView, R.id.linkText);
        ((EditSettingsLinkAccountView) settings.findViewById(R.id.facebookView))
            .onCredentialsReceived(new FacebookProvider(settings), alicesFacebook);
        waitFor("Facebook linked", () -> "Linked".equals(facebook.getText().toString()));

        signIn("bob@example.com", "bob123");
        EditSettingsActivity bobs = openSettings();
        ((EditSettingsLinkAccountView) bobs.findViewById(R.id.facebookView))
            .onCredentialsReceived(new FacebookProvider(bobs), alicesFacebook);
        final String conflict = app.getString(R.string.ACCOUNT_LINK_CONFLICT);
        // Linking an account that Alice already holds gives Bob the conflict toast.
        waitFor("the conflict toast", () -> conflict.equals(ShadowToast.getTextOfLatestToast()));
        // Bob's row stays unlinked and nothing is stored for Facebook.
        assertEquals("Link", ((TextView) view(bobs, R.id.facebookView, R.id.linkText)).getText().toString());
        assertNull(stored("facebook"));
    }

    @Test
    public void aBadPhoneIsRefusedAndAnExpiredSessionSignsOut() throws Exception {
        signIn("bob@example.com", "bob123");
        EditSettingsActivity settings = openSettings();
        EditText phone = settings.findViewById(R.id.phoneNumber);
        // A number containing letters is refused, and the screen stays open.
        phone.setText("555-CALL-NOW");
        done(settings);
        assertToast(R.string.INVALID_PHONE_NUMBER);
        assertFalse(settings.isFinishing());

        // The phone is cleared so validation passes and the save reaches the server with the
        // expired token.
        phone.setText("");
        SessionState.getInstance(app).setData("expired-token");
        done(settings);
        // The refused save signs the user out: the user is cleared, the session ends and a toast
        // explains why.
        waitFor("the sign-out", () -> CurrentUserState.getInstance(app).getData() == null);
        assertFalse(SessionState.getInstance(app).isUserLoggedIn());
        assertToast(R.string.SIGNED_OUT_SESSION_EXPIRED);

        // With no signed-in user there is nothing to save, so the screen stays open even though
        // both names are filled in.
        EditSettingsActivity signedOut = openSettings();
        ((EditText) signedOut.findViewById(R.id.firstName)).setText("Bob");
        ((EditText) signedOut.findViewById(R.id.lastName)).setText("Baker");
        done(signedOut);
        assertFalse("with no user there is nothing to save", signedOut.isFinishing());
    }

    @Test
    public void changePasswordChecksTheCurrentOne() throws Exception {
        signIn("dan@example.com", "dan123");
        EditSettingsActivity settings = openSettings();
        settings.findViewById(R.id.changePassword).performClick();
        final ChangePasswordActivity change = startNext(settings, ChangePasswordActivity.class);
        EditText current = change.findViewById(R.id.currentPassword);
        // Only the current password is filled in, so the save is refused for missing fields.
        current.setText("dan123");
        change.findViewById(R.id.saveButton).performClick();
        final TextView error = change.findViewById(R.id.changePasswordError);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(error.isShown());
        assertEquals(app.getString(R.string.password_missing_fields), error.getText().toString());
        assertFalse(change.isFinishing());
        // The old password still works, so the incomplete form changed nothing on the server.
        assertNotNull(fetch("dan@example.com", "dan123"));

        // With a wrong current password, the server refuses the change.
        current.setText("wrong");
        ((EditText) change.findViewById(R.id.newPassword)).setText("dan456");
        change.findViewById(R.id.saveButton).performClick();
        waitFor("the refusal", error::isShown);
        assertEquals(app.getString(R.string.password_change_refused), error.getText().toString());

        // The new password field still holds "dan456" from before, so now both fields are valid.
        current.setText("dan123");
        change.findViewById(R.id.saveButton).performClick();
        waitFor("the change", change::isFinishing);
        // After the change, the old password no longer signs in and the new one does.
        assertNull(fetch("dan@example.com", "dan123"));
        assertNotNull(fetch("dan@example.com", "dan456"));
    }

    @Test
    public void aPickedAvatarIsSentWithTheSave() throws Exception {
        signIn("erin@example.com", "erin123");
        EditSettingsActivity settings = openSettings();
        settings.findViewById(R.id.avatar).performClick();
        // The avatar tap starts an ACTION_GET_CONTENT picker for a result.
        Intent pick = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        byte[] image = {1, 2, 3, 4};
        File picked = new File(app.getCacheDir(), "picked.jpg");
        // Four known bytes are written to a cache file, which is returned to the screen as a file
        // URI.
        Files.write(picked.toPath(), image);
        shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        done(settings);
        // The avatar URL is only set once the save has finished.
        waitFor("the saved avatar", () -> !TextUtils.isEmpty(CurrentUserState.getInstance(app).getData().getAvatarUrl()));
        URL avatar = new URL(CurrentUserState.getInstance(app).getData().getAvatarUrl());
        try (InputStream in = avatar.openStream()) {
            // The first four bytes read back from the URL must match the picked file, so the
            // upload sent its content.
            assertArrayEquals(image, new byte[]{(byte) in.read(), (byte) in.read(), (byte) in.read(), (byte) in.read()});
        }
    }
}
