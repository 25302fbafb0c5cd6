/*
 * Holds one attendee row with seven text fields. AttendeeDao creates it through the no-argument
 * constructor and the setters, and writes it back through the getters. The display name is not
 * stored; it is built from the first and last names on each call.
 */
package com.sydato.android.appguidedatabase;

import com.sydato.android.model.PublicUser;
import com.sydato.android.util.LocaleUtil;

/**
 * An attendee of a guide (greenDAO entity, the guide's app database).
 */
public class Attendee implements PublicUser {

    /**
     * Primary key of the table; the column is declared NOT NULL.
     */
    private String id;
    private String firstName;
    private String lastName;
    private String gender;
    private String status;
    private String avatarUrl;
    private String coverUrl;

    /**
     * AttendeeDao.readEntity needs this constructor to create an empty entity before filling each
     * field.
     */
    public Attendee() {
    }

    @Override
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    @Override
    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    @Override
    public String getName() {
        // Derived on each call from the two name parts through LocaleUtil, so it follows later
        // edits to either part.
        return LocaleUtil.getName(firstName, lastName);
    }

    @Override
    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    @Override
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    @Override
    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    @Override
    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }
}
