/*
 * Base activity whose subclasses set contentContainer and then inflate their own layout into it,
 * while the menu key is swallowed.
 */
package com.netease.newsfeedshybrid.feeds.base;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

/**
 * base activity
 */
public class BaseActivity extends AppCompatActivity {

    protected ViewGroup contentContainer;

    /**
     * Call only after a subclass has set contentContainer, which BaseNavActivity does in onCreate;
     * the layout is inflated into that container.
     */
    public void setContentLayout(int id) {
        LayoutInflater inflater = this.getLayoutInflater();
        inflater.inflate(id, contentContainer);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true marks the menu key as consumed, so no options menu opens.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
