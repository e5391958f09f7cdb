/*
 * RecyclerView adapter for pictures picked for upload, where an item flagged as add renders as a
 * plus tile. getItemViewType splits items into add (1) and picture (0), and both share one
 * square-image holder. onBindViewHolder either wires the plus tile to the AddClickListener or
 * loads the picture file with Glide at 200 by 200.
 */
package com.alrovel.druler.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.alrovel.druler.R;
import com.alrovel.druler.bean.UploadPicBean;
import com.alrovel.druler.widget.SquareImageView;

import java.io.File;
import java.util.List;

public class UploadPicAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    private Context context;
    private List<UploadPicBean> items;
    private AddClickListener listener;

    public UploadPicAdapter(List<UploadPicBean> items, Context context) {
        this.items = items;
        this.context = context;
    }
    @Override
    public int getItemCount() {
        // The caller's list is read directly, so the caller must call a notify method on this
        // adapter before changes appear.
        return items.size();
    }
    @Override
    public int getItemViewType(int position) {
        // Type 1 marks the add tile and 0 an ordinary picture, though both types inflate the same
        // layout.
        return items.get(position).isAdd()==true?1:0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the root's layout width and height attributes are dropped
        // and the RecyclerView assigns default layout params.
        View view = View.inflate(context, R.layout.item_pic_sm,null);
        return new PicViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The type is recomputed from the list at bind time, so the branch follows the item's
        // current add flag.
        if (getItemViewType(position) == 1) {
            final PicViewHolder picViewHolder = (PicViewHolder)holder;
            picViewHolder.imageView.setBackgroundResource(R.drawable.add_white);
            picViewHolder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(listener!=null){
                        listener.onAddClick();
                    }
                }
            });
        } else {
            // Picture items load from their stored file path through Glide into the shared image
            // view.
            com.bumptech.glide.RequestBuilder<android.graphics.drawable.Drawable> request  = com.bumptech.glide.Glide.with(context).load(new File(items.get(position).getFilePath()));
            // override decodes at 200 by 200 pixels whatever the file's size, which keeps the
            // thumbnails small in memory.
            request.override(200, 200);
            request.into(((PicViewHolder)holder).imageView);
        }
    }
    /**
     * The single holder for both view types, caching the square image view from item_pic_sm.
     */
    public static class PicViewHolder extends RecyclerView.ViewHolder{
        public SquareImageView imageView;
        public PicViewHolder(View itemView) {
            super(itemView);
            imageView  = (SquareImageView)itemView.findViewById(R.id.iv_icon);
        }
    }

    /*
      设置点击加号图片事件回调
    */
    public void setOnAddClickListener(AddClickListener listener){
        // Only one listener is kept, and it is read at click time, so setting it after binding
        // still takes effect.
        this.listener = listener;
    }
    /**
     * Callback for taps on the add tile. It carries no position or item.
     */
    public interface AddClickListener{
        void onAddClick();
    }
}
