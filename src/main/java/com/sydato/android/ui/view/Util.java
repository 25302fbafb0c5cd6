package com.sydato.android.ui.view;

import android.view.View;
import android.widget.Adapter;

/**
 * Row helpers for list adapters.
 */
public class Util {

    /**
     * Shows the row's divider unless the row is the adapter's last one.
     */
    public static void refreshDivider(Adapter adapter, View row, int position, int dividerViewId) {
        View divider = row.findViewById(dividerViewId);
        if (divider != null) {
            divider.setVisibility(position < adapter.getCount() - 1 ? View.VISIBLE : View.GONE);
        }
    }
}
