/*
 * Sets up the app's process-wide services once in onCreate. It first publishes itself and its
 * Resources through static fields, then hands that instance to the database, guide set, store
 * cache and schedule initializers. After that it sets up push, the time zone provider, the sync
 * database migration, analytics and A/B testing back ends, the Layer messaging client, Stetho and
 * Crashlytics. Code elsewhere reads INSTANCE and RESOURCES, so they stay null until this method
 * has run.
 */
package com.sydato.android.app;

import android.content.res.Resources;

import com.crashlytics.android.Crashlytics;
import com.sydato.android.app.activity.messaging.client.LayerClientManager;
import com.sydato.android.controller.Push;
import com.sydato.android.controller.abtesting.ABTestingFactory;
import com.sydato.android.controller.abtesting.AmazonABTester;
import com.sydato.android.controller.analytics.AnalyticsTrackerFactory;
import com.sydato.android.controller.analytics.MixPanelTracker;
import com.sydato.android.persistence.FastDateTimeZoneProvider;
import com.sydato.android.persistence.GuidebookDatabase;
import com.sydato.android.persistence.StoreCache;
import com.sydato.android.persistence.migration.Utils;
import com.sydato.android.stetho.Stetho;
import com.sydato.android.util.AnalyticsTrackerUtil;
import com.sydato.android.util.CrashlyticsUtil;
import com.sydato.android.util.GuideSet;
import com.sydato.android.util.ScheduleUtil;

import io.fabric.sdk.android.Fabric;

public class GuidebookApplication extends TrackableApplication {
    public static GuidebookApplication INSTANCE;
    public static Resources RESOURCES;

    @Override
    public void onCreate() {
        super.onCreate();

        // Assigned before any initializer runs, because the following calls receive INSTANCE as
        // their argument.
        INSTANCE = this;
        RESOURCES = getResources();
        GuidebookDatabase.initialize(INSTANCE);
        GuideSet.initialize(INSTANCE);
        StoreCache.initialize(INSTANCE);
        ScheduleUtil.initialize(INSTANCE);

        Push.checkForPlayServices(getApplicationContext());
        final Push push = Push.get(this);
        push.initialize(INSTANCE);
        // The push helper is initialized before refresh is called on the same object.
        push.refresh();

        FastDateTimeZoneProvider.initialize();

        Utils.migrateToSyncDb(this);
        AnalyticsTrackerFactory.getInstance().setTracker(new MixPanelTracker(GuidebookApplication.this));
        AnalyticsTrackerUtil.setDeviceIdProperty(GuidebookApplication.this);

        ABTestingFactory.getInstance().setTester(new AmazonABTester(this));

        // Both calls go through getInstance with the same context, so initialize runs before
        // connect.
        LayerClientManager.getInstance(GuidebookApplication.this).initialize();
        LayerClientManager.getInstance(GuidebookApplication.this).connect();

        Stetho.initialize(this);

        // disabled(false) leaves crash reporting switched on.
        final Crashlytics crashlytics = new Crashlytics.Builder()
            .disabled(false)
            .build();

        Fabric.with(this, crashlytics);
        // Called after Fabric.with has started the Crashlytics kit, so the key is set on a running
        // instance.
        CrashlyticsUtil.setKeyCommitHash(this);
    }
}
