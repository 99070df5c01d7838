/*
 * ArrayAdapter for TermEntity rows: each row shows a title built from the term's sequence number,
 * a time status and a gotten status. The time-status codes choose the status text and the title
 * and status colours, with ended rows greyed out, and the gotten-status codes show or hide the
 * info label. The three colours are resolved once in the constructor and reused for every row.
 */
package com.netease.iplay.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.netease.iplay.R;
import com.netease.iplay.entity.TermEntity;
import com.netease.iplay.util.NumberFormatter;

/**
 * 期号列表Adapter
 */

public class TermAdapter extends ArrayAdapter<TermEntity> {

    /**
     * Time-status codes matched against getTime_status() in getView.
     */
    final int statusNotStarted = 500;
    final int statusOngoing = 501;
    final int statusEnded = 502;

    /**
     * Gotten-status codes matched against getGotten_status() in getView.
     */
    final int gottenNone = 510;
    final int gottenReceived = 511;
    final int gottenWon = 512;

    private int grayColor;
    private int redColor;
    private int blackColor;

    public TermAdapter(Context context) {
        super(context, 0);

        // Resolved once here so getView does no resource lookups per row.
        Resources resources = getContext().getResources();
        grayColor = resources.getColor(R.color.term_text_gray);
        redColor = resources.getColor(R.color.term_text_red);
        blackColor = resources.getColor(R.color.term_text_black);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final TermViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_term, null);
            holder = new TermViewHolder();
            holder.titleText = (TextView) convertView.findViewById(R.id.textView1);
            holder.statusText = (TextView) convertView.findViewById(R.id.statusText);
            holder.infoText = (TextView) convertView.findViewById(R.id.statusInfo);
            convertView.setTag(holder);
        } else {
            holder = (TermViewHolder) convertView.getTag();
        }
        TermEntity item = getItem(position);
        // A code outside these three cases leaves the recycled row's previous text and colours in
        // place.
        switch (item.getTime_status()) {
            // Ended: title and status are both grey.
            case statusEnded:
                holder.titleText.setTextColor(grayColor);
                holder.statusText.setText("已结束");
                holder.statusText.setTextColor(grayColor);
                break;
            case statusNotStarted:
                // Not started: the status shows the begin time instead of a fixed label.
                holder.statusText.setText(item.getBegin_time());
                holder.statusText.setTextColor(blackColor);
                holder.titleText.setTextColor(blackColor);
                break;
            // Ongoing: the status is red while the title stays black.
            case statusOngoing:
                holder.statusText.setText("进行中");
                holder.titleText.setTextColor(blackColor);
                holder.statusText.setTextColor(redColor);
                break;
        }
        // As above, an unknown gotten code keeps the previous visibility and text.
        switch (item.getGotten_status()) {
            case gottenNone:
                // Hidden with GONE, so the label takes no space in the row.
                holder.infoText.setVisibility(View.GONE);
                break;
            case gottenReceived:
                holder.infoText.setText("已领");
                holder.infoText.setVisibility(View.VISIBLE);
                break;
            case gottenWon:
                holder.infoText.setText("已中");
                holder.infoText.setVisibility(View.VISIBLE);
                break;
        }
        // The sequence number, formatted by NumberFormatter, is wrapped in fixed prefix and suffix
        // text.
        StringBuilder titleBuilder = new StringBuilder().append("第").append(NumberFormatter.format(item.getSeq())).append("期");
        holder.titleText.setText(titleBuilder);

        return convertView;
    }

    /**
     * Holds a row's three text views; it is stored as the row's tag so recycled rows skip the
     * lookups.
     */
    public static class TermViewHolder {
        TextView titleText, statusText, infoText;
    }
}
