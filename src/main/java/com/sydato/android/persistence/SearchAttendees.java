/*
 * Searches guide attendees by full name in the guide's app database and returns one page of them,
 * with a flag saying whether more exist. The constructor builds the SQL tail once: an optional
 * LIKE filter plus the ordering. Each searchAttendees call appends a limit clause, wraps the
 * statement in a runnable and hands it to GuidebookDatabase to run with the app database attached.
 * The runnable loads rows through the attendee DAO, and makeResult drops the one extra row that
 * the limit clause asks for.
 */
package com.sydato.android.persistence;

import android.database.DatabaseUtils;
import android.text.TextUtils;

import com.sydato.android.appguidedatabase.Attendee;
import com.sydato.android.appguidedatabase.AttendeeDao;
import com.sydato.android.appguidedatabase.DaoSession;
import com.sydato.android.model.PublicUser;
import com.sydato.android.model.SearchResult;
import com.sydato.android.model.SectionResult;
import com.sydato.android.util.Guide;

import de.greenrobot.dao.AbstractDao;

import java.util.List;

public class SearchAttendees {

    private final GuidebookDatabase db;

    private final DaoSession appSession;
    private final AttendeeDao attendeeDao;

    private final String appDbPath;
    private final String sqlQuery;

    /**
     * Asks for one row beyond the page so makeResult can tell whether more exist: limit 20 gives
     * "limit 21". Zero or a negative limit adds no clause, so all rows are returned.
     */
    private static String makeLimitSql(int limit) {
        return limit > 0 ? "limit " + (limit + 1) : "";
    }

    public SearchResult search(int limitAttendees) {
        SearchResult result = new SearchResult();
        result.setOtherAttendees(searchAttendees(limitAttendees));
        return result;
    }

    public SectionResult<Attendee> searchAttendees(int limit) {
        // The join works because sqlQuery ends with a space, giving for example "order by
        // T.last_name, T.first_name limit 21".
        String sql = sqlQuery + makeLimitSql(limit);
        return db.runWithAttachedDb(new SearchAttendeesRunnable(sql, limit), appDbPath);
    }

    @SuppressWarnings("SqlDialectInspection")
    public SearchAttendees(String pattern, Guide guide, GuidebookDatabase db) {
        // quoted and escaped so the search text cannot alter the statement
        String quotedPattern = DatabaseUtils.sqlEscapeString("%" + pattern + "%");

        // A null or empty pattern leaves out the filter, so every attendee matches and the escaped
        // value above goes unused.
        String where = "";
        if (pattern != null && !TextUtils.isEmpty(pattern)) {
            where = "where (T.first_name||' '||T.last_name like " + quotedPattern + ") ";
        }

        // The statement has no select part: it is a where and order tail for the DAO's raw query
        // methods, which supply the select and the table alias T.
        sqlQuery = where +
                "order by T.last_name, T.first_name ";

        this.db = db;

        appSession = db.newGuideSession();
        attendeeDao = appSession.getAttendeeDao();

        appDbPath = guide.getAppDatabasePath();
    }

    private <T extends PublicUser> SectionResult<T> makeResult(List<T> result, int limit) {
        SectionResult<T> r = new SectionResult<T>();
        // one extra row is queried to detect whether more results exist
        boolean hasMore = limit > 0 && result.size() > limit;
        // With limit 20 and 21 rows loaded, hasMore is true and the first 20 are kept as a view of
        // the loaded list; 20 rows or fewer are returned whole.
        r.setItems(hasMore ? result.subList(0, limit) : result);
        r.setHasMore(hasMore);
        return r;
    }

    /**
     * Holds the shared query-and-trim logic; subclasses choose only which DAO runs the SQL.
     */
    private abstract class SearchUsersRunnable<T extends PublicUser>
            implements GuidebookDatabase.SqlRunnable<SectionResult<T>> {

        private final String sql;
        private final int limit;

        protected abstract AbstractDao<T, String> getDao();

        @Override
        public SectionResult<T> run() {
            List<T> result;
            // With a limit at most limit+1 rows are loaded at once. Without one, every row is
            // loaded here too, while the app database is still attached, and the cursor is closed.
            if (limit > 0) {
                result = getDao().queryRaw(sql);
            } else {
                result = getDao().queryRawCreate(sql).list();
            }
            return makeResult(result, limit);
        }

        private SearchUsersRunnable(String sql, int limit) {
            this.sql = sql;
            this.limit = limit;
        }
    }

    private class SearchAttendeesRunnable extends SearchUsersRunnable<Attendee> {
        @Override
        protected AbstractDao<Attendee, String> getDao() {
            return attendeeDao;
        }

        private SearchAttendeesRunnable(String sql, int limit) {
            super(sql, limit);
        }
    }

}
