package com.sydato.android.persistence;

import android.content.Context;

import com.sydato.android.appguidedatabase.Attendee;
import com.sydato.android.model.PublicUser;
import com.sydato.android.model.SectionResult;
import com.sydato.android.util.Guide;

import de.greenrobot.dao.query.LazyList;

import java.util.ArrayList;

/**
 * Searches a guide's attendees by name; an empty query lists all of them. A limit of 0 means no
 * limit.
 */
public class SearchAllAsync extends SearchAttendeesTypeAsync<PublicUser> {

    private final String query;
    private final int limit;
    private final Guide guide;
    private final Context context;

    public SearchAllAsync(String query, int limit, Guide guide, Context context) {
        this.query = query;
        this.limit = limit;
        this.guide = guide;
        this.context = context;
    }

    @Override
    protected SectionResult<PublicUser> execute() {
        SectionResult<Attendee> attendees = new SearchAttendees(query, guide, new GuidebookDatabase(context))
                .search(limit)
                .getOtherAttendees();

        // Copied here, off the main thread, so a lazy list is read completely and its cursor closed.
        SectionResult<PublicUser> result = new SectionResult<>();
        result.setItems(new ArrayList<PublicUser>(attendees.getItems()));
        result.setHasMore(attendees.hasMore());
        if (attendees.getItems() instanceof LazyList) {
            ((LazyList<Attendee>) attendees.getItems()).close();
        }
        return result;
    }
}
