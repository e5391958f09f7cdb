/*
 * One lazily created holder whose address stays null until init copies the string resource;
 * calling init again reads it again.
 */
package com.alrovel.druler.util;

import android.content.Context;

import com.alrovel.druler.R;

/**
 * Holds the shop page address for ShopFragment. The address is a setting
 * (R.string.shop_url); while it is empty ShopFragment opens its own default page.
 */
public class ShopConfig {
    private static ShopConfig instance;
    private String shopUrl;

    public static synchronized ShopConfig getInstance() {
        if (instance == null) {
            instance = new ShopConfig();
        }
        return instance;
    }

    /**
     * The only place that needs a Context; getShopUrl then works without one.
     */
    public void init(Context context) {
        shopUrl = context.getString(R.string.shop_url);
    }

    /**
     * @return the shop address, or null before init
     */
    public String getShopUrl() {
        return shopUrl;
    }
}
