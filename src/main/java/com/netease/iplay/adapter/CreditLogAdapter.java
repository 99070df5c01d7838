/*
 * Lists credit log entries, each row showing the entry's description, a shortened timestamp and
 * the signed credit amount, colored by its sign. Both colors are resolved once in the constructor.
 * Rows reuse their views through a holder stored as the view tag.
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
import com.netease.iplay.entity.CreditLogEntity;

public class CreditLogAdapter extends ArrayAdapter<CreditLogEntity> {

	/**
	 * Read once from resources so each bind only applies a stored int.
	 */
	private int minusColor;
	private int plusColor;

	public CreditLogAdapter(Context context) {
		super(context, 0);

        Resources res = context.getResources();
        minusColor = res.getColor(R.color.credit_minus);
        plusColor = res.getColor(R.color.credit_plus);
	}

    private static class CreditLogViewHolder {
        TextView timeText;
        TextView codeText;
        TextView taskNameText;
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

        CreditLogViewHolder holder;

        if (convertView == null) {
            holder = new CreditLogViewHolder();

            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_my_code_list, null);

            holder.timeText = (TextView) convertView.findViewById(R.id.timeText);
            holder.codeText = (TextView) convertView.findViewById(R.id.codeText);
            holder.taskNameText = (TextView) convertView.findViewById(R.id.taskNameText);

            convertView.setTag(holder);
        }else{
          holder = (CreditLogViewHolder) convertView.getTag();
        }

        CreditLogEntity entity = getItem(position);

        holder.taskNameText.setText(entity.getDesc());

        // Relies on ctime having the fixed "yyyy-MM-dd HH:mm:ss" layout: month at 5-7 parsed as an
        // int to drop its leading zero, day at 8-10, hour at 11-13, then the rest minus the last
        // three characters. That yields "M-dd HH:mm", so a month of "03" shows as "3". A shorter
        // string throws StringIndexOutOfBoundsException.
        holder.timeText.setText(Integer.valueOf(entity.getCtime().substring(5,7)) + "-" +
                entity.getCtime().substring(8, 10) + " " +
                entity.getCtime().substring(11, 13) +
                entity.getCtime().substring(13, entity.getCtime().length() - 3));

        // Zero goes to the minus branch and shows "0" in the minus color; only positive values get
        // an explicit "+".
        if (entity.getCredit() > 0) {
            holder.codeText.setTextColor(plusColor);
            holder.codeText.setText("+" + entity.getCredit());
        } else {
            holder.codeText.setTextColor(minusColor);
            holder.codeText.setText("" + entity.getCredit());
        }

		return convertView;
	}

}
