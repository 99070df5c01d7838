package com.netease.iplay;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.iplay.base.BaseActivity;
import com.netease.iplay.common.AppSettings;
import com.netease.iplay.entity.MsgItemEntity;
import com.netease.iplay.entity.bbs.BbsResponseEntity;
import com.netease.iplay.entity.bbs.MsgPromptEntity;
import com.netease.iplay.exception.IplayException;
import com.netease.iplay.retrofit.API;
import com.netease.iplay.retrofit.ApiCallback;
import com.netease.iplay.retrofit.ApiClient;
import com.netease.iplay.util.StringUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public class MessageNewActivity extends BaseActivity {

	// 标题
	private TextView titleView;
	// 关闭
	private View closeButton;
	// 论坛回复布局
	private LinearLayout bbsReplyLayout;
	// 论坛评论布局
	private LinearLayout bbsCommentLayout;
	// 论坛系统布局
	private LinearLayout bbsSystemLayout;
	// 福利布局
	private LinearLayout boonLayout;
	// 系统布局
	private LinearLayout systemLayout;
	// 用户布局
	private LinearLayout userLayout;

	// 论坛回复新消息标志
	private ImageView bbsReplyDrop;
	// 论坛评论新消息标志
	private ImageView bbsCommentDrop;
	// 论坛系统新消息标志
	private ImageView bbsSystemDrop;
	// 福利新消息标志
	private ImageView boonDrop;
	// 系统新消息标志
	private ImageView systemDrop;
	// 用户新消息标志
	private ImageView userDrop;

	// 论坛回复新消息内容
	private TextView bbsReplyContent;
	// 论坛评论新消息内容
	private TextView bbsCommentContent;
	// 论坛系统新消息内容
	private TextView bbsSystemContent;
	// 福利新消息内容
	private TextView boonContent;
	// 系统新消息内容
	private TextView systemContent;
	// 用户新消息内容
	private TextView userContent;

	// 论坛回复新消息时间
	private TextView bbsReplyTime;
	// 论坛评论新消息时间
	private TextView bbsCommentTime;
	// 论坛系统新消息时间
	private TextView bbsSystemTime;
	// 福利新消息时间
	private TextView boonTime;
	// 系统新消息时间
	private TextView systemTime;
	// 用户新消息时间
	private TextView userTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_new);

		// 标题
		titleView = (TextView) findViewById(R.id.titleText);
		titleView.setText(R.string.msg);

		// 关闭
		closeButton = findViewById(R.id.closeBtn);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		// 论坛回复布局
		bbsReplyLayout = (LinearLayout) findViewById(R.id.bbs_reply);
		bbsReplyDrop = (ImageView) findViewById(R.id.bbs_reply_drop);
		bbsReplyContent = (TextView) findViewById(R.id.bbs_reply_content);
		bbsReplyTime = (TextView) findViewById(R.id.bbs_reply_time);

		bbsReplyLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MessageNewActivity.this,
						BbsMessageActivity.class);
				intent.putExtra("MSG_TYPE", 0);
				startActivity(intent);

			}
		});

		// 论坛评论布局
		bbsCommentLayout = (LinearLayout) findViewById(R.id.bbs_comment);
		bbsCommentDrop = (ImageView) findViewById(R.id.bbs_comment_drop);
		bbsCommentContent = (TextView) findViewById(R.id.bbs_comment_content);
		bbsCommentTime = (TextView) findViewById(R.id.bbs_comment_time);

		bbsCommentLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MessageNewActivity.this,
						BbsMessageActivity.class);
				intent.putExtra("MSG_TYPE", 1);
				startActivity(intent);

			}
		});

		// 论坛系统布局
		bbsSystemLayout = (LinearLayout) findViewById(R.id.bbs_system);
		bbsSystemDrop = (ImageView) findViewById(R.id.bbs_system_drop);
		bbsSystemContent = (TextView) findViewById(R.id.bbs_system_content);
		bbsSystemTime = (TextView) findViewById(R.id.bbs_system_time);
		bbsSystemLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MessageNewActivity.this,
						BbsMessageActivity.class);
				intent.putExtra("MSG_TYPE", 2);
				startActivity(intent);

			}
		});

		// 福利布局
		boonLayout = (LinearLayout) findViewById(R.id.boon);
		boonDrop = (ImageView) findViewById(R.id.boon_drop);
		boonContent = (TextView) findViewById(R.id.boon_content);
		boonTime = (TextView) findViewById(R.id.boon_time);
		boonLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MessageNewActivity.this,
						OtherMessageActivity.class);
				intent.putExtra("MSG_TYPE", 2);
				startActivity(intent);

			}
		});

		// 系统布局
		systemLayout = (LinearLayout) findViewById(R.id.system);
		systemDrop = (ImageView) findViewById(R.id.system_drop);
		systemContent = (TextView) findViewById(R.id.system_content);
		systemTime = (TextView) findViewById(R.id.system_time);
		systemLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MessageNewActivity.this,
						OtherMessageActivity.class);
				intent.putExtra("MSG_TYPE", 3);
				startActivity(intent);

			}
		});

		// 用户布局
		userLayout = (LinearLayout) findViewById(R.id.user);
		userDrop = (ImageView) findViewById(R.id.user_drop);
		userContent = (TextView) findViewById(R.id.user_content);
		userTime = (TextView) findViewById(R.id.user_time);
		userLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MessageNewActivity.this,
						OtherMessageActivity.class);
				intent.putExtra("MSG_TYPE", 1);
				startActivity(intent);

			}
		});

	}

	@Override
	protected void onStart() {
		super.onStart();
		loadMessageCounts();
	}

	public String toTimestamp(String tm) {

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = null;
		try {
			date = sdf.parse(tm);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return formatTimestamp(date.getTime() / 1000 + "");
	}

	public String formatTimestamp(String timestamp) {
		long time = Long.parseLong(timestamp) * 1000;
		SimpleDateFormat sdr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String dateString = sdr.format(new Date(time));
		dateString = StringUtils.formatFriendlyTime(dateString);
		return dateString;
	}

	// 去除文本中的html标签
	public String stripHtmlText(String html) {
		html = Html.fromHtml(html).toString();
		return html.replace("查看", "").replaceAll("\r", "").replaceAll("\n", "")
				.replaceAll("\r\n", "").replaceAll("\n\r", "")
				.replaceAll("　", "").replaceAll(" ", "");
	}

	public void loadMessageCounts() {
		API.enqueueCall(ApiClient.getApiService().getMessageNum(AppSettings.getLastSysMessage()),
				new ApiCallback<Map<String, MsgItemEntity>>() {

					@Override
					public void onSuccess(Map<String, MsgItemEntity> data) {
						if (!isActivityDestroyed()) {
							// 用户
							final MsgItemEntity userEntity = data.get("1");
							if (userEntity.getTopMsg() == null) {
								userTime.setVisibility(View.INVISIBLE);
								userContent.setText(getString(R.string.no_new_msg));
							} else {
								userTime.setVisibility(View.VISIBLE);
								userTime.setText(toTimestamp(userEntity
										.getTopMsg().getCreateTime()));
								userContent.setText(userEntity.getTopMsg()
										.getTitle());
							}
							if (userEntity.getNotReadNum() > 0) {
								userDrop.setVisibility(View.VISIBLE);
							} else {
								userDrop.setVisibility(View.INVISIBLE);
							}

							// 福利
							final MsgItemEntity boonEntity = data.get("2");
							if (boonEntity.getTopMsg() == null) {
								boonTime.setVisibility(View.INVISIBLE);
								boonContent.setText(getString(R.string.no_new_msg));
							} else {
								boonTime.setVisibility(View.VISIBLE);
								boonTime.setText(toTimestamp(boonEntity
										.getTopMsg().getCreateTime()));
								boonContent.setText(boonEntity.getTopMsg()
										.getTitle());
							}
							if (boonEntity.getNotReadNum() > 0) {
								boonDrop.setVisibility(View.VISIBLE);
							} else {
								boonDrop.setVisibility(View.INVISIBLE);
							}

							// 系统
							final MsgItemEntity systemEntity = data.get("3");
							if (systemEntity.getTopMsg() == null) {
								systemTime.setVisibility(View.INVISIBLE);
								systemContent.setText(getString(R.string.no_new_msg));
							} else {
								systemTime.setVisibility(View.VISIBLE);
								systemTime.setText(toTimestamp(systemEntity
										.getTopMsg().getCreateTime()));
								systemContent.setText(systemEntity.getTopMsg()
										.getTitle());
							}
							if (systemEntity.getNotReadNum() > 0) {
								systemDrop.setVisibility(View.VISIBLE);
							} else {
								systemDrop.setVisibility(View.INVISIBLE);
							}
						}

					}

					@Override
					public void onError(IplayException exception) {
					}
				});

		API.enqueueBbsCall(ApiClient.getApiService().getBbsPromptCount(),
				new ApiCallback<BbsResponseEntity>() {

					@Override
					public void onSuccess(BbsResponseEntity data) {
						if (!isActivityDestroyed()) {

							// 论坛回复
							final MsgPromptEntity post = data.getVariables()
									.getPost();
							// 论坛评论
							final MsgPromptEntity pcomment = data
									.getVariables().getPcomment();
							// 论坛系统
							final MsgPromptEntity system = data.getVariables()
									.getSystem();

							if (TextUtils.equals(post.getNewestdateline(), "0")) {
								if (TextUtils.isEmpty(post.getLastestnote())) {
									bbsReplyContent
											.setText(getString(R.string.no_new_msg));
									bbsReplyTime.setVisibility(View.INVISIBLE);
								} else {
									bbsReplyContent.setText(stripHtmlText(post
											.getLastestnote()));
									bbsReplyTime.setVisibility(View.VISIBLE);
									bbsReplyTime.setText(formatTimestamp(post
											.getLastestdateline()));
								}
							} else {
								bbsReplyContent.setText(stripHtmlText(post
										.getNewestnote()));
								bbsReplyTime.setVisibility(View.VISIBLE);
								bbsReplyTime.setText(formatTimestamp(post
										.getNewestdateline()));
							}
							if (post.getCount() > 0) {
								bbsReplyDrop.setVisibility(View.VISIBLE);
							} else {
								bbsReplyDrop.setVisibility(View.INVISIBLE);
							}

							if (TextUtils.equals(pcomment.getNewestdateline(),
									"0")) {
								if (TextUtils.isEmpty(pcomment.getLastestnote())) {
									bbsCommentContent
											.setText(getString(R.string.no_new_msg));
									bbsCommentTime.setVisibility(View.INVISIBLE);
								} else {
									bbsCommentContent.setText(stripHtmlText(pcomment
											.getLastestnote()));
									bbsCommentTime.setVisibility(View.VISIBLE);
									bbsCommentTime.setText(formatTimestamp(pcomment
											.getLastestdateline()));
								}
							} else {
								bbsCommentContent.setText(stripHtmlText(pcomment
										.getNewestnote()));
								bbsCommentTime.setVisibility(View.VISIBLE);
								bbsCommentTime.setText(formatTimestamp(pcomment
										.getNewestdateline()));
							}

							if (pcomment.getCount() > 0) {
								bbsCommentDrop.setVisibility(View.VISIBLE);
							} else {
								bbsCommentDrop.setVisibility(View.INVISIBLE);
							}

							if (TextUtils.equals(system.getNewestdateline(),
									"0")) {
								if (TextUtils.isEmpty(system.getLastestnote())) {
									bbsSystemContent
											.setText(getString(R.string.no_new_msg));
									bbsSystemTime.setVisibility(View.INVISIBLE);
								} else {
									bbsSystemContent.setText(stripHtmlText(system
											.getLastestnote()));
									bbsSystemTime.setVisibility(View.VISIBLE);
									bbsSystemTime.setText(formatTimestamp(system
											.getLastestdateline()));
								}
							} else {
								bbsSystemContent.setText(stripHtmlText(system
										.getNewestnote()));
								bbsSystemTime.setVisibility(View.VISIBLE);
								bbsSystemTime.setText(formatTimestamp(system
										.getNewestdateline()));
							}

							if (system.getCount() > 0) {
								bbsSystemDrop.setVisibility(View.VISIBLE);
							} else {
								bbsSystemDrop.setVisibility(View.INVISIBLE);
							}
						}

					}

					@Override
					public void onError(IplayException exception) {

					}
				});

	}
}
