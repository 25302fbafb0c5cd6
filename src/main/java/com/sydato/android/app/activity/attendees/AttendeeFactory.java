/*
 * Copies a PublicUser's id, names, gender and image URLs into a new Attendee with an empty status.
 */
package com.sydato.android.app.activity.attendees;

import com.sydato.android.appguidedatabase.Attendee;
import com.sydato.android.model.PublicUser;

public class AttendeeFactory {

    public static Attendee createAttendee(PublicUser publicUser) {
        final Attendee attendee = new Attendee();
        attendee.setId(publicUser.getId());
        attendee.setFirstName(publicUser.getFirstName());
        attendee.setLastName(publicUser.getLastName());
        attendee.setGender(publicUser.getGender());
        // An empty status is not "inbound", so AttendeeItemActionView hides both buttons.
        // AttendeeItemView also shows no status text for it.
        attendee.setStatus("");
        attendee.setAvatarUrl(publicUser.getAvatarUrl());
        attendee.setCoverUrl(publicUser.getCoverUrl());

        return attendee;
    }
}
