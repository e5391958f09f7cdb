/*
 * Full-screen viewer for one picture, either a remote image from the "url" extra or a local file
 * from "picturePath", loaded by Picasso into a PinchImageView. Tapping the image toggles the top
 * bar, and back finishes the screen. Share sends the picture through an ACTION_SEND chooser. For a
 * URL it first has RulerUtils.downloadImage save the image and shares the saved path in the
 * callback; for a local file it shares imageFile directly.
 */
package com.alrovel.druler.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import com.alrovel.druler.R;
import com.alrovel.druler.base.KeyboardBaseActivity;
import com.alrovel.druler.util.RulerUtils;
import com.alrovel.druler.widget.PinchImageView;

import java.io.File;

public class MeasurePictureDetailActivity extends KeyboardBaseActivity {

    private PinchImageView imageView;
    private RelativeLayout topBar;
    private RelativeLayout backButton;
    private RelativeLayout shareButton;
    private String imageUrl;
    private String picturePath;
    private File imageFile;
    /**
     * 0 shows the top bar, 1 hides it; initViews starts it at 0.
     */
    private int fullScreenState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_measure_picture_detail);

        initViews();
        bindListeners();
    }

    private void bindListeners() {
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the state between 0 and 1, then applies it to the top bar's visibility.
                if (fullScreenState == 1){
                    fullScreenState = 0;
                }else {
                    fullScreenState = 1;
                }
                if (fullScreenState == 1){
                    topBar.setVisibility(View.GONE);
                }else{
                    topBar.setVisibility(View.VISIBLE);
                }
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Remote images must be downloaded before sharing; the return keeps the local-file
                // share below from also running.
                if (imageUrl != null && !"".equals(imageUrl)){
                    RulerUtils.downloadImage(MeasurePictureDetailActivity.this, imageUrl, new RulerUtils.ImageSaveCallback() {
                        @Override
                        public void onImageSaved(String imagePath) {
                            // The downloaded file replaces imageFile, which is then shared as a
                            // file Uri.
                            imageFile = new File(imagePath);
                            Intent shareIntent = new Intent();
                            shareIntent.setAction(Intent.ACTION_SEND);
                            shareIntent.setType("image/*");
                            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(imageFile));
                            startActivity(Intent.createChooser(shareIntent, "分享给好友"));
                        }
                    });
                    return;
                }
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("image/*");
                // In local mode imageFile was set in initViews from picturePath.
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(imageFile));
                startActivity(Intent.createChooser(shareIntent, "分享给好友"));
            }
        });
    }

    private void initViews() {
        imageView = findViewById(R.id.picture);
        topBar = findViewById(R.id.topBar);
        backButton = findViewById(R.id.backLayout);
        shareButton = findViewById(R.id.shareLayout);

        // The presence of the "url" extra picks remote mode; otherwise only picturePath is read.
        if (getIntent().hasExtra("url")){
            imageUrl = getIntent().getStringExtra("url");
        }else {
            picturePath = getIntent().getStringExtra("picturePath");
        }
        RequestCreator mainBuilder;
        if (imageUrl != null && !"".equals(imageUrl)){
            mainBuilder = Picasso.with(this).load(imageUrl);
        }else {
            imageFile = new File(picturePath);
            mainBuilder = Picasso.with(this).load(imageFile);
        }
        // Shows the image without Picasso's fade-in animation.
        mainBuilder.noFade();
        mainBuilder.into(imageView);
        fullScreenState = 0;
        topBar.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the file reference when the screen is destroyed.
        imageFile = null;
    }
}
