/*
 * Shows the activity_hui_lv layout on a KeyboardBaseActivity and adds no behaviour of its own.
 */
package com.alrovel.druler.ui;

import android.os.Bundle;

import com.alrovel.druler.R;
import com.alrovel.druler.base.KeyboardBaseActivity;

public class HuiLvActivity extends KeyboardBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hui_lv);
    }
}
