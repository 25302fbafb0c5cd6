/*
 * Turns an Invitation or a UserConnection into the other party's profile as seen from the current
 * user, with status "inbound", "outbound" or "active" plus the connection id and guide. The
 * factories find the other party through getConnectionProfile and return null when there is none.
 * The class serves as a PublicUser for display, a Comparable for list order, and a Parcelable.
 * writeToParcel and the Parcel constructor must keep the same field order.
 */
package com.sydato.android.app.activity.attendees.connectionuser;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.sydato.android.app.activity.attendees.connection.ConnectionGuide;
import com.sydato.android.app.activity.attendees.connection.UserProfile;
import com.sydato.android.app.activity.attendees.connection.invitation.Invitation;
import com.sydato.android.app.activity.attendees.connection.userconnection.UserConnection;
import com.sydato.android.model.PublicUser;
import com.sydato.android.util.LocaleUtil;
import com.sydato.android.util.ParcelableUtil;
import com.sydato.android.util.StringUtil;

public class ConnectionUser implements PublicUser, Comparable<ConnectionUser>, Parcelable {

    /**
     * Parcelable factory used to rebuild instances through the private Parcel constructor.
     */
    public static final Creator<ConnectionUser> CREATOR = new Creator<ConnectionUser>() {
        @Override
        public ConnectionUser createFromParcel(Parcel source) {
            return new ConnectionUser(source);
        }

        @Override
        public ConnectionUser[] newArray(int size) {
            return new ConnectionUser[size];
        }
    };
    /**
     * Id of the invitation or connection this was built from, distinct from the user id held in
     * id.
     */
    private final String connectionId;

    /**
     * Taken from the profile's guideUserId, not its id field.
     */
    private String id;
    private String firstName;
    private String lastName;
    private String gender;
    private String status;
    private String avatarUrl;
    private String coverUrl;
    private final ConnectionGuide connectionGuide;

    /**
     * A null profile leaves every profile field null; only connection id, guide and status are
     * set.
     */
    protected ConnectionUser(String connectionId, UserProfile user, ConnectionGuide connectionGuide, String status) {
        this.connectionId = connectionId;
        this.connectionGuide = connectionGuide;
        this.status = status;

        if (user != null) {
            this.id = user.guideUserId;
            this.firstName = user.firstName;
            this.lastName = user.lastName;
            this.gender = user.gender;
            this.avatarUrl = user.avatar;
            this.coverUrl = user.cover;
        }
    }

    /**
     * Status is "inbound" when the other party is the inviter, "outbound" otherwise. Example:
     * current user "A", inviter "B", invitee "A" gives profile B, which equals the inviter, so
     * "inbound".
     */
    public static ConnectionUser createConnectionUser(String userId, Invitation userInvitation) {
        UserProfile connectionProfile = getConnectionProfile(userId, userInvitation.inviter, userInvitation.invitee);
        String status;
        ConnectionUser connectionUser = null;
        if (connectionProfile != null) {
            // Needs guideUserId on both profiles to be non-null for equals.
            status = connectionProfile.guideUserId.equals(userInvitation.inviter.guideUserId) ? "inbound" : "outbound";
            connectionUser = new ConnectionUser(userInvitation.id, connectionProfile, userInvitation.guide, status);
        }
        return connectionUser;
    }

    public static ConnectionUser createConnectionUser(String userId, UserConnection userConnection) {
        UserProfile userProfile = getConnectionProfile(userId, userConnection.user1, userConnection.user2);
        ConnectionUser connectionUser = null;
        if (userProfile != null) {
            // An established connection is "active" whichever side started it.
            connectionUser = new ConnectionUser(userConnection.id, userProfile, userConnection.guide, "active");
        }
        return connectionUser;
    }

    public String getConnectionId() {
        return connectionId;
    }

    public ConnectionGuide getConnectionGuide() {
        return connectionGuide;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getFirstName() {
        return firstName;
    }

    @Override
    public String getLastName() {
        return lastName;
    }

    /**
     * Combined by LocaleUtil from the first and last names.
     */
    @Override
    public String getName() {
        return LocaleUtil.getName(firstName, lastName);
    }

    @Override
    public String getGender() {
        return gender;
    }

    @Override
    public String getStatus() {
        return status;
    }

    @Override
    public String getAvatarUrl() {
        return avatarUrl;
    }

    @Override
    public String getCoverUrl() {
        return coverUrl;
    }

    /**
     * Within the same status, sorts by last name, then by first name, using null-safe comparisons.
     * Across statuses "inbound" sorts first; two other statuses, such as "active" and "outbound",
     * sort by status, so that each user is ordered the same way whichever side it is on.
     */
    @Override
    public int compareTo(ConnectionUser other) {
        if (TextUtils.equals(getStatus(), other.getStatus())) {
            if (TextUtils.equals(getLastName(), other.getLastName())) {
                return StringUtil.nullSafeCompare(getFirstName(), other.getFirstName());
            } else {
                return StringUtil.nullSafeCompare(getLastName(), other.getLastName());
            }
        }
        if (!"inbound".equals(getStatus()) && !"inbound".equals(other.getStatus())) {
            return StringUtil.nullSafeCompare(getStatus(), other.getStatus());
        }
        // One side is "inbound" here and goes first: inbound versus active returns -1 from the
        // inbound side and 1 from the other.
        return "inbound".equals(getStatus()) ? -1 : 1;
    }

    /**
     * Returns whichever user is not userId. Example with userId "7": user1 "7" and user2 "9" gives
     * user2; user1 "9" gives user1 without checking user2; both "7" gives null.
     */
    private static UserProfile getConnectionProfile(String userId, UserProfile user1, UserProfile user2) {
        UserProfile connectionProfile = user1;
        if (userId.equals(user1.guideUserId)) {
            if (!userId.equals(user2.guideUserId)) {
                connectionProfile = user2;
            } else {
                connectionProfile = null;
            }
        }
        return connectionProfile;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes connectionId, id, first and last name, gender, status, avatar and cover, then a flag
     * byte (1 or 0) and the guide's id and name if present; the Parcel constructor reads them in
     * this order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelableUtil.write(dest, connectionId);
        ParcelableUtil.write(dest, id);
        ParcelableUtil.write(dest, firstName);
        ParcelableUtil.write(dest, lastName);
        ParcelableUtil.write(dest, gender);
        ParcelableUtil.write(dest, status);
        ParcelableUtil.write(dest, avatarUrl);
        ParcelableUtil.write(dest, coverUrl);
        if (connectionGuide != null) {
            dest.writeByte((byte) 1);
            ParcelableUtil.write(dest, connectionGuide.id);
            ParcelableUtil.write(dest, connectionGuide.name);
        } else {
            dest.writeByte((byte) 0);
        }
    }

    private ConnectionUser(Parcel in) {
        this.connectionId = ParcelableUtil.readString(in);
        this.id = ParcelableUtil.readString(in);
        this.firstName = ParcelableUtil.readString(in);
        this.lastName = ParcelableUtil.readString(in);
        this.gender = ParcelableUtil.readString(in);
        this.status = ParcelableUtil.readString(in);
        this.avatarUrl = ParcelableUtil.readString(in);
        this.coverUrl = ParcelableUtil.readString(in);
        // Only a flag of 1 means the guide's id and name follow; any other value leaves
        // connectionGuide null.
        byte connectionGuideExists = in.readByte();
        if (connectionGuideExists == 1) {
            this.connectionGuide = new ConnectionGuide();
            this.connectionGuide.id = ParcelableUtil.readString(in);
            this.connectionGuide.name = ParcelableUtil.readString(in);
        } else {
            this.connectionGuide = null;
        }
    }
}
