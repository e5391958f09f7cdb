/*
 * A LazyLoadFragment exposing a public WebViewEx field; its loadData throws AbstractMethodError
 * whenever it is called.
 */
package com.alrovel.druler.ui.fragment;

import com.alrovel.druler.base.LazyLoadFragment;
import com.alrovel.druler.widget.WebViewEx;

public class WebFragment extends LazyLoadFragment {
    public WebViewEx webView;

    @Override
    protected void loadData() {
        throw new AbstractMethodError();
    }
}
