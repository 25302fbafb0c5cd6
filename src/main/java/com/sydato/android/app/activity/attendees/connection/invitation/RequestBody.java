/*
 * The two fields serialize as JSON keys invitee and guide, holding the invitee's user id and the
 * guide id.
 */
package com.sydato.android.app.activity.attendees.connection.invitation;

/**
 * Gson body of InvitationApi.sendInvitation.
 */
public class RequestBody {
    public final String invitee;
    public final String guide;

    public RequestBody(String inviteeUserId, String guideId) {
        this.invitee = inviteeUserId;
        this.guide = guideId;
    }
}
