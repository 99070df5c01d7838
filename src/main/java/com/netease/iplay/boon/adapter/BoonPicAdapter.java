/*
 * Shows a list of image URLs in a RecyclerView, loading each one through ImageLoader with a
 * placeholder. setPics supplies the URLs together with an image-set id. Tapping an item opens the
 * big-picture activity at that index, but only once a set id other than -1 is known.
 */
package com.netease.iplay.boon.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.netease.iplay.NewsDetialBigPicActivity_;
import com.netease.iplay.R;
import com.netease.iplay.util.image.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 积分福利图片列表适配器，点击打开大图
 */
public class BoonPicAdapter extends RecyclerView.Adapter<BoonPicAdapter.PicViewHolder> {
    private Context context;
    /**
     * -1 means no set id; clicks do nothing until setPics stores another value.
     */
    private int setId = -1;
    private String imgAlt;
    private List<String> pics = new ArrayList<>();

    public BoonPicAdapter(Context context){
        this.context = context;
    }

    public void setImgAlt(String imgAlt) {
        this.imgAlt = imgAlt;
    }

    /**
     * The set id is updated even when pics is null, but the list swap and refresh happen only for
     * a non-null list. The caller's list is held by reference, and later changes to it are drawn
     * only after some refresh.
     */
    public void setPics(List<String> pics, int setId){
        this.setId = setId;
        if(pics != null){
            this.pics = pics;
            notifyDataSetChanged();
        }
    }

    @Override
    public PicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createPicHolder(parent,viewType);
    }

    public PicViewHolder createPicHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.boon_pic_item, parent, false);
        PicViewHolder holder = new PicViewHolder(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(PicViewHolder holder, int position) {
        bindPicHolder(holder,position);
    }

    /**
     * The listener captures the bind-time position, sent as "index" so the viewer opens at the
     * tapped picture.
     */
    public void bindPicHolder(final PicViewHolder holder, final int position) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(setId != -1){
                    Intent intent = new Intent(context, NewsDetialBigPicActivity_.class);
                    // The id is sent as text prefixed with "|", e.g. set id 42 becomes "|42".
                    intent.putExtra("setid", "|" + setId);
                    intent.putExtra("img_alt", imgAlt);
                    intent.putExtra("imageSetFromBoon", true);
                    intent.putExtra("index", position);
                    context.startActivity(intent);
                }
            }
        });

        ImageLoader.getInstance().display(pics.get(position), holder.image, R.drawable.jx_load_image);
    }

    @Override
    public int getItemCount() {
        return pics.size();
    }

    static class PicViewHolder extends RecyclerView.ViewHolder {
        ImageView image;

        public PicViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.img);
        }
    }
}
