/*
 * Grid adapter for local images with two modes, browsing and multi-selection. The constructor
 * sizes every cell once to a third of the screen width. bindView loads the file through Picasso
 * and, only in selection mode, dims the image and shows a checkbox. Checkbox clicks flip the
 * item's select flag in the shared list and notify the listener, and setMode switches modes and
 * rebinds the visible cells.
 */
package com.alrovel.druler.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import com.alrovel.druler.R;
import com.alrovel.druler.bean.ImageBean;
import com.alrovel.druler.util.RulerUtils;
import com.alrovel.druler.widget.PicassoImageView;

import java.io.File;
import java.util.List;

public class ImageGridAdapter extends BaseListAdapter<ImageBean> {
    private SelectionListener listener; // 选择事件监听
    private FrameLayout.LayoutParams layoutParams;// 设置图片的宽高

    // 图片选择上下文： 1：浏览模式  2：多选模式
    private int mode = 1;
    public ImageGridAdapter(Context context, List<ImageBean> items, int layoutResId) {
        super(context, items, layoutResId);

        // 动态修改宽高
        float width = RulerUtils.getScreenWidth(context);
        float dock  = RulerUtils.dpToPx(context, 4);

        // Three cells per row after subtracting two gaps. For example, a 1080 px screen and a 12
        // px gap give (1080 - 24) / 3 = 352 px per edge, and the int cast truncates any fraction.
        int imageEdge = (int)((width - dock*2)/3);

        layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.width = imageEdge;
        layoutParams.height = imageEdge;
    }

    @Override
    public void bindView(View view, ViewGroup parent, ImageBean item, final int position) {
        ImageView photoView   = (PicassoImageView) view.findViewById(R.id.image_item);
        final CheckBox checkBox = (CheckBox) view.findViewById(R.id.image_checked);

        // Every cell shares this one LayoutParams instance, so changing it resizes all cells.
        photoView.setLayoutParams(layoutParams);

        // 设置要显示的图片
        if (!TextUtils.isEmpty(item.getImagePath())){
            //加载原图片
            Log.e("test","picasso加载图片" +item.getImagePath());
            Log.e("test","iv"+photoView.getBackground().getCurrent());
            File file = new File(item.getImagePath());
            // Decodes in RGB_565 at 2 bytes per pixel instead of ARGB_8888's 4, and shows
            // image_default while loading. The tag groups all grid requests, so Picasso can pause
            // or cancel them together.
            RequestCreator request= Picasso.with(context).load(file);
            request.placeholder(R.drawable.image_default);
            request.config(Bitmap.Config.RGB_565);
            request.tag("GridView");
            request.into(photoView);
        } else {
            Log.e("test","加载图片默认图片");
            // Without a path, the default drawable is set as the view's background rather than its
            // image.
            photoView.setBackgroundResource(R.drawable.image_default);
        }

        // 设置模式
        if (mode == 2){
            // Selection mode darkens the image with a translucent black tint and shows the
            // checkbox. Browsing mode clears the tint and hides the box while keeping its layout
            // space.
            photoView.setColorFilter(Color.parseColor("#77000000"));
            checkBox.setVisibility(View.VISIBLE);
        }
        else{
            photoView.setColorFilter(null);
            checkBox.setVisibility(View.INVISIBLE);
        }
        // 初始化图片选择状态
        if (item.isSelect()){
            // The checked state is reset from the item on every bind, because a recycled view
            // keeps the previous item's checkbox state.
            checkBox.setChecked(true);
        }
        else{
            checkBox.setChecked(false);
        }
        // 设置图片的选择事件
        if (listener != null  && mode == 2){
            // Fires once for every cell bound in selection mode, so scrolling or a redraw calls
            // the listener repeatedly even when no selection changed.
            listener.onSelectionChanged();
        }
        // 设置图片点击选择事件
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mode is read at click time, not bind time, so a later setMode is respected;
                // outside selection mode a click changes nothing.
                if (mode == 2){
                    // Flips the flag in the shared list at the position captured during this bind,
                    // then syncs the checkbox to the stored value.
                    items.get(position).setSelect(!items.get(position).isSelect());
                    checkBox.setChecked(items.get(position).isSelect());

                    if (listener != null)
                        listener.onSelectionChanged();
                }
            }
        });
    }


    /**
     * Callback for possible selection changes. It carries no arguments, so listeners must read the
     * items themselves to learn the current selection.
     */
    public interface SelectionListener{
        void onSelectionChanged();
    }

    /**
     * Mode 2 means multi-selection, and any other value behaves as browsing. notifyDataSetChanged
     * rebinds the visible cells so the tint and checkboxes update at once.
     */
    public void setMode(int mode){
        this.mode = mode;
        this.notifyDataSetChanged();
    }

    /**
     * Only one listener is kept: a new one replaces the old, and null turns notifications off.
     */
    public void setOnSelectChangedListener(SelectionListener listener){
        this.listener = listener;
    }

}
