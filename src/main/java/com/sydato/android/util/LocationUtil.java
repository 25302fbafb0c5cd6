/*
 * Turns coordinates into a readable place string, preferring the platform geocoder and falling
 * back to the raw numbers.
 */
package com.sydato.android.util;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class LocationUtil {
    /**
     * The first address line of the place, or "lat,lon" when the geocoder has none.
     */
    public static String getAddressFromLocation(Context context, double lat, double lon) {
        if (Geocoder.isPresent()) {
            try {
                List<Address> addresses = new Geocoder(context).getFromLocation(lat, lon, 1);
                // A max line index of -1 means the address has no lines.
                if (addresses != null && !addresses.isEmpty() && addresses.get(0).getMaxAddressLineIndex() >= 0) {
                    return addresses.get(0).getAddressLine(0);
                }
            } catch (IOException | IllegalArgumentException e) {
                LogUtil.e("LocationUtil", e);
            }
        }
        // Locale.US keeps a dot as the decimal mark: 52.52 and 13.405 give "52.520000,13.405000".
        return String.format(Locale.US, "%f,%f", lat, lon);
    }
}
