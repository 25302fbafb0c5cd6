/*
 * Holds the signed-in user's profile as eight nullable strings that CurrentUserDao writes to and
 * reads from the columns of the same names. The id is the row key, and no other field is checked
 * or required.
 */
package com.sydato.android;

/**
 * The signed-in user (greenDAO entity, app database). At most one row exists.
 */
public class CurrentUser {

    /**
     * Primary key. CurrentUserDao takes the key from this field and never generates it, so it must
     * be set before an insert.
     */
    private String id;
    /**
     * The remaining fields map one-to-one onto nullable TEXT columns, so any of them can be null
     * in a stored row.
     */
    private String firstName;
    private String lastName;
    private String gender;
    private String status;
    private String avatarUrl;
    private String coverUrl;
    private String phoneNumber;

    public CurrentUser() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }
}
