/*
 * Tints icon resources with navigation bar colors and sets them as the action bar's up indicator
 * or a menu item's icon, passing every drawable through DrawableUtil.tint. The plain variants use
 * the nav bar button color unless a color resource is given. The overlay variants use the overlay
 * button color instead.
 */
package com.sydato.android.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import com.sydato.android.R;
import com.sydato.android.util.DrawableUtil;

public class ActionBarIconUtil {

    private static final int NAV_BAR_BUTTON_COLOR = R.color.navbar_button_color;

    public static void setHomeAsUpIndicator(Context context, ActionBar actionBar,
                                            int iconResourceId) {
        setHomeAsUpIndicator(context, actionBar, iconResourceId, NAV_BAR_BUTTON_COLOR);
    }

    public static void setHomeAsUpIndicator(Context context, ActionBar actionBar,
                                            int iconResourceId, int colorResourceId) {
        // A null action bar is skipped silently, so callers need no check of their own.
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(DrawableUtil.tint(context, iconResourceId, colorResourceId));
        }
    }

    public static void setOverlayHomeAsUpIndicator(Context context, ActionBar actionBar, int iconResourceId) {
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(tintOverlayActionBarIcon(context, iconResourceId));
        }
    }

    /**
     * Unlike the action bar setters, this has no null check, so item must be non-null.
     */
    public static void setOverlayMenuItemIcon(Context context, MenuItem item, int iconResId) {
        item.setIcon(tintOverlayActionBarIcon(context, iconResId));
    }

    public static Drawable tintActionBarIcon(Context context, int iconResourceId) {
        return DrawableUtil.tint(context, iconResourceId, NAV_BAR_BUTTON_COLOR);
    }

    public static Drawable tintOverlayActionBarIcon(Context context, int iconResourceId) {
        return DrawableUtil.tint(context, iconResourceId, R.color.navbar_overlay_button_color);
    }
}
