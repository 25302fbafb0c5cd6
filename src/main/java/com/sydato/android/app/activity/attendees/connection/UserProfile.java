/*
 * Gson-mapped user profile returned inside connections and invitations; SerializedName maps
 * snake_case JSON keys, and the other fields match by name.
 */
package com.sydato.android.app.activity.attendees.connection;

import com.google.gson.annotations.SerializedName;

public class UserProfile {

    public String id;
    public  String email;
    @SerializedName("phone_number")
    public String phoneNumber;
    @SerializedName("first_name")
    public String firstName;
    @SerializedName("last_name")
    public String lastName;
    public String cover;
    /**
     * The id ConnectionUser compares with the current user id to find the other party.
     */
    @SerializedName("guideuser_userId")
    public String guideUserId;
    public String avatar;
    public String gender;
    public boolean verified;
    @SerializedName("is_staff")
    public boolean isStaff;

}
