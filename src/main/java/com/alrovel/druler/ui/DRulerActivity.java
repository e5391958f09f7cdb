/*
 * Measures with an on-screen ruler and keeps a stored history of results. DRulerView reports each
 * measurement through its listener, and the activity shows it. The save button bursts the result
 * text with ExplosionField, then resultHandler handles a message one second later: it restores the
 * text and prepends a timestamped record to records, which RulerUtils persists. The history popup
 * uses the same records list; tapping an entry renames it through inputDialog and saves the whole
 * list again. The range popup checks typed minimum and maximum values against the ruler before
 * moving its cursors.
 */
package com.alrovel.druler.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ActionMenuView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alrovel.druler.R;
import com.alrovel.druler.adapter.InfoAdapter;
import com.alrovel.druler.base.SensorActivity;
import com.alrovel.druler.base.StringTriple;
import com.alrovel.druler.util.InputDialog;
import com.alrovel.druler.util.RulerUtils;
import com.alrovel.druler.widget.DRulerView;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import tyrantgit.explosionfield.ExplosionField;

public class DRulerActivity extends SensorActivity {

    private ExplosionField measureTool;

    private TextView resultText;
    private ImageView adjustWayButton;
    private DRulerView rulerView;
    private ImageView rangeButton;
    private ImageView saveButton;
    private ImageView historyButton;
    private TextView hintText;

    private Animation fadeOutAnimation;

    private String measuredValue;
    private ListView historyList;
    private InfoAdapter recordAdapter;

    /**
     * Handles only message 100, which the save button posts after a one-second delay so the
     * explosion can play first. It undoes the explosion's shrink and fade on resultText and
     * re-enables saving. It then stores the last centimetre string with the current time,
     * formatted as year, month, day and hour:minute, as a new record.
     */
    private Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == 100) {
                resultText.setScaleX(1);
                resultText.setScaleY(1);
                resultText.setAlpha(1);

                saveButton.setEnabled(true);

                StringTriple record = new StringTriple();
                record.setFirst(measuredValue);
                Date nowTime = new Date();
                SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
                String dateValue = format.format(nowTime);
                record.setSecond(dateValue);

                // Index 0 keeps the newest record first, and the whole list is rewritten to
                // storage on every save.
                records.add(0, record);

                RulerUtils.saveHistory(DRulerActivity.this, records);
            }
        }
    };

    /**
     * Replaces records with the stored list. When storage yields null, an empty list is written
     * back so later loads return a list. Runs on create and again each time the history popup
     * opens.
     */
    private void loadRecords() {
        records = RulerUtils.loadHistory(this);
        if (records == null) {
            records = new ArrayList<>();
            RulerUtils.saveHistory(this, records);
        }
    }

    /**
     * Only the initial value; onCreate replaces it through loadRecords before any handler or popup
     * uses it.
     */
    private List<StringTriple> records = new ArrayList<>();
    private InputDialog inputDialog;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_druler);

        initViews();

        bindListeners();

        loadRecords();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    protected void onStart() {
        super.onStart();

        // Forces the ruler to redraw whenever the screen becomes visible, including on return from
        // the adjust-way screen.
        rulerView.invalidate();
    }

    protected void bindListeners() {
        rulerView.setMeasureEndListener(new DRulerView.MeasureEndListener() {
            @Override
            public void onMeasured(String cm, String m, String in) {
                // Keeps only the centimetre string for saving. The metre string is unused, and the
                // inch value is only displayed beside it.
                measuredValue = cm;
                resultText.setText("测量结果：" + cm + "(" + in + "in)");
            }
        });

        rangeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showRangePopup();
            }
        });

        adjustWayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(DRulerActivity.this, SelectAdjustWayActivity.class);
                RulerUtils.startActivityWithAnim(DRulerActivity.this, intent);
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The explosion hides resultText. The button stays disabled until resultHandler
                // handles message 100, so a second save cannot be queued in the meantime.
                measureTool.explode(resultText);
                view.setEnabled(false);

                resultHandler.sendEmptyMessageDelayed(100, 1000);
                hintText.setVisibility(View.VISIBLE);
                // The hint fades out, and the listener below sets it to GONE when the animation
                // ends so it no longer takes up space.
                hintText.startAnimation(fadeOutAnimation);
            }
        });

        fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                hintText.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        historyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showHistoryPopup();
            }
        });
    }

    protected void initViews() {
        // Attaches the explosion overlay to this window so explode can draw particles above the
        // layout.
        measureTool = ExplosionField.attach2Window(this);

        rulerView = findViewById(R.id.ruler_view);

        resultText = findViewById(R.id.result_text);

        rangeButton = findViewById(R.id.range_button);

        adjustWayButton = findViewById(R.id.adjust_way_button);

        saveButton = findViewById(R.id.save_button);
        fadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_out);
        hintText = findViewById(R.id.hint_text);

        historyButton = findViewById(R.id.history_button);

        // Built once and reused for every rename, and made non-cancelable.
        inputDialog = new InputDialog(this);
        inputDialog.create();
        inputDialog.setCancelable(false);
    }

    private PopupWindow historyPopup;

    public void showHistoryPopup() {
//        创建popwindow的布局view
        View popView = View.inflate(this, R.layout.window_ruler_history, null);

        // Being focusable lets the popup receive key events such as back. The WRAP_CONTENT width
        // is overridden below with 240 dp.
        historyPopup = new PopupWindow(popView, ActionMenuView.LayoutParams.WRAP_CONTENT, ActionMenuView.LayoutParams.MATCH_PARENT, true);

        historyPopup.setTouchable(true);

        historyPopup.setOutsideTouchable(true);

        // An empty drawable still gives the popup a background, which PopupWindow needs on older
        // platform versions before outside touches dismiss it.
        historyPopup.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        historyPopup.setWidth((int) RulerUtils.dpToPx(this, 240));

//设置窗口显示的动画效果
        historyPopup.setAnimationStyle(R.style.pop_add);

//监听窗口消失，如果这个窗口消失了，将背景设为正常
        historyPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                RulerUtils.setWindowAlpha(DRulerActivity.this, 1f);
            }
        });
//获取popwindow的布局里的listview，并填充数据


        historyList = popView.findViewById(R.id.history_list);

        // Reloads so the list shows what storage holds, including records saved since the popup
        // was last opened.
        loadRecords();

        recordAdapter = new InfoAdapter(this, records, R.layout.item_ruler_history);

        historyList.setAdapter(recordAdapter);

        historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int position, long id) {
                inputDialog.setTitle("设置名称");

                // A record whose third field is empty gets a hint; otherwise the dialog is
                // prefilled with the current name.
                if ("".equals(records.get(position).getThird())) {
                    inputDialog.setInputHint("请输入名称");
                } else {
                    inputDialog.setInputText(records.get(position).getThird());
                }

                inputDialog.setPositiveButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                });

                // This handler stores the name. It writes the name into the tapped record, using
                // the position captured for this click, then rewrites the whole history and
                // refreshes the list.
                inputDialog.setNegativeButton("确认", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String name = inputDialog.getInputText();

                        records.get(position).setThird(name);

                        RulerUtils.saveHistory(DRulerActivity.this, records);

                        recordAdapter.notifyDataSetChanged();
                    }
                });

                inputDialog.show();
            }
        });
//        显示窗口
        if (historyPopup != null && !historyPopup.isShowing()) {
//设置窗口背景透明
            RulerUtils.setWindowAlpha(DRulerActivity.this, 0.5f);

            // Shown at the top-left corner of the root layout.
            historyPopup.showAtLocation((View) findViewById(R.id.drulern_layout), Gravity.NO_GRAVITY, 0, 0);
        }
    }

    private PopupWindow rangePopup;

    public void showRangePopup() {
//        创建popwindow的布局view
        View popView = View.inflate(this, R.layout.window_ruler_range, null);

        rangePopup = new PopupWindow(popView, ActionMenuView.LayoutParams.WRAP_CONTENT, ActionMenuView.LayoutParams.MATCH_PARENT, true);

        rangePopup.setTouchable(true);

        rangePopup.setOutsideTouchable(true);

        rangePopup.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));

        rangePopup.setWidth((int) RulerUtils.dpToPx(this, 200));

//设置窗口显示的动画效果
        rangePopup.setAnimationStyle(R.style.pop_add);

//监听窗口消失，如果这个窗口消失了，将背景设为正常
        rangePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                RulerUtils.setWindowAlpha(DRulerActivity.this, 1f);
            }
        });
        final EditText minInput = popView.findViewById(R.id.min_input);
        final EditText maxInput = popView.findViewById(R.id.max_input);
        TextView confirmButton = popView.findViewById(R.id.confirm_button);
        TextView errorText = popView.findViewById(R.id.error_text);

        DecimalFormat decimalFormat = new DecimalFormat("######0.00");
        minInput.setText("0.00");
        // The maximum field defaults to 0.05 below the ruler's limit, with two decimals; a limit
        // of 15 would show 14.95.
        maxInput.setText(decimalFormat.format(rulerView.getMaxCM() - 0.05f));

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                double min;
                double max;
                try {
                    min = Double.parseDouble(minInput.getText().toString());
                    max = Double.parseDouble(maxInput.getText().toString());
                } catch (NumberFormatException e) {
                    errorText.setText("请输入正确数值");
                    return;
                }

                // Checks run in order: numbers first, then negatives, then values above maxCM, then
                // the gap. The first failing check sets the error text.
                if (min < 0 || max < 0) {
                    errorText.setText("值不可为负数");
                } else if (min > rulerView.getMaxCM() || max > rulerView.getMaxCM()) {
                    errorText.setText("值不可大于最大值");
                } else if (min > max - rulerView.getMiss() || max < min + rulerView.getMiss()) {
                    DecimalFormat decimalFormat = new DecimalFormat("######0.00");

                    errorText.setText("两游标间距需大于" + decimalFormat.format(rulerView.getMiss()) + "cm");
                } else {
                    // The popup closes first, then the cursors move to the checked values in
                    // centimetres.
                    rangePopup.dismiss();

                    rulerView.moveCursors(min, max);
                }
            }
        });

//        显示窗口
        if (rangePopup != null && !rangePopup.isShowing()) {

            RulerUtils.setWindowAlpha(DRulerActivity.this, 0.5f);

            rangePopup.showAtLocation((View) findViewById(R.id.drulern_layout), Gravity.NO_GRAVITY, 0, 0);
        }
    }
}
