/*
 * Tests the guide's action-bar menu and the start-up compatibility check. launch builds
 * LaunchActivity, waits for it to finish and takes the GuideActivity it started, which lets the
 * first test check that the chosen item survives a new start. Choosing a folder item shows that
 * folder's children in place of the top-level items, and Back leaves the folder before it finishes
 * the activity. The last test changes Build.VERSION.SDK_INT through reflection only around one
 * getCompatibility call and restores it at once, so later code sees the real level.
 */
package com.sydato.android;

import android.content.Intent;
import android.os.Build;
import android.view.Menu;
import android.widget.TextView;

import com.sydato.android.app.activity.LaunchActivity;
import com.sydato.android.app.activity.guide.GuideActivity;
import com.sydato.android.app.activity.messaging.MessagingActivity;
import com.sydato.android.app.activity.minapp.Compatibility;
import com.sydato.android.app.activity.minapp.IncompatibleActivity;
import com.sydato.android.model.GuideParams;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GuideMenuTest extends AppTest {
    /**
     * These are the ids that findItem and performIdentifierAction look up in the guide's menu.
     */
    private static final int ATTENDEES = 1, CHAT = 2, NETWORKING = 3, SPEAKERS = 4, WEBSITE = 5;

    private GuideActivity launch() {
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        waitFor("the launch task", launch::isFinishing);
        return startNext(launch, GuideActivity.class);
    }

    @Test
    public void chosenItemIsShownAndKeptForTheNextStart() {
        GuideActivity guide = launch();
        assertEquals("Attendees", guide.getTitle().toString());
        Menu menu = actionBarMenu(guide);
        assertNotNull(menu.findItem(CHAT));
        menu.performIdentifierAction(NETWORKING, 0);

        menu = actionBarMenu(guide);
        // After Networking is chosen the menu holds that folder's children: the website child gets
        // no item, and the top-level Attendees item is gone.
        assertNull("the website has no module", menu.findItem(WEBSITE));
        assertNull(menu.findItem(ATTENDEES));
        menu.performIdentifierAction(SPEAKERS, 0);
        assertEquals("Speakers", guide.getTitle().toString());

        // A second launch reopens on the saved choice, Speakers, still inside its folder.
        GuideActivity again = launch();
        assertEquals("Speakers", again.getTitle().toString());
        // The first Back returns to the top level and the second finishes the activity.
        again.onBackPressed();
        assertNotNull("Back leaves the folder", actionBarMenu(again).findItem(ATTENDEES));
        again.onBackPressed();
        assertTrue(again.isFinishing());
    }

    @Test
    public void chatItemOpensTheGuidesMessages() {
        GuideActivity guide = openGuide();
        actionBarMenu(guide).performIdentifierAction(CHAT, 0);
        Intent intent = shadowOf(guide).getNextStartedActivity();
        assertEquals(MessagingActivity.class.getName(), intent.getComponent().getClassName());
        // The guide travels in the intent's extras and is read back through GuideParams.
        assertEquals(GUIDE_ID, new GuideParams(intent.getExtras()).getGuide().getGuideId());
        // Chat starts another screen without changing the selected item, so the title stays the
        // same.
        assertEquals("Attendees", guide.getTitle().toString());
    }

    @Test
    public void anOldAndroidGetsTheIncompatibleMessage() {
        int sdk = Build.VERSION.SDK_INT;
        // MIN_SDK - 1 is the highest level that must be refused; the saved level is put back
        // straight after, so the second call runs at the real level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Compatibility.MIN_SDK - 1);
        Compatibility compatibility = Compatibility.getCompatibility(app);
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        assertFalse(compatibility.isCompatible);
        assertTrue(Compatibility.getCompatibility(app).isCompatible);

        // The shadow records the intent that start sends, so the activity can be built from
        // exactly that intent.
        IncompatibleActivity.start(app, compatibility.message);
        Intent intent = shadowOf(app).getNextStartedActivity();
        IncompatibleActivity incompatible = Robolectric.buildActivity(IncompatibleActivity.class, intent).setup().get();
        assertEquals(app.getString(R.string.incompatible_android_version),
            ((TextView) incompatible.findViewById(R.id.incompatibleMessage)).getText().toString());
    }
}
