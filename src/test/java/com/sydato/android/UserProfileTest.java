/*
 * Robolectric tests of the user profile screen, opened as Carol from the guide screen's menu. Each
 * test first posts data to the backend as another user with postAs or sendAs, then opens the
 * profile, picks a pager page with page and waits with waitFor until the page's texts equal an
 * exact list, so both content and order are checked. The search helper follows the toolbar's
 * search item into a search activity and types a term there.
 */
package com.sydato.android;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;

import com.sydato.android.app.activity.guide.GuideActivity;
import com.sydato.android.app.activity.messaging.client.LayerClientManager;
import com.sydato.android.app.activity.user_profile.ProfilePageAdapter;
import com.sydato.android.app.activity.user_profile.UserProfileActivity;
import com.sydato.android.app.activity.user_profile.UserProfileConnectionSearchActivity;
import com.sydato.android.app.activity.user_profile.UserProfileConnectionsAdapter;
import com.sydato.android.app.activity.user_profile.UserProfileMessageSearchActivity;
import com.sydato.android.util.AccountUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** On a tall screen, so that the profile's pages show all their rows. */
@Config(qualifiers = "h1000dp")
public class UserProfileTest extends AppTest {

    /** Signed in as Carol (connected with Dan and Erin), the guide screen's profile entry. */
    private UserProfileActivity openCarolsProfile() throws Exception {
        // Signing out first lets signIn start from no session, so the profile is Carol's whatever
        // an earlier step left signed in.
        AccountUtil.setUserSignedOut(app);
        signIn("carol@example.com", "carol123");
        GuideActivity guide = openGuide();
        // Opens the profile through the guide screen's action-bar menu item, and startNext takes
        // the activity that action launched.
        actionBarMenu(guide).performIdentifierAction(R.id.guide_menu_profile, 0);
        return startNext(guide, UserProfileActivity.class);
    }

    /** The page shown by the profile's pager: the messages or the connections list. */
    private static RecyclerView page(UserProfileActivity profile, int index) {
        ViewPager pager = profile.findViewById(R.id.view_pager);
        pager.setCurrentItem(index);
        // Both pages must be children before the loop below casts and reads two of them.
        waitFor("the page", () -> pager.getChildCount() == 2);
        for (int i = 0; i < 2; i++) {
            RecyclerView page = (RecyclerView) pager.getChildAt(i);
            // Child order need not match the page index, so the page is picked by adapter type:
            // for PAGE_CONNECTIONS it is the child with a UserProfileConnectionsAdapter, and for
            // any other index it is the child whose adapter is not one.
            if (page.getAdapter() instanceof UserProfileConnectionsAdapter == (index == ProfilePageAdapter.PAGE_CONNECTIONS)) {
                return page;
            }
        }
        throw new AssertionError("no page " + index);
    }

    private static <T extends Activity> T search(UserProfileActivity profile, Class<T> type, String term) {
        Toolbar toolbar = profile.findViewById(R.id.toolbar);
        // Calls onOptionsItemSelected with the toolbar's search item, the same route a tap on it
        // takes.
        profile.onOptionsItemSelected(toolbar.getMenu().findItem(R.id.search));
        T search = startNext(profile, type);
        ((EditText) search.findViewById(R.id.searchEditText)).setText(term);
        return search;
    }

    private void sendAs(String email, String password, String to, String text) throws Exception {
        // The conversation id comes from the "id" of the create answer, and its participants list
        // holds only the recipient's id.
        String id = new JSONObject(postAs(email, password, "api/conversations/",
            "{\"participants\":[\"" + to + "\"]}")).getString("id");
        // The message part carries the text as Base64 of its UTF-8 bytes; "hi", for example,
        // becomes "aGk=".
        String data = Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
        postAs(email, password, "api/conversations/" + id + "/messages/",
            "{\"parts\":[{\"mime_type\":\"text/plain\",\"data\":\"" + data + "\"}]}");
    }

    @Test
    public void connectionsPageListsBothAndTheSearchLeavesTheOneNamed() throws Exception {
        UserProfileActivity profile = openCarolsProfile();
        // The header under rootLayout shows the signed-in user's full name.
        assertTrue(texts(profile.findViewById(R.id.rootLayout)).contains("Carol Clark"));
        RecyclerView connections = page(profile, ProfilePageAdapter.PAGE_CONNECTIONS);
        // texts gives each row's name and then its label, so this equality also fixes Dan's row
        // ahead of Erin's.
        waitFor("both connections", () -> texts(connections).equals(
            Arrays.asList("Dan Diaz", "Connection", "Erin Evans", "Connection")));

        View results = search(profile, UserProfileConnectionSearchActivity.class, "erin").findViewById(R.id.recyclerView);
        waitFor("the one named", () -> texts(results).equals(Arrays.asList("Erin Evans", "Connection")));
    }

    @Test
    public void inboundRequestComesFirstAndSigningOutClosesTheProfile() throws Exception {
        // Posted before the profile opens, so the first load of the connections page already holds
        // Alice's request.
        postAs("alice@example.com", "alice123", "api/connection-invitations/", "{\"invitee\":\"103\",\"guide\":\"1001\"}");
        UserProfileActivity profile = openCarolsProfile();
        RecyclerView connections = page(profile, ProfilePageAdapter.PAGE_CONNECTIONS);
        waitFor("the request and the connections", () -> texts(connections).equals(Arrays.asList(
            "Alice Adams", app.getString(R.string.WANTS_TO_CONNECT), "Dan Diaz", "Connection", "Erin Evans", "Connection")));

        AccountUtil.setUserSignedOut(app);
        // Signing out while the profile is open has to finish it.
        waitFor("the profile to close", profile::isFinishing);
    }

    @Test
    public void messagesPageShowsNewestFirstAndItsSearchFiltersByName() throws Exception {
        sendAs("alice@example.com", "alice123", "103", "hi Carol");
        UserProfileActivity profile = openCarolsProfile();
        RecyclerView messages = page(profile, ProfilePageAdapter.PAGE_MESSAGES);
        waitFor("Alice's conversation", () -> texts(messages).equals(Arrays.asList("Alice Adams", "hi Carol")));
        sendAs("erin@example.com", "erin123", "103", "from Erin");
        // Asks the messaging client to sync, so Erin's conversation, sent after the page loaded,
        // reaches the open list.
        LayerClientManager.getInstance(app).getLayerClient().sync();
        waitFor("Erin's conversation first", () -> texts(messages).equals(
            Arrays.asList("Erin Evans", "from Erin", "Alice Adams", "hi Carol")));

        // The upper-case term still matches "Alice Adams", so this test expects the search to
        // ignore case and to leave out Erin's conversation.
        UserProfileMessageSearchActivity search = search(profile, UserProfileMessageSearchActivity.class, "ALI");
        View results = search.findViewById(R.id.recyclerView);
        waitFor("Alice's only", () -> texts(results).equals(Arrays.asList("Alice Adams", "hi Carol")));
        ((EditText) search.findViewById(R.id.searchEditText)).setText("zed");
        // With "zed" typed into the same search box, nothing matches and the only text shown is
        // the no-messages string.
        waitFor("no match", () -> texts(results).equals(Arrays.asList(app.getString(R.string.PROFILE_NO_MESSAGES_FOUND))));
    }
}
