/*
 * Obtains the app-private SharedPreferences file named "nps_survey" and holds it in a final field.
 */
package com.sydato.android.persistence;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences of the nps survey prompt.
 */
public class NpsSurveyPreferences {

    private final SharedPreferences preferences;

    public NpsSurveyPreferences(Context context) {
        preferences = context.getSharedPreferences("nps_survey", Context.MODE_PRIVATE);
    }
}
