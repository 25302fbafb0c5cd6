/*
 * Decides from a menu item's URL host whether it should open in the YouTube app or the Google+
 * app. Both checks share getHost, which lowercases the host. A missing URL or host becomes an
 * empty string that matches neither check.
 */
package com.sydato.android.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.sydato.android.guide.GuideMenuItem;

/**
 * Menu items whose URL is better opened in another app than as an in-app module.
 */
public class IntentUtils {
    private static final String YOUTUBE_PACKAGE = "com.google.android.youtube";

    public static boolean shouldLaunchWithYoutubeApp(Context context, GuideMenuItem menuItem) {
        String host = getHost(menuItem.getUrl());
        // Matches youtube.com and its subdomains, such as m.youtube.com, or youtu.be, and only
        // when the YouTube package is installed.
        return (host.endsWith("youtube.com") || host.equals("youtu.be")) && isInstalled(context, YOUTUBE_PACKAGE);
    }

    public static boolean shouldLaunchWithGooglePlusApp(GuideMenuItem menuItem) {
        return getHost(menuItem.getUrl()).equals("plus.google.com");
    }

    private static String getHost(String url) {
        String host = url == null ? null : Uri.parse(url).getHost();
        return host == null ? "" : host.toLowerCase();
    }

    private static boolean isInstalled(Context context, String packageName) {
        try {
            // The lookup throws NameNotFoundException when the package isn't installed.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
