/*
 * Base activity that closes with a scale animation pair, requests the window progress feature on
 * creation, and hides or toggles the soft keyboard for a given view, doing nothing when the view
 * is null.
 */
package com.alrovel.druler.base;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import androidx.appcompat.app.AppCompatActivity;
import com.alrovel.druler.R;

public class KeyboardBaseActivity extends AppCompatActivity {

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.dlg_scale_layout_in, R.anim.dlg_scale_layout_out);
    }

    public void hideSoftInput(View view) {
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) view.getContext().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature must run before any content is set, so subclasses should call
        // setContentView only after super.onCreate returns.
        getWindow().requestFeature(Window.FEATURE_PROGRESS);
    }

    public void showSoftInput(View view) {
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) view.getContext().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            // This toggles rather than forces: if the keyboard is already open for this window,
            // the call closes it.
            inputManager.toggleSoftInputFromWindow(view.getWindowToken(), 0, 0);
        }
    }
}
