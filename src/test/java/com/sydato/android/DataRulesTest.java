/*
 * Checks data-layer rules directly on DAOs, persistence classes and the Gson setup, without going
 * through screens. The menu test inserts an extra item into the guide's menu table and resets the
 * menu state so the home selection is chosen again; its finally block removes the item and resets
 * once more, so other tests see the original menu. The search test replaces the attendee table
 * inside runWithAttachedDb, then reads results through SearchAttendees, whose getOtherAttendees
 * result carries the items and a hasMore flag. The profile test parses JSON through
 * ApiUtil.getGson to see which fields are required, how nulls pass through and how gender is
 * mapped.
 */
package com.sydato.android;

import com.google.gson.Gson;
import com.sydato.android.appguidedatabase.Attendee;
import com.sydato.android.appguidedatabase.AttendeeDao;
import com.sydato.android.guide.GuideMenuItem;
import com.sydato.android.guide.GuideMenuItemDao;
import com.sydato.android.model.SaveProfileResponse;
import com.sydato.android.model.SectionResult;
import com.sydato.android.network.ApiUtil;
import com.sydato.android.persistence.GuidebookDatabase;
import com.sydato.android.persistence.MenuItemsPersistence;
import com.sydato.android.persistence.Persistence;
import com.sydato.android.persistence.SearchAttendees;
import com.sydato.android.util.Guide;
import com.sydato.android.util.GuideSet;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

/** Rules of the data layer that the bundled guide and the stand-in's data do not reach. */
public class DataRulesTest extends AppTest {

    @Test
    public void aGeneralInfoItemIsSelectedFirstAndPreviousItemJumpsHomeIntoItsFolder() {
        GuideMenuItemDao items = Persistence.GUIDE_SESSION.get((long) GUIDE_ID).getGuideMenuItemDao();
        MenuItemsPersistence menu = Persistence.MENU_ITEMS_PERSISTENCE.get((long) GUIDE_ID);
        GuideMenuItem info = new GuideMenuItem();
        info.setId(6L);
        info.setGuideId(GUIDE_ID);
        info.setName("Info");
        // A purpose of "General Info" makes this item the home item after a reset, even though it
        // sits inside a folder; the asserts below show getHomeId becoming 6.
        info.setPurpose("General Info");
        // Rank 3 under parent 3 places the item third in the folder with id 3, which the later
        // asserts name Networking, after Speakers and Website.
        info.setRank(3);
        info.setParentId(3);
        info.setUrl("guide://attendees");
        items.insert(info);
        try {
            // The reset has to follow the insert, so that the new item is seen when the home item
            // is chosen.
            menu.resetMenuItemState();
            assertEquals("Info", menu.getCurrentItem().getName());
            assertEquals(6L, menu.getHomeId());
            // previousItem returns false when home is already the current item, as there is
            // nowhere to go back to.
            assertFalse("home is selected already", menu.previousItem());

            // With no folder and item 1 selected the menu is at the top level; previousItem then
            // jumps to home and also opens home's folder.
            menu.setCurrentFolder(null);
            menu.setCurrentItem(1L);
            assertTrue(menu.previousItem());
            assertEquals("Networking", menu.getCurrentFolder().getName());
            assertEquals("Info", menu.getCurrentItem().getName());
            List<String> names = new ArrayList<>();
            for (GuideMenuItem item : menu.getCurrentItems()) {
                names.add(item.getName());
            }
            assertEquals(Arrays.asList("Speakers", "Website", "Info"), names);
        } finally {
            // The item is removed and the state reset even when an assert fails, so the extra home
            // item does not reach tests that use the same database.
            items.delete(info);
            menu.resetMenuItemState();
        }
    }

    private static List<String> names(SectionResult<Attendee> result) {
        List<String> names = new ArrayList<>();
        for (Attendee attendee : result.getItems()) {
            names.add(attendee.getFirstName() + " " + attendee.getLastName());
        }
        return names;
    }

    @Test
    public void attendeeSearchOrdersByNameLimitsWithHasMoreAndFiltersByName() {
        final Guide guide = GuideSet.get().getDownloadedWithId(GUIDE_ID);
        final GuidebookDatabase db = new GuidebookDatabase(app);
        // The attendee table lives in the guide's attached database, so the writes run inside
        // runWithAttachedDb with that guide's path; the lambda returns null because no result is
        // needed.
        db.runWithAttachedDb(() -> {
            AttendeeDao dao = db.newGuideSession().getAttendeeDao();
            // Clearing the table first leaves exactly the four inserted attendees, so the expected
            // orders are complete.
            dao.deleteAll();
            dao.insertInTx(attendee("1", "Zoe", "Adams"), attendee("2", "Dan", "O'Brien"),
                attendee("3", "Bob", "Baker"), attendee("4", "Alice", "Adams"));
            return null;
        }, guide.getAppDatabasePath());

        // Order is by last name, then first name, so the two Adams come first; a limit of 2
        // returns two of the four, so hasMore is true.
        SectionResult<Attendee> two = new SearchAttendees(null, guide, db).search(2).getOtherAttendees();
        assertEquals(Arrays.asList("Alice Adams", "Zoe Adams"), names(two));
        assertTrue(two.hasMore());
        // An empty query lists everyone, as null does; a limit equal to the count returns all four
        // with hasMore false, so hasMore means more rows than the limit.
        SectionResult<Attendee> four = new SearchAttendees("", guide, db).search(4).getOtherAttendees();
        assertEquals(Arrays.asList("Alice Adams", "Zoe Adams", "Bob Baker", "Dan O'Brien"), names(four));
        assertFalse("exactly the limit is not more", four.hasMore());

        // The query "n o'b" finds the match across first and last name, with the apostrophe taken
        // literally; a limit of 0 still returns the match.
        SectionResult<Attendee> found = new SearchAttendees("n o'b", guide, db).search(0).getOtherAttendees();
        assertEquals(Arrays.asList("Dan O'Brien"), names(found));
        assertFalse(found.hasMore());
    }

    private static String savedGender(String wireGender) {
        // The response uses snake_case keys such as guideuser_userId; only the gender value
        // changes between calls.
        String json = "{\"guideuser_userId\":\"7\",\"first_name\":\"Ann\",\"last_name\":\"Lee\",\"avatar\":\"\","
            + "\"phone_number\":\"\",\"gender\":\"" + wireGender + "\"}";
        return ApiUtil.getGson().fromJson(json, SaveProfileResponse.class).getCurrentUser().getGender();
    }

    @Test
    public void profileParsingNeedsTheUserIdIgnoresANullPhoneAndMapsGender() {
        final Gson gson = ApiUtil.getGson();
        // Parsing without user_id throws, so the id is required; the check only fixes the
        // exception as some RuntimeException.
        assertThrows(RuntimeException.class, () -> gson.fromJson("{\"firstName\":\"Ann\"}", CurrentUser.class));
        // The numeric user_id 7 comes back from getId as the string "7".
        CurrentUser user = gson.fromJson("{\"user_id\":7,\"firstName\":\"Ann\",\"phone_number\":null}", CurrentUser.class);
        assertEquals("7", user.getId());
        assertEquals("Ann", user.getFirstName());
        assertNull(user.getPhoneNumber());

        assertEquals("female", savedGender("female"));
        assertEquals("male", savedGender("male"));
        // An empty gender maps to "not_specified", while "female" and "male" pass through
        // unchanged.
        assertEquals("not_specified", savedGender(""));
        String nullPhone = "{\"guideuser_userId\":\"7\",\"first_name\":\"Ann\",\"last_name\":\"Lee\",\"avatar\":\"\","
            + "\"phone_number\":null,\"gender\":\"\"}";
        assertNull(gson.fromJson(nullPhone, SaveProfileResponse.class).getCurrentUser().getPhoneNumber());
    }
}
