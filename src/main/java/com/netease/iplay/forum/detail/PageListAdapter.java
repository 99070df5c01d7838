/*
 * Lists PageItem entries as radio-button rows that show each page number, with one row marked as
 * selected. setSelectedPage stores the choice and refreshes the list, and getView checks the
 * matching row while binding it.
 */
package com.netease.iplay.forum.detail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.netease.iplay.R;
import com.netease.iplay.forum.DataListAdapter;

public class PageListAdapter extends DataListAdapter<PageItem>{
    /**
     * -1 matches no position, so no row is checked until a page is selected.
     */
    private int selectedPage=-1;

    public PageListAdapter(Context context) {
        super(context);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }
    public void setSelectedPage(int page){
        selectedPage=page;
        notifyDataSetChanged();
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PageViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.post_page_item, parent, false);
            holder=new PageViewHolder();
            holder.pageRadio=(RadioButton)convertView.findViewById(R.id.pageNum);
            convertView.setTag(holder);
        } else {
            holder=(PageViewHolder)convertView.getTag();
        }
        holder.pageRadio.setText(getItem(position).page+"");
        // Compared with the row position, not PageItem.page: setSelectedPage(0) checks the first
        // row, whatever number it shows.
        if(position==selectedPage){
            holder.pageRadio.setChecked(true);
        }else{
            holder.pageRadio.setChecked(false);
        }
        return convertView;
    }
    private class PageViewHolder{
        RadioButton pageRadio;
    }

}
