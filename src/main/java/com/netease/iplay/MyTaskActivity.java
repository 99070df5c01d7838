/*
 * Shows the user's credit total, today's credit and which daily tasks are done, fetching a task
 * record when none was supplied. afterViews either renders the held taskEntity or calls loadTasks,
 * which runs the credit_task request, stores the parsed entity and calls updateUI. updateUI writes
 * the two credit labels and passes the done task ids to highlightDoneTasks. taskEntity is the
 * state all three share, and every view field must be bound before afterViews runs.
 */
package com.netease.iplay;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.iplay.api.ApiResult;
import com.netease.iplay.base.BaseActivity;
import com.netease.iplay.constants.Requests;
import com.netease.iplay.constants.Tasks;
import com.netease.iplay.entity.TaskEntity;
import com.netease.iplay.leaf.lib.util.JsonUtil;
import com.netease.iplay.widget.loadingview.LoadingView;

import java.util.List;

import org.json.JSONObject;

public class MyTaskActivity extends BaseActivity {

	protected TextView creditText;
	protected TextView creditTodayText;
	protected ImageView startAppIcon;
	protected ImageView shareCardIcon;
	protected ImageView readNewsIcon;
	protected ImageView thirdShareIcon;
	protected ImageView replyNewsIcon;
	protected ImageView thirdReplyIcon;

	protected TextView startAppBg;
	protected TextView shareCardBg;
	protected TextView readNewsBg;
	protected TextView firstShareBg;
	protected TextView secondShareBg;
	protected TextView thirdShareBg;
	protected TextView replyNewsBg;
	protected TextView firstReplyBg;
	protected TextView secondReplyBg;
	protected TextView thirdReplyBg;

	protected TextView titleText;

	/**
	 * Null until supplied or loaded; once set, afterViews renders it without a network call.
	 */
	protected TaskEntity taskEntity;

	/**
	 * Retry, like reload, goes back through loadTasks, so an override of loadTasks also applies to
	 * retries.
	 */
	void afterViews() {
		loadingView.setOnRetryListener(new LoadingView.RetryListener() {
			@Override
			public void onRetry() {
				loadTasks();
			}
		});
		titleText.setText(getTitle());
		if (taskEntity != null) {
			updateUI();
		} else {
			loadTasks();
		}
	}
	
	protected void reload(){
		loadTasks();
	}

	/**
	 * Runs the request inline and branches on the result code: 0 parses info as a JSON object into
	 * taskEntity and renders it, 1001 shows the error view, and any other code changes nothing,
	 * leaving the loading view as it was.
	 */
	protected void loadTasks() {
		ApiResult d = Requests.credit_task.executeGet();
		switch (d.code) {
		case 0:
			taskEntity=JsonUtil.toBean((JSONObject)d.info, TaskEntity.class);
			updateUI();
			break;
		case 1001:
			showLoadFailed();
			break;
		default:
			break;
		}
	}

	protected void showLoadFailed() {
		loadingView.showError();
	}

	/**
	 * A null entity shows a total of 0, and an empty or null today value from the entity is shown
	 * as "0".
	 */
	protected void updateUI() {
		loadingView.hideLoading();
		int totalScore=0;
		String todayScore=null;
		if(taskEntity!=null){
			totalScore=taskEntity.getCredit();
			todayScore=taskEntity.getCredit_today();
			if(TextUtils.isEmpty(todayScore)){
				todayScore="0";
			}
			List<Integer> doneTasks=taskEntity.getDone_task_ids();
			if(doneTasks!=null){
				highlightDoneTasks(doneTasks);
			}
		}
		creditText.setText(totalScore + "");
		creditTodayText.setText(todayScore);
	}
	
	protected LoadingView loadingView;
	protected void closeActivity(){
		finish();
	}
	
	protected void openCodeList(){
		startActivity(new Intent(getBaseContext(), MyCodeListActivity_.class));
	}

	
	/**
	 * Each id is mapped to a task constant, and ids with no constant are skipped. A done task gets
	 * the success icon where it has one, plus the completed background. The first and second share
	 * and reply steps only change background, since they have no icon field.
	 */
	private void highlightDoneTasks(List<Integer> doneTasks) {
		for(Integer taskVal: doneTasks){
			Tasks task=Tasks.valueOf(taskVal.intValue());
			if(task!=null){
				switch(task){
				case start_app:startAppIcon.setImageResource(R.drawable.succed_pgmy);startAppBg.setBackgroundResource(R.drawable.rec1__pgmy);break;
				case share_for_card:shareCardIcon.setImageResource(R.drawable.succed_pgmy);shareCardBg.setBackgroundResource(R.drawable.rec1__pgmy);break;
				case read_three_news:readNewsIcon.setImageResource(R.drawable.succed_pgmy);readNewsBg.setBackgroundResource(R.drawable.rec1__pgmy);break;
				case reply_news:replyNewsIcon.setImageResource(R.drawable.succed_pgmy);replyNewsBg.setBackgroundResource(R.drawable.rec1__pgmy);break;
				case first_click_share:firstShareBg.setBackgroundResource(R.drawable.rec1__pgmy);break;
				case second_click_share:secondShareBg.setBackgroundResource(R.drawable.rec1__pgmy);break;
				case third_click_share:thirdShareIcon.setImageResource(R.drawable.succed_pgmy);thirdShareBg.setBackgroundResource(R.drawable.rec1__pgmy);break;
				case first_reply_bbs:firstReplyBg.setBackgroundResource(R.drawable.rec1__pgmy);break;
				case second_reply_bbs:secondReplyBg.setBackgroundResource(R.drawable.rec1__pgmy);break;
				case third_reply_bbs:thirdReplyIcon.setImageResource(R.drawable.succed_pgmy);thirdReplyBg.setBackgroundResource(R.drawable.rec1__pgmy);break;
				default:break;
				}
			}
		}
	}
}
