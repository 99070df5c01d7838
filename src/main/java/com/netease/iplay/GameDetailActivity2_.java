/*
 * Sets up the game detail screen: it reads the AttentionEntity from the "GAME" extra, binds the
 * layout's views to the parent's fields, wires the follow and back buttons and then calls
 * initViews. It also decides threads: loadDetail runs on BackgroundExecutor, while bindGame and
 * onLoadFailed are posted to the main looper. This keeps the blocking request off the UI thread
 * and the view changes on it. The order in onCreate matters because initViews starts loading and
 * needs attention to be read already.
 */
package com.netease.iplay;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.iplay.api.ApiResult;
import com.netease.iplay.entity.AttentionEntity;
import com.netease.iplay.leaf.lib.widget.pullrefresh.PullToRefreshListView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class GameDetailActivity2_ extends GameDetailActivity2 implements HasViews, OnViewChangedListener
{

	private final OnViewChangedNotifier viewHelper = new OnViewChangedNotifier();

	/**
	 * Every override that touches views posts through this main-looper handler.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// registerOnViewChangedListener adds to whichever notifier is current. viewHelper is
		// therefore swapped in around initState, and the previous notifier is restored after
		// super.onCreate.
		OnViewChangedNotifier previousViewHelper = OnViewChangedNotifier.replaceNotifier(viewHelper);
		initState(savedInstanceState);
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(previousViewHelper);
		// Setting the layout fires notifyViewChanged, which runs onViewChanged, then initViews and
		// the first loadDetail.
		setContentView(R.layout.act_game_detail2);
	}

	private void initState(Bundle savedInstanceState)
	{
		OnViewChangedNotifier.registerOnViewChangedListener(this);
		// getDimension returns the value in pixels for the current display.
		topBgHeight = getResources().getDimension(R.dimen.jingxuan_top_bg_height);
		readIntentExtras();
	}

	@Override
	public void setContentView(int layoutResID)
	{
		super.setContentView(layoutResID);
		viewHelper.notifyViewChanged(this);
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params)
	{
		super.setContentView(view, params);
		viewHelper.notifyViewChanged(this);
	}

	@Override
	public void setContentView(View view)
	{
		super.setContentView(view);
		viewHelper.notifyViewChanged(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Below API level 5 the back key is not routed to onBackPressed, so KEYCODE_BACK
		// is forwarded by hand here.
		if (SdkVersionHelper.getSdkInt() < 5)
		{
			if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0))
			{
				onBackPressed();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onViewChanged(HasViews hasViews)
	{
		// Views are looked up by id, and listeners go only on views that exist, but initViews
		// still dereferences listView, nameText, bottomView and loadingView.
		attLayout = ((LinearLayout) hasViews.findViewById(R.id.att));
		signText = ((TextView) hasViews.findViewById(R.id.tvSign));
		attText = ((TextView) hasViews.findViewById(R.id.att_text));
		tryAgainView = hasViews.findViewById(R.id.tryAgainView);
		listView = ((PullToRefreshListView) hasViews.findViewById(R.id.myPullToRefreshListView));
		nameText = ((TextView) hasViews.findViewById(R.id.tvName));
		loadingView = hasViews.findViewById(R.id.aboveView);
		attImage = ((ImageView) hasViews.findViewById(R.id.att_img));
		bgImage = ((ImageView) hasViews.findViewById(R.id.ivBg));
		bottomView = hasViews.findViewById(R.id.viewBtm);
		noCardLayout = (LinearLayout) hasViews.findViewById(R.id.llnoCard);
		if (attLayout != null)
		{
			attLayout.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View view)
				{
					toggleFollow();
				}
			});
		}
		View view = hasViews.findViewById(R.id.ivBack);
		if (view != null)
		{
			view.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View view)
				{
					closeActivity();
				}
			});
		}
		initViews();
	}

	private void readIntentExtras()
	{
		Bundle extras_ = getIntent().getExtras();
		if (extras_ != null)
		{
			if (extras_.containsKey("GAME"))
			{
				attention = ((AttentionEntity) extras_.getSerializable("GAME"));
			}
		}
	}

	@Override
	public void setIntent(Intent intent)
	{
		// Keeps attention in step with a newly set intent; nothing here reloads the detail for it.
		super.setIntent(intent);
		readIntentExtras();
	}

	@Override
	public void onLoadFailed(final ApiResult result)
	{
		// Posted because loadDetail calls this from the executor thread and the method changes
		// views.
		handler.post(new Runnable()
		{

			public void run()
			{
				GameDetailActivity2_.super.onLoadFailed(result);
			}

		});
	}

	@Override
	public void bindGame()
	{
		// The game field is written on the executor thread before this post, so the posted run
		// reads the freshly parsed game.
		handler.post(new Runnable()
		{

			public void run()
			{
				GameDetailActivity2_.super.bindGame();
			}

		});
	}

	@Override
	public void loadDetail()
	{
		BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "")
		{

			public void execute()
			{
				try
				{
					GameDetailActivity2_.super.loadDetail();
				} catch (Throwable e)
				{
					// A failure inside the task goes to the default uncaught-exception handler
					// instead of disappearing inside the executor.
					Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
				}

			}

		});
	}

}
