/*
 * Shows one game's detail screen: its name, a follow button and a pull-to-refresh list of the
 * game's cards (terms). initViews sizes bottomView from the name's measured width and starts
 * loadDetail. loadDetail requests the detail for the AttentionEntity in attention and hands either
 * the parsed GameEntity to bindGame or the ApiResult to onLoadFailed. bindGame fills the list
 * through TermsAdapter and sets the follow button from the game's followed flag. toggleFollow
 * sends the inverse of that flag, kept in following, through a FollowTask and changes the button
 * only when the call succeeds.
 */
package com.netease.iplay;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.netease.analytics.Analytics;
import com.netease.iplay.api.ApiResult;
import com.netease.iplay.base.BaseActivity;
import com.netease.iplay.cache2.AttentionCache;
import com.netease.iplay.common.AppSettings;
import com.netease.iplay.common.Toaster;
import com.netease.iplay.constants.Requests;
import com.netease.iplay.dialog.AlertDialogImpl;
import com.netease.iplay.entity.AttentionEntity;
import com.netease.iplay.entity.CardEntity;
import com.netease.iplay.entity.GameEntity;
import com.netease.iplay.leaf.lib.util.JsonUtil;
import com.netease.iplay.leaf.lib.widget.pullrefresh.PullToRefreshBase;
import com.netease.iplay.leaf.lib.widget.pullrefresh.PullToRefreshListView;
import com.netease.iplay.task.FollowTask;
import com.netease.iplay.util.NetworkUtils;
import com.netease.iplay.util.image.ImageLoader;
import com.netease.iplay.widget.ScaleAllImageView;

import java.util.List;

import org.json.JSONObject;

public class GameDetailActivity2 extends BaseActivity
{
	protected PullToRefreshListView listView;
	protected View bottomView;
	protected View loadingView;
	protected View tryAgainView;
	protected ImageView bgImage;
	protected TextView nameText;
	protected TextView signText;
	/**
	 * Read by loadDetail for the request's id and mobile flag, so it must be set before initViews
	 * runs.
	 */
	protected AttentionEntity attention;
	List<CardEntity> terms;
	TermsAdapter adapter;
	LinearLayout attLayout;
	ImageView attImage;
	TextView attText;
	protected float topBgHeight;

	/**
	 * Holds the detail from the last successful parse; bindGame touches the list and button only
	 * when it is non-null.
	 */
	private GameEntity game = null;
	/**
	 * The inverse of the game's followed flag, so it is true while the game is not followed. It is
	 * passed to each FollowTask and changes only after a successful response, so a failed call
	 * leaves it as it was.
	 */
	private boolean following;
	private int topMargin;
	LinearLayout noCardLayout;

	void initViews()
	{
		listView.setPullLoadEnabled(false);
		listView.setPullRefreshEnabled(true);
		// UNSPECIFIED specs of size 0 let nameText measure to the width its current text wants,
		// before any layout pass has run.
		int width = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		nameText.measure(width, height);
		ViewGroup.LayoutParams layoutParams = bottomView.getLayoutParams();
		// bottomView ends up 20 px narrower than the text, e.g. a measured width of 180 gives 160.
		// The text measured here is whatever the layout holds, because the game name is only set
		// later in bindGame.
		layoutParams.width = nameText.getMeasuredWidth() - 20;
		bottomView.setLayoutParams(layoutParams);
		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) nameText.getLayoutParams();
		// The cast requires nameText's parent to use margin-style layout params.
		topMargin = lp.topMargin;
		// Only pull-down is enabled. It reruns loadDetail, and both bindGame and onLoadFailed end
		// the refresh.
		listView.setOnRefreshListener(new PullToRefreshBase.RefreshListener<ListView>()
		{

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
			{
				loadDetail();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
			{
			}
		});
		// The first load starts here, and the loading view stays until bindGame or onLoadFailed
		// hides it.
		loadDetail();
	}

	protected void loadDetail()
	{
		// Sends "1" only when the entity's Boolean is non-null and true; a null flag is sent as
		// "0".
		String is_mobile_game = attention.getIs_mobile_game() != null && attention.getIs_mobile_game() ? "1" : "0";
		ApiResult result = Requests.game_detail.executeGet("game_id", attention.getId(), "is_mobile_game", is_mobile_game);
		switch (result.code)
		{
			// 请求成功
			case 0:
				// 解析游戏数据
				game = JsonUtil.toBean((JSONObject) result.info, GameEntity.class);
				//游客的处理
				if(!AppSettings.isLoggedIn()){
					// When no one is logged in, the followed flag from the response is replaced by
					// whether the local AttentionCache holds this id together with the parsed
					// game's mobile flag.
					boolean exists = AttentionCache.exists(attention.getId(), game.getIs_mobile_game());
					game.setIs_follow_game(exists);
				}
				bindGame();
				break;

			default:
				// Every non-zero code goes here, and the previous game and rows stay on screen.
				onLoadFailed(result);
		}
	}

	void bindGame()
	{
		// These two steps come before the null check, so even a null game ends the spinner.
		listView.onPullDownRefreshComplete();
		loadingView.setVisibility(View.GONE);
		if (game != null)
		{
			// 获取项目名称列表
			terms = game.getTerms();
			if (terms == null || terms.size() == 0)
			{
				noCardLayout.setVisibility(View.VISIBLE);
				// Detaching the adapter clears rows left from an earlier load. Nulling the field
				// makes the next non-empty load build a fresh adapter.
				if (adapter != null)
				{
					adapter = null;
					listView.getRefreshableView().setAdapter(null);
				}
			} else
			{
				noCardLayout.setVisibility(View.GONE);
				// The adapter is created when terms first appear. Later non-empty loads only swap
				// the game into it.
				if (adapter == null)
				{
					adapter = new TermsAdapter(game);
					listView.getRefreshableView().setAdapter(adapter);
				} else
					adapter.updateGame(game);
			}
			nameText.setText(game.getName());
			following = !game.isIs_follow_game();
			// Followed shows the bordered "已关注" label without the icon; not followed shows the
			// icon and "关注". handleResult in toggleFollow switches between the same two looks.
			if (game.isIs_follow_game())
			{
				attLayout.setBackgroundResource(R.drawable.border_whiter);
				attImage.setVisibility(View.GONE);
				attText.setText("已关注");
			} else
			{
				attLayout.setBackgroundResource(R.drawable.pgrecommend_unfollow);
				attImage.setVisibility(View.VISIBLE);
				attText.setText("关注");
			}
		}
	}

	void closeActivity()
	{
		finish();
	}

	void toggleFollow()
	{
		// Without a network nothing happens, not even a toast. Each tap starts a new FollowTask
		// with the current following value.
		if (NetworkUtils.isNetworkAvailable(this))
		{
			new FollowTask(this, attention, following)
			{
				@Override
				protected void onPostExecute(ApiResult result)
				{
					handleResult((ApiResult) result);
				}

				protected void handleResult(ApiResult result)
				{
					switch (result.code)
					{
						// 请求成功
						case 0:
							// On success, the task's follow flag picks the new look, and following
							// is set to its opposite so the next tap sends the reverse request.
							if (follow)
							{
								Analytics.getInstance().trackEvent("GameFocus");
								following = false;
								attLayout.setBackgroundResource(R.drawable.border_whiter);
								attImage.setVisibility(View.GONE);
								attText.setText("已关注");
							} else
							{
								following = true;
								attLayout.setBackgroundResource(R.drawable.pgrecommend_unfollow);
								attImage.setVisibility(View.VISIBLE);
								attText.setText("关注");
							}
							break;
						// Code 2001 shows a one-button alert in place of the toast, and following
						// and the button stay unchanged.
						case 2001:
							new AlertDialogImpl.AlertBuilder(GameDetailActivity2.this).setTitle("你可前往“我的游戏”进行管理").setMessage("最多关注10个游戏").setPositiveButton("确定", new AlertDialogImpl.PrimaryClickListener()
							{

								@Override
								public void onClick2(AlertDialogImpl dialog)
								{
									dialog.dismiss();
								}
							}).show();
							break;
						default:
							// Any other code shows the server message as a network-failure toast
							// and also leaves the button as it was.
							Toaster.showNetworkFailTextToast(GameDetailActivity2.this, result.getMsg());
					}
				}

			}.execute();
		}
	}

	/**
	 * Each row is one term of the game, and every row repeats the game's cover and name beside the
	 * term's card name and a status badge. The adapter reads the terms from its own game reference
	 * on every call, and updateGame replaces that reference.
	 */
	class TermsAdapter extends BaseAdapter
	{
		private GameEntity game;
		private BitmapDisplayConfig displayConfig;

		public TermsAdapter(GameEntity game)
		{
			this.game = game;
			Drawable drawable = getResources().getDrawable(R.drawable.game_defult_pgcard);
			displayConfig = new BitmapDisplayConfig();
			displayConfig.setLoadingDrawable(drawable);
			displayConfig.setLoadFailedDrawable(drawable);
		}

		public void updateGame(GameEntity game)
		{
			this.game = game;
			// Makes the ListView call getCount and getView again against the new game's terms.
			notifyDataSetChanged();
		}

		@Override
		public int getCount()
		{
			// bindGame only creates or updates the adapter with a non-empty term list and detaches
			// it otherwise, so getTerms() is non-null while the adapter is attached.
			return game.getTerms().size();
		}

		@Override
		public Object getItem(int position)
		{
			return getTerm(position);
		}

		public CardEntity getTerm(int position)
		{
			return game.getTerms().get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			ViewHolder viewHolder;
			// A new row inflates game_item and caches its child views in a ViewHolder tag; a
			// recycled row reuses that tag.
			if (convertView == null)
			{
				viewHolder = new ViewHolder();
				convertView = View.inflate(GameDetailActivity2.this, R.layout.game_item, null);
				viewHolder.coverImage = (ScaleAllImageView) convertView.findViewById(R.id.imageView1);
				viewHolder.titleText = (TextView) convertView.findViewById(R.id.gameTitleText);
				viewHolder.countText = (TextView) convertView.findViewById(R.id.countText);
				viewHolder.cardText = (TextView) convertView.findViewById(R.id.tvCard);
				// The badge's layout background is saved once per row so later binds can restore
				// it after a status has swapped in another drawable.
				viewHolder.cardBackground = viewHolder.cardText.getBackground();
				convertView.setTag(viewHolder);
			} else
			{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			ImageLoader.getInstance().display(game.getCover_pic_url(), viewHolder.coverImage, R.drawable.game_defult_pgcard);
			
			viewHolder.coverImage.setScaleType(ImageView.ScaleType.FIT_XY);
			viewHolder.titleText.setText(game.getName());
			viewHolder.countText.setText(game.getTerms().get(position).getCard_name());
			CardEntity termEntity = game.getTerms().get(position);
			String statusText = statusText(termEntity.getList_status());
			// Reset first, because a recycled row may still carry the box2 or box3 background from
			// another position.
			viewHolder.cardText.setBackgroundDrawable(viewHolder.cardBackground);
			// statusText returns null for any status without a case, and then the term's percent
			// is shown, e.g. 45 gives "45%". Statuses 610 to 614 give "摇号" on box2, 602 gives "淘号"
			// on box3, and 600 gives "100%" on the restored default background.
			if (TextUtils.isEmpty(statusText))
			{
				viewHolder.cardText.setText(termEntity.getPercent() + "%");
			} else
			{
				viewHolder.cardText.setText(statusText);
				if ("摇号".equals(statusText))
				{
					viewHolder.cardText.setBackgroundResource(R.drawable.box2_pgcard);
				} else if ("淘号".equals(statusText))
				{
					viewHolder.cardText.setBackgroundResource(R.drawable.box3_pgcard);
				}
			}
			// A new listener is set on each bind. It looks the term up at click time, so after
			// updateGame it opens the current game's term, passing the id as the string extra
			// TERM_ID.
			convertView.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					CardEntity termEntity = game.getTerms().get(position);
					Intent intent = new Intent(GameDetailActivity2.this, CardDetailActivity2_.class);
					intent.putExtra("TERM_ID", termEntity.getId() + "");
					startActivity(intent);
				}
			});
			return convertView;
		}

		public String statusText(int status)
		{
			String text = null;
			switch (status)
			{
				case 600:
					text = "100%";
					break;
				case 602:
					text = "淘号";
					break;
				case 610:
					text = "摇号";
					break;
				case 611:
					text = "摇号";
					break;
				case 612:
					text = "摇号";
					break;
				case 613:
					text = "摇号";
					break;
				case 614:
					text = "摇号";
					break;

			}
			return text;
		}
	}

	/**
	 * Stored as each row view's tag; cardBackground keeps the badge's original drawable for the
	 * reset in getView.
	 */
	class ViewHolder
	{
		ScaleAllImageView coverImage;
		TextView cardText;
		TextView countText;
		TextView titleText;
		Drawable cardBackground;
	}

	/**
	 * Only the refresh and loading indicators are cleared and the message is toasted; the current
	 * game and rows stay as they were.
	 */
	protected void onLoadFailed(ApiResult result)
	{
		listView.onPullDownRefreshComplete();
		loadingView.setVisibility(View.GONE);
		Toaster.showNetworkFailTextToast(this, result.getMsg());
	}

}
