/*
 * Carries the attendee section of a guide search as one SectionResult page. The empty constructor
 * and setter let a parser fill it, and the getter returns null until then.
 */
package com.sydato.android.model;

import com.sydato.android.appguidedatabase.Attendee;

/**
 * Result of a guide search, by section.
 */
public class SearchResult {

    private SectionResult<Attendee> otherAttendees;

    public SearchResult() {
    }

    public SectionResult<Attendee> getOtherAttendees() {
        return otherAttendees;
    }

    public void setOtherAttendees(SectionResult<Attendee> otherAttendees) {
        this.otherAttendees = otherAttendees;
    }
}
