/*
 * Shows one line saying where the current user and a profile's user met or are both attending.
 * setContent chooses the sentence from the user's status. getLocationText chooses the place name,
 * in this order: the connection's guide name for an active ConnectionUser, then a downloaded guide
 * with the given id, then a localized unknown string. The text view is found in onFinishInflate,
 * so setContent only works after the view is inflated.
 */
package com.sydato.android.app.activity.attendees.publicprofile;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydato.android.R;
import com.sydato.android.app.activity.attendees.connection.ConnectionGuide;
import com.sydato.android.app.activity.attendees.connectionuser.ConnectionUser;
import com.sydato.android.model.PublicUser;
import com.sydato.android.util.Guide;
import com.sydato.android.util.GuideSet;

public class LocationMetView extends LinearLayout {

    private TextView locationMetTextView;

    public LocationMetView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Needs locationMetTextView from onFinishInflate; a view built without inflation has it null.
     */
    public void setContent(PublicUser publicUser, long guideId){
        String locationString = getLocationText(publicUser, guideId);
        String status = publicUser.getStatus();

        // Every status except "active" gets the both-attending sentence; "active" switches it to
        // first-met.
        String connectedText = getResources().getString(R.string.YOURE_BOTH_ATTENDING, locationString);
        if ("active".equals(status)) {
            connectedText = getResources().getString(R.string.FIRST_MET_AT, locationString);
        }

        locationMetTextView.setText(connectedText);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        locationMetTextView = (TextView) findViewById(R.id.locationMet);
    }

    /**
     * The result is never empty. For example, an active ConnectionUser with no connection guide
     * and guideId 12 gets the name of downloaded guide 12. If that guide is not downloaded, it
     * gets the UNKNOWN string.
     */
    private String getLocationText(PublicUser publicUser, long guideId) {
        String locationString = "";
        String status = publicUser.getStatus();

        if ("active".equals(status) && publicUser instanceof ConnectionUser) {
            ConnectionUser connectionUser = (ConnectionUser) publicUser;

            ConnectionGuide connectionGuide = connectionUser.getConnectionGuide();
            if (connectionGuide != null) {
                locationString = connectionGuide.name;
            } else {
                locationString = "";
            }
        }

        // The guide lookup runs only when no name was found yet and the id is positive, so zero or
        // negative ids skip straight to UNKNOWN.
        if (TextUtils.isEmpty(locationString) && guideId > 0) {
            // The id is narrowed to int for the lookup, and only downloaded guides are searched.
            Guide guide = GuideSet.get().getDownloadedWithId((int) guideId);
            if (guide != null) {
                locationString = guide.getName();
            }
        }

        if (TextUtils.isEmpty(locationString)) {
            locationString = getResources().getString(R.string.UNKNOWN);
        }

        return locationString;
    }
}
