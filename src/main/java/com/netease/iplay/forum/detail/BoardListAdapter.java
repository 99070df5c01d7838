/*
 * Feeds a list of ForumEntity boards to a list view, one row per board showing its name and a
 * radio button. getView reuses recycled rows through a holder stored in the row's tag and passes
 * binding to bindBoardView, which checks each row whose fid matches the fid last given to
 * setSelectedFid.
 */
package com.netease.iplay.forum.detail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.netease.iplay.R;
import com.netease.iplay.entity.bbs.ForumEntity;
import com.netease.iplay.forum.DataListAdapter;

public class BoardListAdapter extends DataListAdapter<ForumEntity> {
    /**
     * Fid of the chosen board; it stays null until set, and then no row is checked.
     */
    private String selectedFid;

    public BoardListAdapter(Context context) {
        super(context);
    }

    public void setSelectedFid(String fid) {
        this.selectedFid=fid;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BoardViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.board_item, parent, false);
            holder=new BoardViewHolder();
            holder.icon=(ImageView)convertView.findViewById(R.id.boardIcon);
            holder.boardName=(TextView)convertView.findViewById(R.id.boardName);
            holder.checkBox=(RadioButton)convertView.findViewById(R.id.checkBtn);
            // The holder rides on the row, so a recycled row skips the findViewById lookups.
            convertView.setTag(holder);
        } else {
            holder=(BoardViewHolder)convertView.getTag();
        }
        bindBoardView(holder,position);
        return convertView;
    }
    private static class BoardViewHolder {
        ImageView icon;
        TextView boardName;
        RadioButton checkBox;
    }
    public void bindBoardView(BoardViewHolder holder,int position){
        holder.boardName.setText(getItem(position).getName());
        // Both branches are needed because a recycled row keeps the checked state of the board it
        // showed before; equals against a null selectedFid is false, so then nothing is checked.
        if(getItem(position).getFid().equals(selectedFid)){
            holder.checkBox.setChecked(true);
        }else{
            holder.checkBox.setChecked(false);
        }
    }

}
