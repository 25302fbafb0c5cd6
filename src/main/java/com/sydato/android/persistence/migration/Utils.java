package com.sydato.android.persistence.migration;

import android.content.Context;

/**
 * Moves data of older app versions into the sync database. This app has always kept its data
 * there (GuidebookDatabase), so there is nothing to move.
 */
public class Utils {

    public static void migrateToSyncDb(Context context) {
    }
}
