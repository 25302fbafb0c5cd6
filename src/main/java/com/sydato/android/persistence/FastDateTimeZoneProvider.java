package com.sydato.android.persistence;

/**
 * Time-zone lookup for schedule times. The app uses java.util.TimeZone, which needs no provider
 * to be installed, so initialize() has nothing to do.
 */
public class FastDateTimeZoneProvider {

    public static void initialize() {
    }
}
