/*
 * Shows one image in a PinchImageView. The URL comes from the launching intent's "url" extra, and
 * Picasso loads it asynchronously into the view after onCreate returns.
 */
package com.alrovel.druler.ui;

import android.os.Bundle;

import com.squareup.picasso.Picasso;

import com.alrovel.druler.R;
import com.alrovel.druler.base.KeyboardBaseActivity;
import com.alrovel.druler.widget.PinchImageView;

public class ImageDetail extends KeyboardBaseActivity {

    private String imageUrl;
    private PinchImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_detail);
        imageUrl = getIntent().getStringExtra("url");
        imageView = (PinchImageView)findViewById(R.id.image);
        Picasso.with(this)
                .load(imageUrl)
                .into(imageView);
    }
}
