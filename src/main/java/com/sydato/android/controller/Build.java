package com.sydato.android.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sydato.android.R;
import com.sydato.android.app.activity.guide.GuideActivity;
import com.sydato.android.model.GuideParams;
import com.sydato.android.persistence.Persistence;
import com.sydato.android.util.Guide;
import com.sydato.android.util.GuideSet;

/**
 * The kind of this build (normal, enterprise or standalone, from the build_type setting) and how
 * it starts.
 */
public class Build {

    private static final String ENTERPRISE = "enterprise";
    private static final String STANDALONE = "standalone";
    private static final String PLATFORM_ID = "android";

    private final Context context;

    private Build(Context context) {
        this.context = context;
    }

    public static Build getBuild(Context context) {
        return new Build(context);
    }

    public static boolean isEnterprise(Context context) {
        return ENTERPRISE.equals(getBuildType(context));
    }

    public static boolean isStandalone(Context context) {
        return STANDALONE.equals(getBuildType(context));
    }

    public static boolean isNormal(Context context) {
        return !isEnterprise(context) && !isStandalone(context);
    }

    public static String getPlatformId(Context context) {
        return PLATFORM_ID;
    }

    public static String getAppId(Context context) {
        return context.getPackageName();
    }

    public static boolean isNativeGooglePlusLogin(Context context) {
        return false;
    }

    /**
     * Runs off the main thread: opens the start guide's database and settles its current menu
     * item, so the first screen does not do it. No UI work.
     */
    public void initializeBuild() {
        Persistence.MENU_ITEMS_PERSISTENCE.get((long) getStartGuide().getGuideId()).getCurrentItem();
    }

    /**
     * Opens the guide screen for the start guide.
     */
    public void launchApp() {
        Intent intent = new Intent(context, GuideActivity.class);
        new GuideParams(getStartGuide().getGuideId()).setAsExtras(intent);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * The app's bundled guide, the first downloaded one.
     */
    private Guide getStartGuide() {
        return GuideSet.get().getDownloaded().get(0);
    }

    private static String getBuildType(Context context) {
        return context.getString(R.string.build_type);
    }
}
