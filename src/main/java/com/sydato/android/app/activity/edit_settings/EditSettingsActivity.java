/*
 * Settings screen with a toolbar whose close (home) button leaves and whose Done item saves. The
 * container view shows four login providers (Facebook, Twitter, LinkedIn, Google), built around
 * one shared ActivityWrapper. Facebook's UiLifecycleHelper receives this activity's create,
 * resume, pause, save and destroy callbacks. Each activity result goes to the Facebook helper and
 * the Google wrapper, then to the container's photo handling, and reaches super only if the
 * container does not take it.
 */
package com.sydato.android.app.activity.edit_settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.facebook.UiLifecycleHelper;
import com.sydato.android.R;
import com.sydato.android.activity.ObservableActivity;
import com.sydato.android.app.GoogleProviderWrapper;
import com.sydato.android.controller.Build;
import com.sydato.android.controller.FacebookProvider;
import com.sydato.android.controller.LinkedInProvider;
import com.sydato.android.controller.TwitterProvider;
import com.sydato.android.controller.WebViewBasedProvider;
import com.sydato.android.ui.ActionBarIconUtil;
import com.sydato.android.ui.view.Provider;
import com.sydato.android.util.DrawableUtil;

import java.util.ArrayList;
import java.util.List;

public class EditSettingsActivity extends ObservableActivity {

    private EditSettingsContainerView containerView;

    private UiLifecycleHelper uiLifecycleHelper;

    private WebViewBasedProvider.ActivityWrapper wrapper;

    private FacebookProvider facebookProvider;

    private GoogleProviderWrapper googleProviderWrapper;

    /**
     * Opens this screen from any context with no extras.
     */
    public static void start(Context context) {
        final Intent intent = new Intent(context, EditSettingsActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_settings);

        containerView = (EditSettingsContainerView) findViewById(R.id.container);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.navbar_text_main));
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.EDIT_SETTINGS);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        ActionBarIconUtil.setHomeAsUpIndicator(this, getSupportActionBar(), R.drawable.ic_action_close, R.color.navbar_button_color);

        // Must come before makeProviders, which puts facebookProvider and googleProviderWrapper
        // into the list; called earlier they would still be null.
        setupProviders(savedInstanceState);

        containerView.setProviders(makeProviders());
    }

    private void setupProviders(Bundle savedInstanceState) {
        // The one wrapper is shared by the Twitter, LinkedIn and Google providers and is marked
        // destroyed in onDestroy.
        wrapper = new WebViewBasedProvider.ActivityWrapper(this);

        // The null checks keep any providers that already exist instead of creating new ones.
        if (facebookProvider == null) {
            facebookProvider = new FacebookProvider(this);
            uiLifecycleHelper = facebookProvider.getUiLifecycleHelper();
        }

        if (googleProviderWrapper == null) {
            googleProviderWrapper = new GoogleProviderWrapper(Build.isNativeGooglePlusLogin(this), this, wrapper);
        }

        // Gives the Facebook helper the saved state so it can restore its session.
        uiLifecycleHelper.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        uiLifecycleHelper.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        uiLifecycleHelper.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        uiLifecycleHelper.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        // The wrapper is flagged before the helper and the activity are torn down.
        wrapper.setDestroyed(true);
        uiLifecycleHelper.onDestroy();
        super.onDestroy();
    }

    /**
     * The list order is the order passed to the container: Facebook, Twitter, LinkedIn, Google.
     */
    private List<Provider> makeProviders() {
        List<Provider> providers = new ArrayList<>();
        providers.add(facebookProvider);
        providers.add(new TwitterProvider(wrapper));
        providers.add(new LinkedInProvider(wrapper));
        providers.add(googleProviderWrapper);
        return providers;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Done is always shown as a tinted icon in the toolbar rather than in the overflow menu.
        menu.add(Menu.NONE, R.id.done, Menu.NONE, R.string.DONE)
                .setIcon(DrawableUtil.tint(this, R.drawable.ic_accept, R.color.navbar_button_color))
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        int id = item.getItemId();
        // Done saves; home closes without saving.
        if (id == R.id.done) {
            result = onSave();
        } else if (id == android.R.id.home) {
            finish();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both the Facebook helper and the Google wrapper see every result, whoever started the
        // request.
        uiLifecycleHelper.onActivityResult(requestCode, resultCode, data);
        googleProviderWrapper.onActivityResult(requestCode, resultCode, data);
        // A null container, or a result it does not handle as a photo, falls through to super.
        if (containerView == null || !containerView.onPhotoResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Always returns true, so the menu event counts as handled even when save fails and the screen
     * stays open.
     */
    private boolean onSave() {
        if (containerView.save()) {
            finish();
        }
        return true;
    }
}
