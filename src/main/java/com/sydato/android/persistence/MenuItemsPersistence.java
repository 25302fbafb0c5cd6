/*
 * Keeps the menu navigation state for one guide: which folder is open and which item is selected.
 * Menu items come from the guide's own database session. The per-guide GuideMenuState row and the
 * current user come from the app session. getCurrentMenuState creates and inserts a state row that
 * selects the "General Info" item when none exists, so many read methods can also write. A folder
 * id of null or 0 means the root, where items with a null or empty parent are listed.
 */
package com.sydato.android.persistence;

import android.content.Context;

import com.sydato.android.CurrentUser;
import com.sydato.android.CurrentUserDao;
import com.sydato.android.DaoSession;
import com.sydato.android.GuideMenuState;
import com.sydato.android.GuideMenuStateDao;
import com.sydato.android.controller.urilauncher.FragmentResolver;
import com.sydato.android.guide.GuideMenuItem;
import com.sydato.android.guide.GuideMenuItemDao;
import com.sydato.android.util.IntentUtils;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.query.WhereCondition;

import java.util.List;

public class MenuItemsPersistence {

    /**
     * The "General Info" item serves as the home item and as the default selection for a new state
     * row.
     */
    private final WhereCondition menuItemGeneralInfo = GuideMenuItemDao.Properties.Purpose.eq("General Info");

    private final CurrentUserDao userDao;
    private final GuideMenuStateDao menuStateDao;
    private final GuideMenuItemDao menuItemDao;
    private final long guideId;
    /**
     * These guide filters are built once from guideId and reused by the folder, item and state
     * queries.
     */
    private final WhereCondition menuItemForCurrentGuide;
    private final WhereCondition menuStateForCurrentGuide;


    public MenuItemsPersistence(DaoSession appSession, com.sydato.android.guide.DaoSession guideSession, long guideId) {
        this.userDao = appSession.getCurrentUserDao();
        this.menuStateDao = appSession.getGuideMenuStateDao();
        this.menuItemDao = guideSession.getGuideMenuItemDao();
        this.guideId = guideId;
        this.menuItemForCurrentGuide = GuideMenuItemDao.Properties.GuideId.eq(guideId);
        this.menuStateForCurrentGuide = GuideMenuStateDao.Properties.GuideId.eq(guideId);
    }

    /**
     * Lists the guide's items whose parent is the current folder, ascending by Rank. Reading the
     * folder may insert a state row as a side effect.
     */
    public List<GuideMenuItem> getCurrentItems() {
        QueryBuilder<GuideMenuItem> queryBuilder = menuItemDao.queryBuilder();
        WhereCondition inCurrentFolder = inCurrentFolder(queryBuilder);
        queryBuilder.where(menuItemForCurrentGuide, inCurrentFolder);
        queryBuilder.orderAsc(GuideMenuItemDao.Properties.Rank);
        return queryBuilder.list();
    }

    public GuideMenuItem getCurrentFolder() {
        Long folderId = getCurrentFolderId();
        // At the root there is no folder item to load, so null is returned instead of loading id
        // null or 0.
        return isRootFolder(folderId) ? null : menuItemDao.load(folderId);
    }

    /**
     * getCurrentMenuState returns null when the guide has no General Info item. In that case a
     * fresh state with no selection is built. The row is written even when the folder is
     * unchanged, and passing null moves to the root.
     */
    public void setCurrentFolder(Long folderId) {
        GuideMenuState menuState = getCurrentMenuState();
        if (menuState == null) {
            menuState = newCurrentMenuState();
        }
        menuState.setCurrentFolderId(folderId);
        menuStateDao.insertOrReplace(menuState);
    }

    /**
     * With no stored selection, the fallback order is: General Info, then the first root
     * non-folder item by rank, then the first root item of any kind. Only when all three are
     * missing does it return null.
     */
    public GuideMenuItem getCurrentItem() {
        Long menuItemId = getCurrentItemId();
        GuideMenuItem menuItem;
        if (menuItemId == null) {
            menuItem = getGeneralInfo();
            if (menuItem == null) {
                menuItem = getFirstNonFolderMenuItem();
                if (menuItem == null) {
                    menuItem = getFirstMenuItem();
                }
                if (menuItem == null) {
                    return null;
                }
            }
            // Persisting the fallback means later calls take the stored-id branch and load the
            // item directly.
            setCurrentItem(menuItem.getId());
        } else {
            menuItem = menuItemDao.load(menuItemId);
        }
        return menuItem;
    }

    public long getHomeId() {
        GuideMenuItem generalInfoItem = getGeneralInfo();
        if(generalInfoItem != null) {
            return generalInfoItem.getId();
        }

        // 0 is the "no home" sentinel that previousItem checks.
        return 0;
    }

    /**
     * Writes only when the id actually changes. menuItemId must not be null, because equals is
     * called on it.
     */
    public void setCurrentItem(Long menuItemId) {
        GuideMenuState menuState = getCurrentMenuState();
        if (menuState == null) {
            menuState = newCurrentMenuState();
        }
        Long currentMenuItemId = menuState.getSelectedMenuItemId();
        if (!menuItemId.equals(currentMenuItemId)) {
            menuState.setSelectedMenuItemId(menuItemId);
            menuStateDao.insertOrReplace(menuState);
        }
    }

    /**
     * Jumps back to the home item and returns whether it moved. For example, with home 5 and
     * current 12, the folder becomes item 5's parent, 5 is selected, and true is returned. If the
     * current item is already 5, or nothing is selected, it returns false.
     */
    public boolean previousItem() {
        long homeId = getHomeId();
        if(homeId == 0) {
            return false;
        }

        Long currentItemId = getCurrentItemId();
        if (currentItemId != null && homeId != getCurrentItemId()) {
            GuideMenuItem item = getItem(homeId);
            if (item == null) {
                return previousItem();
            } else {
                Integer parentId = item.getParentId();
                // The item stores its parent as an Integer; it is widened to the Long folder id,
                // and null keeps the root.
                Long currentFolderId = parentId == null ? null : parentId.longValue();
                setCurrentFolder(currentFolderId);
                setCurrentItem(homeId);
                return true;
            }
        }
        return false;
    }

    public GuideMenuItem getItem(Long menuItemId) {
        return menuItemDao.load(menuItemId);
    }

    /**
     * The conditions short-circuit, so a null item is rejected before any IntentUtils or
     * FragmentResolver call. An item is selectable only if it does not open in the YouTube or
     * Google+ app and its URL resolves to a fragment.
     */
    public boolean isSelectable(Context context, GuideMenuItem menuItem) {
        return menuItem != null
                && !IntentUtils.shouldLaunchWithYoutubeApp(context, menuItem)
                && !IntentUtils.shouldLaunchWithGooglePlusApp(menuItem)
                && FragmentResolver.canResolve(menuItem.getUrl(), context);
    }

    /**
     * Queries the row directly instead of through getCurrentMenuState, so a missing row is not
     * created just to be deleted. The next read builds a fresh General Info state.
     */
    public void resetMenuItemState() {
        GuideMenuState menuState = menuStateDao.queryBuilder()
                .where(menuStateForCurrentGuide)
                .limit(1)
                .unique();
        if (menuState != null) {
            menuStateDao.delete(menuState);
        }
    }

    //==============================================================================================
    // Util
    //==============================================================================================

    private WhereCondition inCurrentFolder(QueryBuilder<GuideMenuItem> queryBuilder) {
        Long currentFolder = getCurrentFolderId();
        return isRootFolder(currentFolder) ?
                inRootFolder(queryBuilder) :
                GuideMenuItemDao.Properties.ParentId.eq(currentFolder);
    }

    /**
     * Both a null parent and an empty-string parent count as top level.
     */
    private WhereCondition inRootFolder(QueryBuilder<GuideMenuItem> queryBuilder) {
        return queryBuilder.or(
                GuideMenuItemDao.Properties.ParentId.isNull(),
                GuideMenuItemDao.Properties.ParentId.eq(""));
    }

    private WhereCondition isNonFolderType() {
        return GuideMenuItemDao.Properties.Purpose.notEq("Folder");
    }

    private Long getCurrentFolderId() {
        GuideMenuState menuState = getCurrentMenuState();
        return menuState == null ? null : menuState.getCurrentFolderId();
    }

    private Long getCurrentItemId() {
        GuideMenuState menuState = getCurrentMenuState();
        return menuState == null ? null : menuState.getSelectedMenuItemId();
    }

    /**
     * At most one state row per guide is read. When none exists, a new row selecting General Info
     * is inserted. When the guide has no General Info item, null is returned and nothing is
     * written, so every caller must handle null.
     */
    private GuideMenuState getCurrentMenuState() {
        GuideMenuState menuState = menuStateDao.queryBuilder()
                .where(menuStateForCurrentGuide)
                .limit(1)
                .unique();
        if (menuState == null) {
            menuState = newGeneralInfoMenuState();
            if (menuState != null) {
                menuStateDao.insert(menuState);
            }
        }
        return menuState;
    }

    private GuideMenuState newGeneralInfoMenuState() {
        GuideMenuItem generalInfoMenuItem = getGeneralInfo();
        if (generalInfoMenuItem == null) {
            return null;
        }
        GuideMenuState menuState = newCurrentMenuState();
        menuState.setSelectedMenuItemId(generalInfoMenuItem.getId());
        return menuState;
    }

    private GuideMenuState newCurrentMenuState() {
        GuideMenuState menuState = new GuideMenuState();
        // GuideMenuState stores the guide id as an int, so the long is narrowed here.
        menuState.setGuideId((int) guideId);
        // A single CurrentUser row is expected; with no signed-in user the state's user id is left
        // unset.
        CurrentUser currentUser = userDao.queryBuilder().unique();
        if (currentUser != null) {
            menuState.setUserId(currentUser.getId());
        }
        return menuState;
    }

    /**
     * Excludes items whose Purpose is "Folder", so the default selection prefers something that
     * can be shown directly.
     */
    private GuideMenuItem getFirstNonFolderMenuItem() {
        QueryBuilder<GuideMenuItem> queryBuilder = menuItemDao.queryBuilder();
        List<GuideMenuItem> items = queryBuilder.where(menuItemForCurrentGuide,
                inRootFolder(queryBuilder),
                isNonFolderType())
                .orderAsc(GuideMenuItemDao.Properties.Rank)
                .limit(1)
                .list();
        return items.isEmpty() ? null : items.get(0);
    }

    private GuideMenuItem getFirstMenuItem() {
        QueryBuilder<GuideMenuItem> queryBuilder = menuItemDao.queryBuilder();
        List<GuideMenuItem> items = queryBuilder.where(menuItemForCurrentGuide,
                inRootFolder(queryBuilder))
                .orderAsc(GuideMenuItemDao.Properties.Rank)
                .limit(1)
                .list();
        return items.isEmpty() ? null : items.get(0);
    }

    private GuideMenuItem getGeneralInfo() {
        return menuItemDao.queryBuilder()
                .where(menuItemForCurrentGuide, menuItemGeneralInfo)
                .limit(1)
                .unique();
    }

    private boolean isRootFolder(Long folderId) {
        return folderId == null || folderId.longValue() == 0;
    }

    /**
     * These purpose lookups filter by Purpose alone, without the guide condition, and return the
     * first row the query gives, or null.
     */
    public GuideMenuItem getScheduleMenuItem() {
        QueryBuilder<GuideMenuItem> queryBuilder = menuItemDao.queryBuilder();

        List<GuideMenuItem> items = queryBuilder.where(
            GuideMenuItemDao.Properties.Purpose.eq("Schedule")).list();

        return items.isEmpty() ? null : items.get(0);
    }

    public GuideMenuItem getMyScheduleMenuItem() {
        QueryBuilder<GuideMenuItem> queryBuilder = menuItemDao.queryBuilder();

        List<GuideMenuItem> items = queryBuilder.where(
            GuideMenuItemDao.Properties.Purpose.eq("My Schedule")).list();

        return items.isEmpty() ? null : items.get(0);
    }

    public GuideMenuItem getAttendeesMenuItem() {
        QueryBuilder<GuideMenuItem> queryBuilder = menuItemDao.queryBuilder();

        List<GuideMenuItem> items = queryBuilder.where(
            GuideMenuItemDao.Properties.Purpose.eq("Attendees")).list();

        return items.isEmpty() ? null : items.get(0);
    }

    public GuideMenuItem getMessagesMenuItem() {
        QueryBuilder<GuideMenuItem> queryBuilder = menuItemDao.queryBuilder();

        List<GuideMenuItem> items = queryBuilder.where(
            GuideMenuItemDao.Properties.Purpose.eq("Chat")).list();

        return items.isEmpty() ? null : items.get(0);
    }
}
