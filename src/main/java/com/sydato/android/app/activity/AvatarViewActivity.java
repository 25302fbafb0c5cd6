/*
 * Shows one user's avatar full screen. AvatarClickListener packs the avatar URL and display name
 * into an intent, and onCreate reads them back to set the title and load the image with Picasso.
 * The extra keys are private constants, so only this class builds that intent.
 */
package com.sydato.android.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.sydato.android.R;
import com.sydato.android.activity.ObservableActivity;
import com.sydato.android.util.AccountUtil;

/**
 * Shows a user's avatar full size, titled with the user's name.
 */
public class AvatarViewActivity extends ObservableActivity {

    private static final String AVATAR_URL = "avatarUrl";
    private static final String NAME = "name";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_avatar_view);

        setTitle(getIntent().getStringExtra(NAME));
        String avatarUrl = getIntent().getStringExtra(AVATAR_URL);
        // An empty or missing URL skips Picasso, leaving the image view as the layout defines it.
        if (!TextUtils.isEmpty(avatarUrl)) {
            Picasso.with(this).load(AccountUtil.addHttpToUrl(avatarUrl)).into((ImageView) findViewById(R.id.avatarImage));
        }
    }

    /**
     * Opens the avatar screen for one user.
     */
    public static class AvatarClickListener implements View.OnClickListener {

        private final Context context;
        private final String avatarUrl;
        private final String name;

        /**
         * The values are captured when the listener is created, so a click opens the avatar and
         * name as they were at that moment, not any later change.
         */
        public AvatarClickListener(Context context, String avatarUrl, String name) {
            this.context = context;
            this.avatarUrl = avatarUrl;
            this.name = name;
        }

        @Override
        public void onClick(View view) {
            // Both values travel as intent extras under the same keys that onCreate reads.
            Intent intent = new Intent(context, AvatarViewActivity.class);
            intent.putExtra(AVATAR_URL, avatarUrl);
            intent.putExtra(NAME, name);
            context.startActivity(intent);
        }
    }
}
