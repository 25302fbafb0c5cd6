/*
 * Fills a list of public users for a guide's attendees and narrows it by search. refresh() queues
 * an empty-query search, then fetches the current user's connections. It swaps each attendee who
 * is a connection for the connection object and drops the current user unless includeSelf is set,
 * then hands the list to the superclass. search() either points the filtered list back at the full
 * list or queues a query whose matching ids pick users out of the full list. Both paths record
 * their task in currentSearch so late callbacks from older tasks are ignored, and both report the
 * final list to the optional LoadingFinishedListener.
 */
package com.sydato.android.app.activity.attendees;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.sydato.android.app.activity.attendees.connectionuser.ConnectionUser;
import com.sydato.android.app.activity.attendees.connectionuser.GetConnectionUsers;
import com.sydato.android.app.activity.user_profile.PublicUserRecyclerViewAdapter;
import com.sydato.android.model.PublicUser;
import com.sydato.android.model.SectionResult;
import com.sydato.android.persistence.CurrentUserState;
import com.sydato.android.persistence.SearchAllAsync;
import com.sydato.android.persistence.SearchAttendeesTypeAsync;
import com.sydato.android.util.Guide;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AttendeesAdapter extends PublicUserRecyclerViewAdapter<PublicUser> {
    private final Context context;
    private final Guide guide;
    /**
     * The most recently queued task from either search() or refresh(); because both share it,
     * starting a search makes a pending refresh's result be dropped, and the reverse.
     */
    private SearchAttendeesTypeAsync currentSearch;
    /**
     * Passed to each item view when it is bound, so a change only shows on rows bound afterwards.
     */
    private boolean hideActions = false;
    private boolean includeSelf = true;
    private LoadingFinishedListener loadingFinishedListener;

    public AttendeesAdapter(final Context context, final View.OnClickListener attendeeClickListener, final Guide guide) {
        super(context, attendeeClickListener);
        this.context = context;
        this.guide = guide;
    }

    public void setLoadingFinishedListener(final LoadingFinishedListener loadingFinishedListener) {
        this.loadingFinishedListener = loadingFinishedListener;
    }

    public void hideActions(final boolean hide) {
        this.hideActions = hide;
    }

    public void includeSelf(final boolean includeSelf) {
        this.includeSelf = includeSelf;
    }

    /**
     * Builds the filtered list from the full list rather than from the search result, so matches
     * keep the full list's order and only users already loaded can appear. For full list [A, B, C]
     * and results [C, A], A is added, B skipped and C added, after which the id set is empty and
     * the loop stops.
     */
    private SearchAttendeesTypeAsync.Listener localFilterSearchAttendeesAsyncListener = new SearchAttendeesTypeAsync.Listener<PublicUser>() {

        @Override
        public void onFinished(final SectionResult<PublicUser> users, final SearchAttendeesTypeAsync<PublicUser> task) {
            // ignore async callbacks for a search query that has already been updated, or cleared:
            // then the filtered list is the full list itself, which must not be added to
            if (currentSearch != task || filteredUserList == allPublicUserList) {
                return;
            }

            if (users == null) {
                return;
            }

            // Ids found by the search; each is removed once matched, so an empty set means every
            // hit has been placed.
            Set<String> userIdSet = new HashSet<>();
            for (PublicUser user : users.getItems()) {
                userIdSet.add(user.getId());
            }

            for (PublicUser user : allPublicUserList) {
                if (userIdSet.contains(user.getId())) {
                    userIdSet.remove(user.getId());
                    filteredUserList.add(user);
                }
                // Also true on the first pass when the search returned no items, which reports the
                // still empty filtered list.
                if (userIdSet.isEmpty()) {
                    notifyDataSetChanged();
                    if (loadingFinishedListener != null) {
                        loadingFinishedListener.onFinished(filteredUserList);
                    }
                    return;
                }
            }

            // Reached when the full list runs out before every result id is matched, including
            // when the full list is empty.
            notifyDataSetChanged();
            if (loadingFinishedListener != null) {
                loadingFinishedListener.onFinished(filteredUserList);
            }

        }

    };

    /**
     * Only registered by refresh(), which queues a task only when guide is non-null, so guide is
     * used here without a check.
     */
    private SearchAttendeesTypeAsync.Listener searchAttendeesAsyncListener = new SearchAttendeesTypeAsync.Listener<PublicUser>() {
        @Override
        public void onFinished(final SectionResult<PublicUser> users, final SearchAttendeesTypeAsync<PublicUser> task) {
            // ignore async callbacks for a search query that has already been updated
            if (currentSearch != task) {
                return;
            }

            if (users == null) {
                return;
            }

            final List<PublicUser> attendeeList = users.getItems();
            // A non-positive guide id is passed on as null rather than as a number.
            Long guideId =  guide.getGuideId() > 0 ? (long) guide.getGuideId() : null;

            GetConnectionUsers getConnectionUsers = new GetConnectionUsers(context, true, guideId) {
                @Override
                protected void onPostExecute(List<ConnectionUser> connectionUsers) {
                    String userId = CurrentUserState.getUserId(AttendeesAdapter.this.context);
                    List<PublicUser> attendeeOnlyList = new ArrayList<>();
                    // Keyed by user id so each attendee is checked in constant time; with a
                    // duplicate id the last connection wins.
                    Map<String, ConnectionUser> connectionUserMap = new HashMap<>();
                    for (ConnectionUser connectionUser : connectionUsers) {
                        connectionUserMap.put(connectionUser.getId(), connectionUser);
                    }
                    for (PublicUser publicUser : attendeeList) {
                        // A connection replaces the plain attendee record, so the list holds
                        // ConnectionUser items where they exist, in attendee order.
                        if (connectionUserMap.containsKey(publicUser.getId())) {
                            attendeeOnlyList.add(connectionUserMap.get(publicUser.getId()));
                        } else if (publicUser.getId().equals(userId) && includeSelf) {
                            attendeeOnlyList.add(publicUser);
                        } else if (!publicUser.getId().equals(userId)) {
                            attendeeOnlyList.add(publicUser);
                        }
                    }
                    setAllPublicUserList(attendeeOnlyList);
                    if (loadingFinishedListener != null) {
                        loadingFinishedListener.onFinished(attendeeOnlyList);
                    }
                }
            };

            getConnectionUsers.execute();
        }
    };

    @Override
    public void search(final String query) {
        // With no guide or an empty query the full list is shown by making the filtered list the
        // same object; the filter listener checks that identity so late results are not appended
        // to the full list.
        if (guide == null || TextUtils.isEmpty(query)) {
            filteredUserList = allPublicUserList;
            notifyDataSetChanged();
            if (loadingFinishedListener != null) {
                loadingFinishedListener.onFinished(filteredUserList);
            }
        } else {
            // A fresh empty list is filled by the callback; the adapter is not notified until that
            // result arrives.
            filteredUserList = new ArrayList<>();
            currentSearch = new SearchAllAsync(query, 0, guide, context);
            currentSearch.setListener(localFilterSearchAttendeesAsyncListener);
            currentSearch.queue();
        }
    }

    @Override
    public void refresh() {
        if (guide != null) {
            // An empty query fetches every attendee of the guide; without a guide nothing is
            // loaded.
            currentSearch = new SearchAllAsync("", 0, guide, context);
            currentSearch.setListener(searchAttendeesAsyncListener);
            currentSearch.queue();
        }
    }

    @Override
    protected void bindUser(PublicUser user, AttendeeItemView view, int position) {
        view.setItem(
                user,
                hideActions
        );
    }
}
