/*
 * Bottom dialog listing a forum's sub-forums under a search header. The host fills the list with
 * setForums. A tap on the header opens search for the current fid, and a tap on a forum reports
 * its fid to the host through ForumSelectListener and marks it selected. A refresh button posts an
 * EventBus string that the activity and the list fragment handle.
 */
package com.netease.iplay.forum.detail;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.netease.iplay.R;
import com.netease.iplay.SearchBbsActivity_;
import com.netease.iplay.entity.bbs.ForumEntity;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

public class ForumDetailRightFragment extends DialogFragment implements AdapterView.OnItemClickListener{

    private String forumFid;
    private BoardListAdapter adapter;
    /**
     * Handed to the adapter once; setForums replaces its contents in place and notifies the
     * adapter.
     */
    private List<ForumEntity> forums = new ArrayList<>();
    private ForumSelectListener listener;

    public static ForumDetailRightFragment newInstance(String fid) {
        ForumDetailRightFragment fragment = new ForumDetailRightFragment();
        Bundle bundle = new Bundle();
        bundle.putString("forum_fid", fid);
        fragment.setArguments(bundle);
        return  fragment;
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("FID",forumFid);
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Saved state wins over the argument, and the argument is read only while forumFid is
        // still empty, so a fid chosen during an earlier showing is kept.
        if(savedInstanceState != null) {
            forumFid = savedInstanceState.getString("FID");
        } else {
            if(TextUtils.isEmpty(forumFid)) {
                forumFid = getArguments().getString("forum_fid");
            }
        }
        View view = inflater.inflate(R.layout.fragment_forum_detail_right, container, false);
        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.item_header_bbs_search, null);
        LinearLayout mainLayout = (LinearLayout) view.findViewById(R.id.rightLinearLayout);
        //拦截主布局的点击事件
        mainLayout.setOnClickListener(null);
        //给board layout选板块
        ListView boardList = (ListView) view.findViewById(R.id.boardList);
        boardList.setOnItemClickListener(this);
        view.findViewById(R.id.refreshForum).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post("EVENT_REFRESH_BBS_LIST");
            }
        });
        // The adapter is created once per instance and reused when the view is rebuilt, so it
        // keeps its selected fid.
        if(adapter == null) {
            adapter = new BoardListAdapter(getActivity());
            adapter.setSelectedFid(forumFid);
            adapter.setItems(forums);
        }
        // The search header takes list position 0, which shifts every forum position by one in
        // onItemClick.
        boardList.addHeaderView(headerView);
        boardList.setAdapter(adapter);
        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        //创建从底部弹出的dialog
        Dialog fragmentDialog = new Dialog(getActivity(), R.style.BottomDialog);
        Window window = fragmentDialog.getWindow();
        window.getDecorView().setPadding(0,0,0,0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.BOTTOM;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        return  fragmentDialog;
    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if(activity instanceof ForumSelectListener) {
            listener = (ForumSelectListener) activity;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Example: with three forums, position 0 opens search and position 2 maps to adapter item
        // 1. A forum with an empty fid is ignored and the dialog stays open. Otherwise the fid is
        // stored and the dialog dismissed, and only when a listener exists is the host told and
        // the highlight moved.
        if(position == 0) {
            //搜索帖子
            Intent intent = new Intent(getActivity(), SearchBbsActivity_.class);
            intent.putExtra("forum_fid", forumFid);
            startActivity(intent);
            dismiss();
        } else {
            //选中板块
            ForumEntity forum = adapter.getItem(position-1);
            if(!TextUtils.isEmpty(forum.getFid())) {
                ForumDetailRightFragment.this.forumFid = forum.getFid();
                if(listener != null) {
                    listener.onForumSelected(ForumDetailRightFragment.this.forumFid);
                    //更新列表中选中的板块
                    adapter.setSelectedFid(ForumDetailRightFragment.this.forumFid);
                    adapter.notifyDataSetChanged();
                }
                dismiss();
            }
        }
    }

    /**
     * Null is ignored so an unloaded list does not wipe earlier entries; the adapter is notified
     * only once the view has created it.
     */
    public void setForums(List<ForumEntity> forums) {
        if(forums != null) {
            this.forums.clear();
            this.forums.addAll(forums);
            if(adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    public interface ForumSelectListener {
        void onForumSelected(String fid);
    }
}
