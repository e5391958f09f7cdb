/*
 * Shows a list of colour questions behind a FlashlightDialog that opens first. Confirming the
 * dialog dismisses the shared loading dialog and leaves the list in view. Cancelling it closes the
 * screen, as does the back area.
 */
package com.alrovel.druler.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.alrovel.druler.R;
import com.alrovel.druler.adapter.ColorQuestionAdapter;
import com.alrovel.druler.base.KeyboardBaseActivity;
import com.alrovel.druler.bean.ColorQuestionBean;
import com.alrovel.druler.widget.DialogHelper;
import com.alrovel.druler.widget.FlashlightDialog;

import java.util.ArrayList;
import java.util.List;

public class RedGreenActivity extends KeyboardBaseActivity {

    /**
     * Starts empty, and this list instance is the one handed to the adapter.
     */
    private List<ColorQuestionBean> questionList = new ArrayList<>();
    private ListView listView;
    private FlashlightDialog colorDialog;
    private ColorQuestionAdapter adapter;
    private RelativeLayout backLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_red_green);
        // The dialog is shown before the list is set up, so the choice it offers comes first.
        // Cancel closes the whole screen.
        colorDialog = new FlashlightDialog(this, new FlashlightDialog.FlashlightListener() {
            @Override
            public void onConfirm() {
                hideLoading();
            }

            @Override
            public void onCancel() {
                finish();
            }
        });
        colorDialog.show();
        // Sized only after show.
        colorDialog.setDialogWidth(this);
        listView = findViewById(R.id.list_view);
        adapter = new ColorQuestionAdapter(this, questionList, R.layout.item_color_question);
        listView.setAdapter(adapter);
        backLayout = (RelativeLayout) findViewById(R.id.backRL);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Closes the shared loading dialog, if one is showing.
     */
    public void hideLoading() {
        DialogHelper.dismissSharedDialog();
    }
}
