/*
 * Shows a paged list of forum messages in a CompositeRecyclerView, with the list kind chosen by
 * the integer MSG_TYPE extra (default 0). onCreate stores that value in messageType, picks the
 * title and empty-state text from it, attaches the loader and a NoteAdapter, and then calls
 * refresh to start loading. The loadListener reads messageType on every page request to choose
 * between the note list (0) and the comment list (1). The item click handler reads it too, so only
 * type 0 rows open a thread.
 */
package com.netease.iplay;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.netease.iplay.adapter.NoteAdapter;
import com.netease.iplay.base.BaseActivity;
import com.netease.iplay.entity.bbs.BbsResponseEntity;
import com.netease.iplay.entity.bbs.ForumThreadEntity;
import com.netease.iplay.entity.bbs.NoteEntity;
import com.netease.iplay.exception.IplayException;
import com.netease.iplay.forum.detail.ForumThreadDetailActivity;
import com.netease.iplay.news.main.NewsItemDecoration;
import com.netease.iplay.retrofit.API;
import com.netease.iplay.retrofit.ApiClient;
import com.netease.iplay.widget.recyclerview.CompositeRecyclerView;
import com.netease.iplay.widget.recyclerview.HeaderFooterAdapter;

import java.util.ArrayList;
import java.util.List;

public class BbsMessageActivity extends BaseActivity {

    private CompositeRecyclerView recyclerView;
    private NoteAdapter adapter;
    private TextView titleView;
    private TextView noContentView;
    private View closeButton;
    /**
     * 0 and 1 select the two remote lists. Any other value gets the third title, and every load
     * returns an empty list.
     */
    private int messageType;

    private CompositeRecyclerView.LoadListener<NoteEntity> loadListener = new CompositeRecyclerView.DefaultLoadListener<NoteEntity>() {
        // The page sent to the API is nextPage plus one, so page 0 asks the server for page 1 and
        // page 2 asks for page 3. The result is one NoteEntity per array element, or an empty list
        // when messageType is neither 0 nor 1.
        @Override
        public List<NoteEntity> loadRemote(int nextPage, int pageSize, int currentItemCount) throws IplayException {
            List<NoteEntity> listData = null;
            listData = new ArrayList<NoteEntity>();

            if (messageType == 0 ) {
                BbsResponseEntity notes = API.executeBbsCall(ApiClient.getApiService().getMyNoteList(nextPage + 1));
                if (notes != null) {
                    // Each array element is turned back into a JSON string and parsed on its own
                    // by json2NoteEntity. An answer without a list adds nothing.
                    if (notes.getVariables().getList() != null) {
                        for (JsonElement jsonElement : notes.getVariables().getList().getAsJsonArray()) {
                            listData.add(NoteEntity.json2NoteEntity(jsonElement.toString()));
                        }
                    }
                }else{
                    // A null response yields null, while an answer without a list yields an empty
                    // list.
                    listData=null;
                }
            }else if(messageType == 1){
                // Same parsing as the note branch, but against the comment list call.
                BbsResponseEntity notes = API.executeBbsCall(ApiClient.getApiService().getMyCommentList(nextPage + 1));
                if (notes != null) {
                    if (notes.getVariables().getList() != null) {
                        for (JsonElement jsonElement : notes.getVariables().getList().getAsJsonArray()) {
                            listData.add(NoteEntity.json2NoteEntity(jsonElement.toString()));
                        }
                    }
                }else {
                    listData=null;
                }
            }
            return listData;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bbs_message);
        // An intent without MSG_TYPE is treated as type 0.
        messageType=this.getIntent().getIntExtra("MSG_TYPE",0);
        titleView = (TextView) findViewById(R.id.titleText);
        noContentView = (TextView) findViewById(R.id.nocontent_txt);
        if(messageType==0){
            titleView.setText(R.string.bbs_replay_msg);
            noContentView.setText(R.string.thread_no_content);
        }else if(messageType==1){
            titleView.setText(R.string.bbs_comment_msg);
            noContentView.setText(R.string.comment_no_content);
        }else{
            titleView.setText(R.string.bbs_sys_msg);
            noContentView.setText(R.string.bbs_sys_no_content);
        }
        closeButton=findViewById(R.id.closeBtn);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        //启动下拉刷新
        recyclerView = (CompositeRecyclerView) findViewById(R.id.bbsMsgRecyclerView);
        recyclerView.setLoadListener(loadListener);
        recyclerView.setGrayHeader();
        recyclerView.addItemDecoration(new NewsItemDecoration(this));
        adapter = new NoteAdapter(this);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new HeaderFooterAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View itemView) {
                // Only type 0 rows navigate. The row, its notevar and a non-empty tid are all
                // required, and any other tap is ignored.
                if(messageType==0 && adapter.getData().get(position)!=null &&
                    adapter.getData().get(position).getNotevar()!=null && !TextUtils.isEmpty(adapter.getData().get(position).getNotevar().getTid())){
                        ForumThreadEntity forumThreadEntity = new ForumThreadEntity();
                        forumThreadEntity.setTid(adapter.getData().get(position).getNotevar().getTid());
                        // The thread entity carries only the tid and the row's uid as author. The
                        // detail screen also receives src=true and the row's pid as thread_pid.
                        forumThreadEntity.setAuthorid(adapter.getData().get(position).getUid());
                        Intent intent = new Intent(BbsMessageActivity.this, ForumThreadDetailActivity.class);
                        intent.putExtra("thread", forumThreadEntity);
                        intent.putExtra("src",true);
                        intent.putExtra("thread_pid",adapter.getData().get(position).getNotevar().getPid());
                        startActivity(intent);
                }

            }
        });

        // Runs only after the load listener and adapter are attached, so the first page has
        // somewhere to go.
        recyclerView.refresh();
    }

}
