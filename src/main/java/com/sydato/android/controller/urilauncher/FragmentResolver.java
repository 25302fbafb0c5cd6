package com.sydato.android.controller.urilauncher;

import android.content.Context;
import android.content.Intent;

import com.sydato.android.app.activity.attendees.AttendeesFragment;
import com.sydato.android.app.fragment.ModuleFragment;
import com.sydato.android.model.GuideParams;
import com.sydato.android.util.Guide;

/**
 * Maps guide menu URLs to in-app modules.
 */
public class FragmentResolver {

    public static final String ATTENDEES = "guide://attendees";
    /** Opens MessagingActivity rather than a fragment. */
    public static final String MESSAGES = "guide://messages";
    /** A menu folder: it opens its items in the menu. */
    public static final String FOLDER = "guide://folder";

    /**
     * True when the URL opens in the app (a module, the messages screen or a folder).
     */
    public static boolean canResolve(String url, Context context) {
        return ATTENDEES.equals(url) || MESSAGES.equals(url) || FOLDER.equals(url);
    }

    /**
     * The module fragment for url, with the guide as its arguments; null for other URLs.
     */
    public static ModuleFragment resolve(String url, Guide guide) {
        ModuleFragment fragment = null;
        if (ATTENDEES.equals(url)) {
            fragment = new AttendeesFragment();
        }
        if (fragment != null) {
            Intent extras = new Intent();
            new GuideParams(guide.getGuideId()).setAsExtras(extras);
            fragment.setArguments(extras.getExtras());
        }
        return fragment;
    }
}
