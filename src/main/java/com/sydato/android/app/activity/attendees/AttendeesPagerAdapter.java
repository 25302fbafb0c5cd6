/*
 * Two-page pager for the attendees screen: page 0 shows all attendees and page 1 the user's
 * connections who attend. Pages are registered by layout in the constructor. When a page is
 * instantiated it gets a new adapter, which is refreshed and then attached. Row clicks map the
 * clicked view to a position through the page's container, open that user's public profile and
 * notify an optional ItemSelectedListener. A successful item action reloads both lists, and a
 * failed one shows a connection error toast.
 */
package com.sydato.android.app.activity.attendees;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.sydato.android.R;
import com.sydato.android.app.activity.attendees.publicprofile.PublicProfileActivity;
import com.sydato.android.model.PublicUser;
import com.sydato.android.ui.view.PageImpl;
import com.sydato.android.ui.view.ViewPagerAdapter;
import com.sydato.android.util.Guide;
import com.sydato.android.util.ToastUtil;

public class AttendeesPagerAdapter extends ViewPagerAdapter {
    private final Context context;
    private final Guide guide;
    /**
     * Replaced each time page 0 is instantiated; the click and action listeners use whichever
     * adapter was created last.
     */
    private AttendeesAdapter attendeesAdapter;
    private ItemSelectedListener itemSelectedListener;
    private AttendeesConnectionsAdapter connectionsAdapter;
    public interface ItemSelectedListener {
        void onItemSelected();
    }

    private View.OnClickListener attendeeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            AttendeesListContainerView attendeesListContainerView = getAttendeesListView();
            // The row's position in the RecyclerView selects the user from the same adapter that
            // bound it.
            int userPosition = attendeesListContainerView.getChildAdapterPosition(view);
            PublicUser user = attendeesAdapter.getItem(userPosition);
            // Without a guide, 0 is passed as the guide id.
            PublicProfileActivity.start(context, user, guide != null ? guide.getGuideId() : 0L);
            if (itemSelectedListener != null) {
                itemSelectedListener.onItemSelected();
            }
        }
    };

    private View.OnClickListener connectionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            AttendeesConnectionListContainerView attendeesConnectionListContainerView = getAttendeesConnectionListView();
            int userPosition = attendeesConnectionListContainerView.getChildAdapterPosition(view);
            PublicUser user = connectionsAdapter.getItem(userPosition);
            PublicProfileActivity.start(context, user, guide != null ? guide.getGuideId() : 0L);
            if (itemSelectedListener != null) {
                itemSelectedListener.onItemSelected();
            }
        }
    };

    private AttendeeItemView.ItemActionListener itemActionListener = new AttendeeItemView.ItemActionListener() {
        @Override
        public void onSuccess() {
            // Both pages' adapters are reloaded, whichever page the action came from.
            attendeesAdapter.refresh();
            connectionsAdapter.refresh();
        }

        @Override
        public void onError() {
            ToastUtil.showToastBottom(context, context.getResources().getString(R.string.ERROR_CHECK_CONNECTION));
        }
    };

    @Override
    public View instantiateItem(ViewGroup container, int position) {
        // The superclass inflates the page view; the position then decides which container type
        // and adapter it gets.
        View view = super.instantiateItem(container, position);
        try {
            if (position == 0) {
                AttendeesListContainerView attendeesListContainerView = (AttendeesListContainerView) view;
                attendeesAdapter = new AttendeesAdapter(context, attendeeClickListener, guide);
                attendeesAdapter.setItemActionListener(itemActionListener);
                // The load starts before the adapter is attached to its container and its listener
                // is set.
                attendeesAdapter.refresh();
                attendeesListContainerView.setAdapter(attendeesAdapter);
            } else if (position == 1) {
                AttendeesConnectionListContainerView attendeesConnectionListContainerView = (AttendeesConnectionListContainerView) view;
                connectionsAdapter = new AttendeesConnectionsAdapter(context, connectionClickListener, guide);
                connectionsAdapter.setItemActionListener(itemActionListener);
                connectionsAdapter.refresh();
                attendeesConnectionListContainerView.setAdapter(connectionsAdapter);
            }
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        return view;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Any position other than 0 gets the connections title.
        return position == 0? context.getResources().getString(R.string.ALL) : context.getResources().getString(R.string.CONNECTIONS);
    }

    public void setItemSelectedListener(ItemSelectedListener itemSelectedListener) {
        this.itemSelectedListener = itemSelectedListener;
    }

    protected AttendeesPagerAdapter(Context context, Guide guide) {
        super(context);

        this.context = context;
        this.guide = guide;

        // The order of these calls fixes the page positions used by instantiateItem, getPageTitle
        // and the two getters.
        add(R.layout.view_attendees_list);
        add(R.layout.view_attendees_connection_list);
    }

    protected void add(int layout) {
        addPage(new PageImpl(layout));
    }

    /**
     * Returns null when page 0 is missing, has no view yet, or holds another view type.
     */
    protected AttendeesListContainerView getAttendeesListView() {
        try {
            PageImpl page = getItem(0);
            if (page != null && page.getView() != null) {
                return (AttendeesListContainerView)page.getView();
            }
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns null when page 1 is missing, has no view yet, or holds another view type.
     */
    protected AttendeesConnectionListContainerView getAttendeesConnectionListView() {
        try {
            PageImpl page = getItem(1);
            if (page != null && page.getView() != null) {
                return (AttendeesConnectionListContainerView)page.getView();
            }
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        return null;
    }
}
