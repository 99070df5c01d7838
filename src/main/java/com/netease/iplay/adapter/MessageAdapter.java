/*
 * RecyclerView adapter for MessageEntity rows, built on DragSortAdapter. The base's
 * createItemViewHolder and bindData hooks forward to the message-specific methods, which inflate
 * item_messege and fill the icon, text and time from getItem. The move, remove and drag callbacks
 * have empty bodies, so this class adds no handling of its own for them.
 */
package com.netease.iplay.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.iplay.R;
import com.netease.iplay.entity.MessageEntity;
import com.netease.iplay.util.image.ImageLoader;
import com.netease.iplay.widget.recyclerview.DragSortAdapter;

public class MessageAdapter extends DragSortAdapter<MessageEntity, RecyclerView.ViewHolder> {
    /**
     * Field initialisers run after super(context) returns, so the base constructor must already
     * have set the inherited context used here.
     */
    private LayoutInflater inflater = LayoutInflater.from(context);
    private final ImageLoader imageLoader = ImageLoader.getInstance();

    public MessageAdapter(Context context) {
        super(context);
    }

    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return createMessageViewHolder(parent, viewType);
    }

    @Override
    protected void bindData(RecyclerView.ViewHolder holder, int index) {
        // The cast holds because holders only come from createMessageViewHolder, which always
        // builds a MessageViewHolder.
        bindMessageViewHolder((MessageViewHolder) holder, index);
    }


    protected MessageViewHolder createMessageViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent without attaching it, so the RecyclerView's layout params
        // apply and the recycler adds the view itself.
        View convertView = inflater.inflate(R.layout.item_messege, parent, false);
        return new MessageViewHolder(convertView, viewType);
    }

    protected void bindMessageViewHolder(MessageViewHolder holder, int position) {
        final MessageEntity message = getItem(position);
        // The shared loader is fetched again here, and R.drawable.icon is passed as the default
        // image.
        ImageLoader.getInstance().display(message.getIcon_url(), holder.imageView, R.drawable.icon);
        holder.messageText.setText(message.getText());
        holder.timeText.setText(message.getDatetime());
    }

    @Override
    public void onItemMoved(int from, int to) {

    }

    @Override
    public void onItemRemoved(int position) {

    }

    @Override
    public void onDragStart() {

    }

    @Override
    public void onDragEnd() {

    }

    static class MessageViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public TextView messageText, timeText;

        /**
         * The second argument carries the view type passed in by createMessageViewHolder.
         */
        public MessageViewHolder(View holder, int index) {
            super(holder);
            imageView = (ImageView) holder.findViewById(R.id.imgMsg);
            messageText = (TextView) holder.findViewById(R.id.textViewMsg);
            timeText = (TextView) holder.findViewById(R.id.textViewTime);
        }
    }

}
