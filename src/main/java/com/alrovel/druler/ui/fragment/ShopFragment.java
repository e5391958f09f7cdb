/*
 * Shows a shop page in a WebViewEx, loading the URL from the ShopConfig singleton, or a built-in
 * default when that is empty. The loaded URL is also stored in the view's pageUrl and cleared
 * again when the fragment is destroyed.
 */
package com.alrovel.druler.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alrovel.druler.R;
import com.alrovel.druler.base.LazyLoadFragment;
import com.alrovel.druler.ui.HomeNewActivity;
import com.alrovel.druler.util.ShopConfig;
import com.alrovel.druler.widget.WebViewEx;

/**
 * Description : 商店
 */
public class ShopFragment extends LazyLoadFragment {
    public WebViewEx webView;
    /**
     * Used only when ShopConfig has no shop URL.
     */
    private String defaultUrl="http://note.youdao.com/noteshare?id=YOUR_NOTE_ID";

    public static ShopFragment newInstance() {
        Bundle args = new Bundle();
        args.putString("TAG", "ShopFragment");
        ShopFragment fragment = new ShopFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so layout parameters declared on the root element are not
        // applied.
        View view = inflater.inflate(R.layout.fragment_shop_new, null);
        webView = view.findViewById(R.id.webView);
        String url;
        // TextUtils.isEmpty treats both null and "" as missing, so either one falls back to
        // defaultUrl.
        if (TextUtils.isEmpty(ShopConfig.getInstance().getShopUrl())) {
            url = defaultUrl;
        } else {
            url = ShopConfig.getInstance().getShopUrl();
        }
        webView.loadUrl(url);
        webView.pageUrl = url;
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Resets the recorded page address when the fragment goes away.
        webView.pageUrl = "";
    }

    @Override
    protected void loadData() {

    }

    public void setActivity(HomeNewActivity activity) {

    }

}
