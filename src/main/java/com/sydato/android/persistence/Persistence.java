/*
 * Registry of shared persistence objects. Each entry supplies a create method that builds its
 * object from the application instance or from other entries. Lazy entries take no key. ScopedLazy
 * entries are keyed by guide id. Entries declared through GuideScopedLazy register themselves, so
 * clearGuideScope can clear one guide's instances across all of them at once.
 */
package com.sydato.android.persistence;

import com.sydato.android.DaoSession;
import com.sydato.android.app.GuidebookApplication;
import com.sydato.android.app.activity.photos.AlbumPersistence;
import com.sydato.android.render.Lazy;
import com.sydato.android.render.ScopedLazy;
import com.sydato.android.util.Guide;
import com.sydato.android.util.GuideSet;

import java.util.HashSet;
import java.util.Set;

/**
 * A registry for persistence related objects.
 *
 * Ensures that the same object is being used throughout the app. (objects > variables)
 */
public class Persistence {

    /**
     * The app database session, built from the application instance; the user, inbox and
     * menu-items entries are created from it.
     */
    public static final Lazy<DaoSession> APP_SESSION = new Lazy<DaoSession>() {
        @Override
        protected DaoSession create() {
            return new GuidebookDatabase(GuidebookApplication.INSTANCE).newAppSession();
        }
    };

    public static final Lazy<UserPersistence> USER_PERSISTENCE = new Lazy<UserPersistence>() {
        @Override
        protected UserPersistence create() {
            return new UserPersistence(APP_SESSION.get());
        }
    };

    public static final Lazy<BundleLocationPersistence> BUNDLE_LOCATION_PERSISTENCE = new Lazy<BundleLocationPersistence>() {
        @Override
        protected BundleLocationPersistence create() {
            return new BundleLocationPersistence(GuidebookApplication.INSTANCE);
        }
    };

    public static final Lazy<InboxPersistence> INBOX_PERSISTENCE = new Lazy<InboxPersistence>() {
        @Override
        protected InboxPersistence create() {
            return new InboxPersistence(APP_SESSION.get());
        }
    };

    public static final Lazy<RatingPreferences> RATING_PREFERENCES = new Lazy<RatingPreferences>() {
        @Override
        protected RatingPreferences create() {
            return new RatingPreferences(GuidebookApplication.INSTANCE);
        }
    };

    public static final Lazy<NpsSurveyPreferences> NPS_SURVEY_PREFERENCES = new Lazy<NpsSurveyPreferences>() {
        @Override
        protected NpsSurveyPreferences create() {
            return new NpsSurveyPreferences(GuidebookApplication.INSTANCE);
        }
    };

    /**
     * Looks up the downloaded guide with this id and opens its database session. (int) (long)
     * unboxes the Long and then narrows it to the int id that GuideSet takes.
     */
    public static final ScopedLazy<com.sydato.android.guide.DaoSession, Long> GUIDE_SESSION = new GuideScopedLazy<com.sydato.android.guide.DaoSession>() {
        @Override
        protected com.sydato.android.guide.DaoSession create(Long guideId) {
            return GuideSet.get().getDownloadedWithId((int) (long) guideId).getDatabase(GuidebookApplication.INSTANCE).getSession();
        }
    };

    public static final ScopedLazy<GuidePersistence, Long> GUIDE_PERSISTENCE = new GuideScopedLazy<GuidePersistence>() {
        @Override
        protected GuidePersistence create(Long guideId) {
            return new GuidePersistence(GUIDE_SESSION.get(guideId));
        }
    };

    public static final ScopedLazy<VenuePersistence, Long> VENUE_PERSISTENCE = new GuideScopedLazy<VenuePersistence>() {
        @Override
        protected VenuePersistence create(Long guideId) {
            return new VenuePersistence(GUIDE_SESSION.get(guideId));
        }
    };

    public static final ScopedLazy<GuideOptionPersistence, Long> GUIDE_OPTION_PERSISTENCE = new GuideScopedLazy<GuideOptionPersistence>() {
        @Override
        protected GuideOptionPersistence create(Long guideId) {
            return new GuideOptionPersistence(GUIDE_SESSION.get(guideId));
        }
    };

    /**
     * The guide id is not used to build this object; it depends only on the shared bundle location
     * entry and the app resources.
     */
    public static final ScopedLazy<BundlePersistence, Long> BUNDLE_PERSISTENCE = new GuideScopedLazy<BundlePersistence>() {
        @Override
        protected BundlePersistence create(Long guideId) {
            return new BundlePersistence(BUNDLE_LOCATION_PERSISTENCE.get(), GuidebookApplication.RESOURCES);
        }
    };

    public static final ScopedLazy<SponsorPersistence, Long> SPONSOR_PERSISTENCE = new GuideScopedLazy<SponsorPersistence>() {
        @Override
        protected SponsorPersistence create(Long guideId) {
            return new SponsorPersistence(GUIDE_SESSION.get(guideId));
        }
    };

    /**
     * Combines the app-wide session, used for menu state and the current user, with this guide's
     * session, used for menu items.
     */
    public static final ScopedLazy<MenuItemsPersistence, Long> MENU_ITEMS_PERSISTENCE = new GuideScopedLazy<MenuItemsPersistence>() {
        @Override
        protected MenuItemsPersistence create(Long guideId) {
            return new MenuItemsPersistence(APP_SESSION.get(), GUIDE_SESSION.get(guideId), guideId);
        }
    };

    /**
     * Declared as a plain ScopedLazy, not a GuideScopedLazy, so it is never added to
     * GUIDE_SCOPED_LAZIES and clearGuideScope does not touch it.
     */
    public static final ScopedLazy<AlbumPersistence, Long> ALBUM_PERSISTENCE = new ScopedLazy<AlbumPersistence, Long>() {
        @Override
        protected AlbumPersistence create(Long guideId) {
            return new AlbumPersistence(GuideSet.get().getDownloadedWithId((int) (long) guideId), GuidebookApplication.INSTANCE);
        }
    };

    /**
     * Resolves the guide by its purchasable key through GuideSet, then clears by that guide's
     * numeric id.
     */
    public static void clearGuideScope(String purchasable) {
        Guide guide = GuideSet.get().get(purchasable);
        long guideId = guide.getGuideId();
        clearGuideScope(guideId);
    }

    /**
     * Calls clear with this guide id on each registered guide-scoped entry.
     */
    public static void clearGuideScope(long guideId) {
        for (GuideScopedLazy<?> guideScopedLazy : GuideScopedLazy.GUIDE_SCOPED_LAZIES) {
            guideScopedLazy.clear(guideId);
        }
    }

    /**
     * The private constructor means only classes nested in Persistence, here the anonymous entries
     * above, can extend it. Each instance adds itself to the shared set as it is constructed.
     */
    private static abstract class GuideScopedLazy<T> extends ScopedLazy<T, Long> {

        /**
         * Filled as Persistence's static fields are initialized, so it holds the seven
         * GuideScopedLazy entries declared above.
         */
        private static final Set<GuideScopedLazy> GUIDE_SCOPED_LAZIES = new HashSet<>();

        private GuideScopedLazy() {
            GUIDE_SCOPED_LAZIES.add(this);
        }

    }

}
