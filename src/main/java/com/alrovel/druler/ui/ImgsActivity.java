/*
 * Shows a full-screen, swipeable image gallery. The launching intent supplies a serialized list of
 * image URLs under "list" and a start index under "position", which defaults to 0. The nested
 * PagerAdapter builds each page by inflating the single-image layout and loading that page's URL
 * with Picasso. The ViewPager keeps up to two pages on each side of the current one alive.
 */
package com.alrovel.druler.ui;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.squareup.picasso.Picasso;

import com.alrovel.druler.R;
import com.alrovel.druler.base.KeyboardBaseActivity;
import com.alrovel.druler.widget.PinchImageView;

import java.util.List;

public class ImgsActivity extends KeyboardBaseActivity {
    ViewPager viewPager;
    private int startPosition;
    private List<String> imageUrls;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView; requesting them afterwards
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_imgs);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        startPosition = getIntent().getIntExtra("position",0);
        // The extra must be present and hold a List of Strings, since the adapter constructor
        // calls toString on it and getCount calls size.
        imageUrls = (List<String>)getIntent().getSerializableExtra("list");
        viewPager.setOffscreenPageLimit(2);
        ImagePagerAdapter adapter = new ImagePagerAdapter(this,imageUrls);
        viewPager.setAdapter(adapter);
        // Set after the adapter so the index has pages to refer to. ViewPager clamps an
        // out-of-range index to the first or last page.
        viewPager.setCurrentItem(startPosition);
    }

    public class ImagePagerAdapter extends PagerAdapter {
        Context context;
        List<String> imageUrls;
        public ImagePagerAdapter(Context context, List<String> imageUrls) {
            this.context = context;
            this.imageUrls = imageUrls;
            Log.d("test", "imgs" + imageUrls.toString());
        }

        @Override
        public void destroyItem(ViewGroup container, int position,
                      Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return imageUrls.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final String url = imageUrls.get(position);
            LayoutInflater inflater = LayoutInflater.from(context);
            // Inflated without a parent, so the root's layout params are dropped and addView below
            // gives the page the container's defaults.
            LinearLayout item = (LinearLayout) inflater.inflate(R.layout.activity_image_detail,null);
            PinchImageView view = (PinchImageView) item.findViewById(R.id.image);
            Picasso.with(context)
                    .load(url)
                    .into(view);
            container.addView(item);
            return item;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so an identity check is
            // enough, and destroyItem removes that same view.
            return view == object;
        }
    }

}
