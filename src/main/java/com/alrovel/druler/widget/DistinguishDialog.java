/*
 * Shows a recognition result as a list. The constructor parses a JSON string whose "result" array
 * holds objects with "name" and "score", fills items and builds the adapter, and onCreate binds
 * that adapter to the list. Tapping a row starts H5Activity with that row's name as the title and
 * as part of the page URL. The two cards report the user's choice to DistinguishListener. When
 * success is false, the dialog_cancel_card shows a toast instead of calling the listener.
 */
package com.alrovel.druler.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import com.alrovel.druler.R;
import com.alrovel.druler.adapter.DistinguishAdapter;
import com.alrovel.druler.bean.DistinguishBean;
import com.alrovel.druler.ui.H5Activity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DistinguishDialog extends Dialog {
    private CardView cancelCard, confirmCard;
    private ListView resultList;
    private DistinguishListener listener;
    private DistinguishAdapter adapter;
    /**
     * Shared by the adapter and the row click handler, which indexes it by the clicked position.
     */
    private List<DistinguishBean> items = new ArrayList<>();

    /**
     * Becomes false when the result cannot be parsed, the result array is empty or any name
     * contains one of the two marker strings checked below.
     */
    private boolean success = true;
    public DistinguishDialog(Context context, String result, DistinguishListener listener) {
        super(context);

        this.listener = listener;

        // A JSONException, such as a missing "result" key or a bad entry, stops parsing and marks
        // the result failed; the items parsed before it stay listed.
        try {
            JSONObject jsonObject = new JSONObject(result);
            JSONArray resultArray = jsonObject.getJSONArray("result");

            // An empty "result" array lists nothing and marks the result failed.
            if(resultArray !=null && resultArray.length() > 0){
                for(int i = 0; i < resultArray.length(); i++){
                    DistinguishBean bean = new DistinguishBean();
                    bean.setName(resultArray.getJSONObject(i).getString("name"));
                    bean.setScore(resultArray.getJSONObject(i).getString("score"));

                    items.add(bean);

                    // A marked name still stays in items, and the loop goes on, so later entries
                    // are parsed and listed too.
                    if(resultArray.getJSONObject(i).getString("name").contains("非动物") || resultArray.getJSONObject(i).getString("name").contains("非植物")){
                        success = false;
                    }
                }
            }else{
                success = false;
            }

        } catch (JSONException e) {
            e.printStackTrace();
            success = false;
        }

        // The adapter is built even on failure, so the list still shows the entries parsed before
        // it.
        adapter = new DistinguishAdapter(context, items, R.layout.item_distinguish);
    }

    public void setDialogWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);

        int width = dm.widthPixels;
        Window window = this.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Example: a screen 1080 px wide gives a dialog 1026 px wide. The height is left as the
        // window sets it.
        params.width = (int) (width * 0.95f); // 将宽度设置为屏幕宽度的95%

        window.setAttributes(params);
    }

    @SuppressLint("WrongViewCast")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_distinguish);
        // With a transparent window background, only the layout draws. setCancelable(false) stops
        // back presses and outside taps from closing the dialog, so only the cards close it.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCancelable(false);

        confirmCard = findViewById(R.id.dialog_confirm_card);
        cancelCard = findViewById(R.id.dialog_cancel_card);

        resultList = findViewById(R.id.result_list);
        resultList.setAdapter(adapter);

        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent intent = new Intent();
                intent.setClass(getContext(),  H5Activity.class);
                // position is used directly as an index into items, the same list handed to the
                // adapter.
                intent.putExtra("title", items.get(position).getName());
                intent.putExtra("url", "https://baike.baidu.com/item/" + items.get(position).getName());
                // These extras are put as String values, so they arrive as strings, not as
                // booleans or ints.
                intent.putExtra("isNeedWindows", "2");
                intent.putExtra("isGame", "2");
                intent.putExtra("isNeedSavePic", "false");
                intent.putExtra("isNeedShowAd", "false");

                getContext().startActivity(intent);
            }
        });

        confirmCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog_confirm_card reports onCancel. With a null listener the tap does
                // nothing, and because the dialog is not cancelable it stays open.
                if (listener != null) {
                    listener.onCancel();
                    dismiss();
                }
            }
        });

        cancelCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On failure the toast shows and the dialog closes without calling the listener,
                // even when one is set.
                if(!success){
                    Toast.makeText(getContext(), "您本次识别失败，请重试", Toast.LENGTH_SHORT).show();
                    dismiss();
                    return;
                }
                if (listener != null) {
                    listener.onConfirm();
                    dismiss();
                }
            }
        });
    }

    public interface DistinguishListener {
        void onConfirm();

        void onCancel();
    }
}
