/*
 * Splash screen that picks a loading layout by build type and queues one LaunchTask at a time. The
 * task checks compatibility in the background and, for a compatible app, initializes the build and
 * registers analytics properties. It then waits briefly for an A/B variation. Its onPostExecute
 * opens either the app or the incompatible screen. The static isLoading and current fields are
 * shared by every splash instance and the task, so a recreated splash neither queues a second task
 * nor is left on screen.
 */
package com.sydato.android.app.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.sydato.android.R;
import com.sydato.android.activity.ObservableActivity;
import com.sydato.android.app.activity.minapp.Compatibility;
import com.sydato.android.app.activity.minapp.IncompatibleActivity;
import com.sydato.android.controller.Build;
import com.sydato.android.controller.abtesting.ABTestCallback;
import com.sydato.android.controller.abtesting.ABTestUtil;
import com.sydato.android.controller.abtesting.ABVariation;
import com.sydato.android.network.Task;
import com.sydato.android.util.AnalyticsTrackerUtil;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class LaunchActivity extends ObservableActivity {

    private Context context;

    /**
     * True from queuing the task until its onPostExecute runs. A splash recreated in between, for
     * example on rotation, therefore skips queuing.
     */
    private static boolean isLoading = false;

    /**
     * The instance that the pending LaunchTask finishes. A recreated splash takes the place of the
     * destroyed one, so the task still opens the app and closes the splash that is shown.
     */
    private static LaunchActivity current;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;
        // Set before initialize so that a task that is already pending finishes this newest
        // instance.
        current = this;

        initialize();
    }

    private void initialize() {
        // Enterprise and standalone builds use the plain loading layout with the website view
        // hidden. The powered-by view is hidden when the remove_powered_by flag is true.
        if (Build.isEnterprise(this) || Build.isStandalone(this)) {
            setCustomBuildScreen();
        } else {
            setNormalBuildScreen();
        }

        if (!isLoading) {
            isLoading = true;

            new LaunchTask().queue();
        }
    }

    private void setCustomBuildScreen() {
        setContentView(R.layout.loading);
        findViewById(R.id.website).setVisibility(View.GONE);
        findViewById(R.id.poweredBy).setVisibility(getResources().getBoolean(R.bool.remove_powered_by) ? View.GONE : View.VISIBLE);
    }

    private void setNormalBuildScreen() {
        setContentView(R.layout.view_guidebook_loading);
    }

    private void startApp() {
        // Normal builds switch with no animation; every other build fades in.
        Build.getBuild(this).launchApp();

        if (Build.isNormal(context)) {
            overridePendingTransition(0, 0);
        } else {
            overridePendingTransition(R.anim.fadein_long, R.anim.fadeout);
        }
    }

    private void getABTest() {
        // Only normal builds fetch a variation; other builds return at once.
        if (Build.isNormal(context)) {
            final CountDownLatch latch = new CountDownLatch(1);

            ABTestUtil.getVariation("Guidebook Onboarding Test 2").setCallback(new ABTestCallback() {
                @Override
                public void onComplete(ABVariation abVariation) {
                    ABTestUtil.saveVariation(abVariation);

                    latch.countDown();
                }

                @Override
                public void onError() {
                    latch.countDown();
                }
            });

            try {
                // Blocks the task's worker thread for up to 3 seconds and ignores whether the
                // latch reached zero. If neither callback fires, launch goes on after 3 seconds
                // with no variation saved. After onError, it goes on immediately.
                latch.await(3, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();

                latch.countDown();
            }
        }
    }

    private class LaunchTask extends Task<Compatibility> {
        @Override
        protected Compatibility execute() throws Cancelled {
            Compatibility compatibility = Compatibility.getCompatibility(context);

            // Build setup, analytics registration and the A/B wait happen only for a compatible
            // app. An incompatible result is returned untouched for onPostExecute.
            if (compatibility.isCompatible) {
                Build.getBuild(context).initializeBuild();
                AnalyticsTrackerUtil.registerPersistentPropertyOnce("platform_id", Build.getPlatformId(context));
                AnalyticsTrackerUtil.registerPersistentPropertyOnce("guide_user_gender", "unknown");
                AnalyticsTrackerUtil.registerPersistentPropertyOnce("app_id", Build.getAppId(context));

                getABTest();
            }

            return compatibility;
        }

        @Override
        protected void onPostExecute() {
            Compatibility compatibility = getResult();

            if (compatibility.isCompatible) {
                // Uses the static current instead of the enclosing splash, which may already be
                // destroyed.
                current.startApp();
            } else {
                IncompatibleActivity.start(current, compatibility.message);
            }

            // The splash closes in both branches. Clearing isLoading afterwards lets a later
            // splash queue a new task.
            current.finish();
            isLoading = false;
        }
    }
}
