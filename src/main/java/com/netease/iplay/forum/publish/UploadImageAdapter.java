/*
 * Backs a RecyclerView grid of upload thumbnails where the last list element is always an "add"
 * slot. bindItem treats the final position as that slot and sends its clicks to onAddClick. Every
 * other position shows the bitmap, upload progress and a delete button that is only active for
 * some statuses. Mutators change the list and call notifyDataSetChanged, and they recycle bitmaps
 * as items leave, except the shared placeholder in removeItem. Callers pass in the list, including
 * the trailing add item, and must keep that item last.
 */
package com.netease.iplay.forum.publish;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.netease.iplay.R;

import java.util.ArrayList;
import java.util.List;

public class UploadImageAdapter extends RecyclerView.Adapter {
    private OnImageActionListener listener;
    private Context context;
    /**
     * Invariant: the final element is the add slot, and photos come before it.
     */
    private List<UploadImageItem> items = new ArrayList<UploadImageItem>();
    private Bitmap placeholderBitmap;

    public static interface OnImageActionListener {
        void onItemClick(UploadImageAdapter adapter, int position, View view);

        void onItemDelete(UploadImageItem item);

        void onAddClick(UploadImageAdapter adapter, int position, View view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ImageViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public void setListener(OnImageActionListener listener) {
        this.listener = listener;
    }

    /**
     * This stores the caller's list by reference, so changes made here and by the caller are
     * shared.
     */
    public UploadImageAdapter(Context context, List<UploadImageItem> lists) {
        this.context = context;
        items = lists;
    }

    public void setPlaceholderBitmap(Bitmap bitmap) {
        placeholderBitmap = bitmap;
    }

    /**
     * No notify is sent here, so the caller must refresh the view after replacing the list.
     */
    public void setItems(List<UploadImageItem> items) {
        this.items = items;
    }

    /**
     * Inserting at index 0 adds new photos at the front, which keeps the add slot last.
     */
    public void addItem(UploadImageItem item) {
        if (items != null && item != null) {
            items.add(0, item);
            notifyDataSetChanged();
        }
    }

    /**
     * Lookup uses UploadImageItem.equals. The bitmap is recycled unless it is the shared
     * placeholder, which later binds still use.
     */
    public void removeItem(UploadImageItem item) {
        if (items != null && item != null) {
            if (item.bitmap != placeholderBitmap) {
                Log.e("hehe", "recycled bitmap");
                item.bitmap.recycle();
            }
            items.remove(item);
            notifyDataSetChanged();
        }
    }

    /**
     * indexOf matches by attachTag and the same bitmap instance. The fields are then copied into
     * the stored instance rather than replacing it, so the list keeps the original object.
     */
    public void updateItem(UploadImageItem item) {
        int index = items.indexOf(item);
        UploadImageItem from = items.get(index);
        from.attachTag = item.attachTag;
        from.progress = item.progress;
        from.bitmap = item.bitmap;
        from.status = item.status;
        notifyDataSetChanged();
    }

    /**
     * Each item's bitmap is recycled before the list is cleared.
     */
    public void clearItems() {
        for (int i = 0; i < items.size(); i++) {
            items.get(i).bitmap.recycle();
        }
        items.clear();
        notifyDataSetChanged();
    }

    /**
     * The loop stops before the last element to skip the add slot, and placeholder bitmaps are not
     * counted. For example, [photo, placeholder, add] gives 1.
     */
    public int getPhotoCount() {
        int realCount = 0;
        for (int i = 0; i < items.size() - 1; i++) {
            if (items.get(i).bitmap != placeholderBitmap) {
                realCount++;
            }
        }
        return realCount;
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    static class ImageViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        View deleteButton;
        UploadImageProgress progress;

        public ImageViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.uploadImg);
            deleteButton = itemView.findViewById(R.id.delBtn);
            progress = (UploadImageProgress) itemView.findViewById(R.id.uploadProgress);
        }
    }

    public ImageViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View itemView = View.inflate(parent.getContext(), R.layout.upload_img_item, null);
        return new ImageViewHolder(itemView);
    }

    public void bindItem(final ImageViewHolder holder, final int position) {
        // The final position is the add slot, so it gets no delete or progress views and is
        // centred rather than cropped.
        if (position == items.size() - 1) {//Last Item
            holder.deleteButton.setVisibility(View.GONE);
            holder.progress.setVisibility(View.GONE);
            final View itemView = holder.itemView;
            holder.itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (listener != null) listener.onAddClick(UploadImageAdapter.this, position, itemView);
                }
            });
            holder.imageView.setScaleType(ImageView.ScaleType.CENTER);
        } else {
            holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            holder.progress.setVisibility(View.VISIBLE);
            holder.deleteButton.setVisibility(View.VISIBLE);
            final View itemView = holder.itemView;
            holder.itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    if (listener != null) listener.onItemClick(UploadImageAdapter.this, position, itemView);
                }
            });
            // Delete only works when status is 2 or 3. Otherwise the listener is cleared, because
            // a reused holder would still carry the handler from its last bind.
            if (items.get(position).status == 2
                    || items.get(position).status == 3) {
                holder.deleteButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The position is fixed at bind time. notifyDataSetChanged rebinds every
                        // row, so the remaining rows get updated positions.
                        UploadImageItem item = items.get(position);
                        items.remove(position);
                        if (listener != null) listener.onItemDelete(item);
                        notifyDataSetChanged();
                    }
                });
            } else {
                holder.deleteButton.setOnClickListener(null);
            }
            holder.progress.setProgress(items.get(position).progress);
        }
        holder.imageView.setImageBitmap(items.get(position).bitmap);
    }
}
