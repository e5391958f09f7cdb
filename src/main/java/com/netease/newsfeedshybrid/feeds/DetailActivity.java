/*
 * Hosts one web page under the shared navigation bar and picks the fragment from what the
 * launching intent carries. The two static starters write a "type" extra plus either a "url"
 * string or a "newsInfo" parcel. onCreate reads these back in parseIntent and only then calls
 * showContentFragment, which depends on those fields being set. Ad pages get a blank title, no
 * right button and an SslTolerantWebFragment. Any other type gets the detail title and a share or
 * event fragment, chosen by which newsInfo fields are present.
 */
package com.netease.newsfeedshybrid.feeds;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.netease.newsfeedshybrid.R;
import com.netease.newsfeedshybrid.feeds.base.BaseNavActivity;
import com.netease.newsfeedshybrid.feeds.bridge.HybridNewsInfo;
import com.netease.newsfeedshybrid.feeds.fragment.BaseWebFragment;
import com.netease.newsfeedshybrid.feeds.fragment.EventWebFragment;
import com.netease.newsfeedshybrid.feeds.fragment.ShareWebFragment;
import com.netease.newsfeedshybrid.feeds.fragment.SslTolerantWebFragment;

public class DetailActivity extends BaseNavActivity {

    /**
     * Set by parseIntent: url only for the "ad" type, newsInfo for any other type, so the field
     * that does not match the type stays null.
     */
    private HybridNewsInfo newsInfo;
    private String url;
    private String type;

    /**
     * Adds a fragment only on a fresh start. When savedInstanceState is non-null, the fragment
     * manager restores the fragment added earlier, and adding again would stack a second copy in
     * R.id.content.
     */
    private void showContentFragment(Bundle savedInstanceState) {
        BaseWebFragment fragment;
        FragmentTransaction transaction;
        if (savedInstanceState == null) {
            if ("ad".equals(type)) {
                setTitleText("");
                setRightVisible(false);
                fragment = SslTolerantWebFragment.newInstance(url);
                transaction = getSupportFragmentManager().beginTransaction();
                transaction.add(R.id.content, fragment, "AdvertiseFragment");
                transaction.commit();
            } else {
                setTitle(R.string.nfh_detail);
                // A news item with both url and id opens from its url. One with no id is treated
                // as an event page and loses the share button. One with an id but no url is built
                // from the whole info object.
                if(newsInfo.url != null && newsInfo.id != null){
                    fragment = ShareWebFragment.newInstanceFromUrl(newsInfo.url);
                } else if(newsInfo.id == null){
                    fragment = EventWebFragment.newInstance(newsInfo.url);
                    setRightVisible(false);
                } else {
                    fragment = ShareWebFragment.newInstanceFromInfo(newsInfo);
                }
                transaction = getSupportFragmentManager().beginTransaction();
                transaction.add(R.id.content, fragment, "FeedsFragment");
                transaction.commit();
            }
        }
    }

    public static void startNewsDetail(Context context, HybridNewsInfo info) {
        Intent intent = new Intent();
        intent.putExtra("newsInfo", info);
        // Every type except "ad" takes the news branch in parseIntent and showContentFragment, so
        // this value only has to differ from "ad".
        intent.putExtra("type", "newsInfo");
        intent.setClass(context, DetailActivity.class);
        context.startActivity(intent);
    }

    public static void startAdDetail(Context context, String url) {
        Intent intent = new Intent();
        intent.putExtra("url", url);
        intent.putExtra("type", "ad");
        intent.setClass(context, DetailActivity.class);
        context.startActivity(intent);
    }

    private void parseIntent() {
        Intent intent = getIntent();
        type = intent.getStringExtra("type");
        if (intent != null) {
            if ("ad".equals(type)) {
                url = intent.getStringExtra("url");
            } else {
                newsInfo = intent.getParcelableExtra("newsInfo");
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        setContentLayout(R.layout.nfh_activity_detail);
        setLeftVisible(true);
        // The right button is shown by default here, and showContentFragment hides it again for
        // ads and event pages, so this line must run before that call.
        setRightVisible(true);
        parseIntent();
        showContentFragment(savedInstanceState);
    }
}
