/*
 * Base adapter for lists of public users, with one empty/loading row and a sticky header
 * decoration. Subclasses implement refresh, which the constructor calls. Data enters through
 * setAllPublicUserList, which reapplies the current search term, marks loading finished,
 * invalidates headers and redraws. When the full list is empty, the adapter reports a single item
 * of the empty type: it shows a spinner until loading finishes and the empty message afterward.
 * Otherwise it shows one row per filtered user. Every position returns HEADER_ID_NO_HEADER unless
 * a subclass overrides getHeaderId.
 */
package com.sydato.android.app.activity.user_profile;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.app.activity.attendees.AttendeeItemView;
import com.sydato.android.model.PublicUser;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class PublicUserRecyclerViewAdapter<T extends PublicUser> extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements StickyRecyclerHeadersAdapter<PublicUserRecyclerViewAdapter.StickyHeaderViewHolder> {

    protected static final int HEADER_ID_NO_HEADER = -1;

    private static final int VIEW_TYPE_PUBLIC_USER = 0;
    private static final int VIEW_TYPE_EMPTY = 1;

    protected Context context;
    protected LayoutInflater inflater;
    protected View.OnClickListener onClickListener;
    private StickyRecyclerHeadersDecoration headerDecor;
    /**
     * The full data set. It starts as an immutable empty list and is only ever replaced, never
     * modified by this class.
     */
    protected List<T> allPublicUserList;
    /**
     * Either the same list object as allPublicUserList, when the search term is empty, or a new
     * ArrayList of matches.
     */
    protected List<T> filteredUserList;
    protected AttendeeItemView.ItemActionListener itemActionListener;
    /**
     * Decides whether the empty row shows the loading spinner or the empty message.
     */
    protected boolean isLoadingFinished = false;
    protected String searchTerm = "";

    public PublicUserRecyclerViewAdapter(Context context, View.OnClickListener onClickListener) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.onClickListener = onClickListener;
        // Created before refresh, so a subclass refresh that calls setAllPublicUserList can
        // invalidate headers without a null decoration.
        this.headerDecor = new StickyRecyclerHeadersDecoration(this);

        // Non-null defaults, so getItemCount, search and getItem work before any data arrives.
        allPublicUserList = Collections.emptyList();
        filteredUserList = Collections.emptyList();

        // This runs the subclass method from the base constructor, so fields the subclass assigns
        // in its own constructor are not yet set when it runs.
        refresh();
    }


    public abstract void refresh();

    public void setAllPublicUserList(List<T> allPublicUserList) {
        // A null list becomes an empty one, so a null load still ends loading and shows the empty
        // message.
        this.allPublicUserList = allPublicUserList != null ? allPublicUserList : new ArrayList<T>();
        // Reapplying the stored term keeps an active search in place when new data arrives.
        search(searchTerm);
        isLoadingFinished = true;
        headerDecor.invalidateHeaders();
        notifyDataSetChanged();
    }


    public void setItemActionListener(AttendeeItemView.ItemActionListener itemActionListener) {
        this.itemActionListener = itemActionListener;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position gets the same type: when the full list is empty, the single row is the
        // empty row.
        return shouldShowEmptyView() ? VIEW_TYPE_EMPTY : VIEW_TYPE_PUBLIC_USER;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        if (viewType == VIEW_TYPE_PUBLIC_USER) {
            View view = inflater.inflate(R.layout.view_attendee_item, viewGroup, false);
            // The shared click listener has to find the user itself, from the view's adapter
            // position.
            view.setOnClickListener(onClickListener);
            AttendeeItemView attendeeItemView = (AttendeeItemView) view;
            attendeeItemView.setItemActionListener(itemActionListener);
            viewHolder = new PublicUserViewHolder(view);
        } else {
            viewHolder = createEmptyView(viewGroup);
        }
        return viewHolder;
    }

    protected EmptyViewHolder createEmptyView(ViewGroup viewGroup) {
        View view = inflater.inflate(R.layout.view_user_profile_empty_connections, viewGroup, false);
        return new EmptyViewHolder(view);
    }

    public T getItem(int position) {
        // Positions at or beyond the size of the filtered list return null. For example, position
        // 0 returns null while the empty row is shown.
        if (filteredUserList != null && filteredUserList.size() > position) {
            return filteredUserList.get(position);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (getItemViewType(position) == VIEW_TYPE_PUBLIC_USER) {
            T user = filteredUserList.get(position);
            bindUser(user, ((PublicUserViewHolder) viewHolder).itemView, position);
        } else {
            bindEmptyViewHolder((EmptyViewHolder) viewHolder, position);
        }

    }

    private void bindEmptyViewHolder(EmptyViewHolder viewHolder, int position) {
        // Before the first setAllPublicUserList call the row shows loading; after that call it
        // shows the empty message.
        if (isLoadingFinished) {
            viewHolder.showEmptyView();
        } else {
            viewHolder.showLoading();
        }
    }

    protected void bindUser(PublicUser user, AttendeeItemView itemView, int position) {
        itemView.setItem(user, hideActions());
        itemView.showDivider(shouldShowDivider(position));
    }

    protected boolean hideActions() {
        return false;
    }

    protected boolean shouldShowDivider(int position) {
        // Hides the divider under the last row. With 3 filtered users, positions 0 and 1 show it
        // and position 2 does not.
        return position < getItemCount() - 1;
    }

    @Override
    public int getItemCount() {
        // An empty full list gives 1 row, the empty view. A search with no matches over a
        // non-empty full list gives 0 rows, because the check looks at allPublicUserList.
        return shouldShowEmptyView() ? 1 : filteredUserList.size();
    }

    protected boolean shouldShowEmptyView() {
        return allPublicUserList == null || allPublicUserList.isEmpty();
    }

    public StickyRecyclerHeadersDecoration getHeaderDecor() {
        return headerDecor;
    }

    @Override
    public long getHeaderId(int position) {
        return HEADER_ID_NO_HEADER;
    }

    @Override
    public StickyHeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        View view = inflater.inflate(R.layout.public_user_list_header, parent, false);
        return new StickyHeaderViewHolder(view);
    }

    @Override
    public void onBindHeaderViewHolder(StickyHeaderViewHolder headerViewHolder, int position) {}


    public static class PublicUserViewHolder extends RecyclerView.ViewHolder {

        private AttendeeItemView itemView;

        public PublicUserViewHolder(View view) {
            super(view);
            itemView = (AttendeeItemView) view;
        }
    }

    public static class EmptyViewHolder extends RecyclerView.ViewHolder {
        protected View emptyViewContainer;
        protected View loading;

        public EmptyViewHolder(View itemView) {
            super(itemView);
            emptyViewContainer = itemView.findViewById(R.id.emptyViewContainer);
            loading = itemView.findViewById(R.id.loading);
        }

        public void showLoading() {
            loading.setVisibility(View.VISIBLE);
            emptyViewContainer.setVisibility(View.GONE);
        }

        public void showEmptyView() {
            loading.setVisibility(View.GONE);
            emptyViewContainer.setVisibility(View.VISIBLE);
        }
    }

    public static class StickyHeaderViewHolder extends RecyclerView.ViewHolder {

        protected TextView textView;

        public StickyHeaderViewHolder(View view) {
            super(view);
            textView = (TextView) view;
        }
    }

    /**
     * Matching is a case-insensitive substring test on the name, and users with a null name never
     * match. For the term "an", both "Anna" and "Dan" match. A null or empty term restores the
     * full list.
     */
    public void search(String searchTerm) {
        this.searchTerm = searchTerm;
        if (TextUtils.isEmpty(searchTerm)) {
            filteredUserList = allPublicUserList;
        } else {
            filteredUserList = new ArrayList<>();
            for (T publicUser : allPublicUserList) {
                String name = publicUser.getName();
                if (name != null && name.toLowerCase().contains(searchTerm.toLowerCase())) {
                    filteredUserList.add(publicUser);
                }
            }
        }
        notifyDataSetChanged();
    }

    public List<T> getAllPublicUserList() {
        return allPublicUserList;
    }
}
