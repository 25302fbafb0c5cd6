/*
 * Drives navigation inside one guide. The MenuItemsPersistence for the guide id holds the current
 * folder and current item, and every action goes through it. Menu picks call open, which enters a
 * folder, launches messaging or switches the module; back steps to the previous item first, then
 * up through folders. After any change to the folder or item, supportInvalidateOptionsMenu
 * rebuilds the options menu from the current folder's items. The activity listens on EventBus only
 * between onStart and onStop.
 */
package com.sydato.android.app.activity.guide;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.Menu;
import android.view.MenuItem;

import com.sydato.android.R;
import com.sydato.android.activity.ObservableActivity;
import com.sydato.android.app.activity.messaging.MessagingActivity;
import com.sydato.android.app.activity.user_profile.UserProfileActivity;
import com.sydato.android.app.dialog.LoginPrompt;
import com.sydato.android.app.fragment.ModuleFragment;
import com.sydato.android.controller.urilauncher.FragmentResolver;
import com.sydato.android.guide.GuideMenuItem;
import com.sydato.android.model.GuideParams;
import com.sydato.android.persistence.MenuItemsPersistence;
import com.sydato.android.persistence.Persistence;
import com.sydato.android.util.Guide;

import de.greenrobot.event.EventBus;

/**
 * One guide (GuideParams extras): shows the module of the guide's current menu item, and lists
 * the current folder's items in the options menu to switch between them.
 */
public class GuideActivity extends ObservableActivity {

    /** Menu group of the guide's items; their menu ids are the item ids. */
    private static final int GUIDE_ITEMS = 1;

    private Guide guide;
    private MenuItemsPersistence menuItems;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);

        // GuideParams reads the guide from the intent extras; its id then picks this guide's
        // persisted menu state.
        guide = new GuideParams(getIntent().getExtras()).getGuide();
        menuItems = Persistence.MENU_ITEMS_PERSISTENCE.get((long) guide.getGuideId());
        // A recreated activity keeps its module fragment.
        if (savedInstanceState == null) {
            // On a fresh start the current item's module is created and shown.
            showCurrentItem();
        } else {
            // The fragment manager restores the module itself after recreation, but the title is
            // not restored, so only the title is set again.
            setTitle(getItemTitle(menuItems.getCurrentItem()));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered only while started, so login prompt events posted while this activity is
        // stopped are not shown by it.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * EventBus calls this on the main thread, so it can show the dialog directly.
     */
    public void onEventMainThread(LoginPrompt.LoginPromptRequestEvent event) {
        new LoginPrompt(this, event.messageRes, event.titleRes).show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // This runs again after each supportInvalidateOptionsMenu, and only items that
        // isSelectable accepts are listed.
        for (GuideMenuItem item : menuItems.getCurrentItems()) {
            if (menuItems.isSelectable(this, item)) {
                // The menu id is the item id narrowed to int, and onOptionsItemSelected widens it
                // back for the lookup, so item ids must fit in an int. A null rank orders as 0.
                menu.add(GUIDE_ITEMS, (int) (long) item.getId(), item.getRank() != null ? item.getRank() : 0, item.getName());
            }
        }
        // Order 100 puts the profile entry after every guide item ranked below 100.
        menu.add(Menu.NONE, R.id.guide_menu_profile, 100, R.string.guide_menu_profile);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The group id separates guide items from the fixed profile entry, whose id is a resource
        // id and not an item id.
        if (menuItem.getGroupId() == GUIDE_ITEMS) {
            open(menuItems.getItem((long) menuItem.getItemId()));
            return true;
        } else if (menuItem.getItemId() == R.id.guide_menu_profile) {
            UserProfileActivity.start(this);
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Back first returns to the guide's home item, then leaves a folder, then leaves the guide.
     */
    @Override
    public void onBackPressed() {
        // When previousItem reports a move, both the module and the menu are refreshed to match.
        if (menuItems.previousItem()) {
            showCurrentItem();
            supportInvalidateOptionsMenu();
        } else if (menuItems.getCurrentFolder() != null) {
            // Leaving a folder opens its parent; a null parent id becomes a null folder, which is
            // the root.
            Integer parentId = menuItems.getCurrentFolder().getParentId();
            menuItems.setCurrentFolder(parentId == null ? null : parentId.longValue());
            supportInvalidateOptionsMenu();
        } else {
            super.onBackPressed();
        }
    }

    private void open(GuideMenuItem item) {
        // A null item, for example from an id the lookup does not know, is ignored.
        if (item == null) {
            return;
        }
        // The URL decides the kind. The folder marker changes only the listed items; the messages
        // marker opens a separate activity and leaves the current item unchanged. Any other URL
        // becomes the current item and shows its module.
        if (FragmentResolver.FOLDER.equals(item.getUrl())) {
            menuItems.setCurrentFolder(item.getId());
            supportInvalidateOptionsMenu();
        } else if (FragmentResolver.MESSAGES.equals(item.getUrl())) {
            Intent intent = new Intent(this, MessagingActivity.class);
            // Messaging receives the same guide id as extras.
            new GuideParams(guide.getGuideId()).setAsExtras(intent);
            startActivity(intent);
        } else {
            menuItems.setCurrentItem(item.getId());
            showCurrentItem();
        }
    }

    /**
     * Replaces the module with the one of the current menu item (none when it has no module).
     */
    private void showCurrentItem() {
        GuideMenuItem item = menuItems.getCurrentItem();
        ModuleFragment fragment = item != null ? FragmentResolver.resolve(item.getUrl(), guide) : null;
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment shown = fragmentManager.findFragmentById(R.id.moduleContainer);
        // A resolved fragment replaces whatever is shown; without one, the old module is removed
        // so it does not stay under the new title.
        if (fragment != null) {
            fragmentManager.beginTransaction().replace(R.id.moduleContainer, fragment).commit();
        } else if (shown != null) {
            fragmentManager.beginTransaction().remove(shown).commit();
        }
        setTitle(getItemTitle(item));
    }

    private String getItemTitle(GuideMenuItem item) {
        // Without a current item, the title falls back to the guide's name.
        return item != null ? item.getName() : guide.getName();
    }
}
