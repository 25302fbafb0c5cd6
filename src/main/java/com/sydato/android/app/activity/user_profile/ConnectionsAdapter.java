/*
 * Sorts connection users into two sticky header groups by status. A status of "inbound" goes under
 * the requests header and every other status goes under connections. The header id chosen in
 * getHeaderId also picks the title when the header is bound, and the empty row gets no header.
 */
package com.sydato.android.app.activity.user_profile;

import android.content.Context;
import android.view.View;

import com.sydato.android.R;
import com.sydato.android.app.activity.attendees.connectionuser.ConnectionUser;

/**
 * Base of the connection lists: inbound requests and connections, each under a sticky header.
 */
public abstract class ConnectionsAdapter extends PublicUserRecyclerViewAdapter<ConnectionUser> {

    private static final long HEADER_ID_REQUESTS = 0;
    private static final long HEADER_ID_CONNECTIONS = 1;

    public ConnectionsAdapter(Context context, View.OnClickListener onClickListener) {
        super(context, onClickListener);
    }

    @Override
    public long getHeaderId(int position) {
        // While the empty row is shown, the position does not index a user, so no item is read.
        ConnectionUser user = shouldShowEmptyView() ? null : getItem(position);
        if (user == null) {
            return HEADER_ID_NO_HEADER;
        }
        return "inbound".equals(user.getStatus()) ? HEADER_ID_REQUESTS : HEADER_ID_CONNECTIONS;
    }

    @Override
    public void onBindHeaderViewHolder(StickyHeaderViewHolder headerViewHolder, int position) {
        int title = getHeaderId(position) == HEADER_ID_REQUESTS ? R.string.PROFILE_CONNECTION_REQUESTS : R.string.CONNECTIONS;
        headerViewHolder.textView.setText(title);
    }
}
