package com.fenmenia.rohy.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.fenmenia.rohy.R;

/** Shows the image of the "url" extra full screen; the back key closes it. */
public class ImagePreviewActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_preview);
        ImageView imageView = findViewById(R.id.iv_preview);
        // A missing "url" extra loads null, which Glide shows as its fallback or error image
        // instead of throwing.
        Glide.with(this).load(getIntent().getStringExtra("url")).into(imageView);
    }
}
