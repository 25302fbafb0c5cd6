/*
 * Obtains the app-private SharedPreferences file named "rating" and holds it in a final field.
 */
package com.sydato.android.persistence;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences of the rating prompt.
 */
public class RatingPreferences {

    private final SharedPreferences preferences;

    public RatingPreferences(Context context) {
        preferences = context.getSharedPreferences("rating", Context.MODE_PRIVATE);
    }
}
