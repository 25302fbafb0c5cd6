package com.sydato.android.app.activity;

import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;

import com.sydato.android.R;
import com.sydato.android.activity.ObservableActivity;

/**
 * Shows a chat image full screen. The "ImageUri" extra may be null; then nothing is shown.
 */
public class ImagePreviewActivity extends ObservableActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_preview);

        Uri imageUri = getIntent().getParcelableExtra("ImageUri");
        if (imageUri != null) {
            ((ImageView) findViewById(R.id.previewImage)).setImageURI(imageUri);
        }
    }
}
