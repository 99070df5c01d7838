/*
 * Sets up the game list screen: it binds the layout's views to GamesActivity's fields, wires the
 * search, my-games, retry and close buttons and then calls initViews. A receiver for the
 * attention-change action is registered in onCreate and unregistered in onDestroy, and it forwards
 * each event to onAttentionChanged. loadGames runs on BackgroundExecutor, while showGames and
 * onLoadFailed are posted to the main looper. Both requests therefore stay off the UI thread, and
 * the views are changed on it.
 */
package com.netease.iplay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.iplay.api.ApiResult;
import com.netease.iplay.entity.AttentionEntity;
import com.netease.iplay.entity.GameListEntity;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class GamesActivity_ extends GamesActivity implements HasViews, OnViewChangedListener
{

	private final OnViewChangedNotifier viewHelper = new OnViewChangedNotifier();

	private final IntentFilter filter = new IntentFilter();

	/**
	 * onReceive for a receiver registered this way runs on the main thread, so it cannot run
	 * before onCreate returns. By then initViews has created the adapter that onAttentionChanged
	 * uses.
	 */
	private final BroadcastReceiver receiver = new BroadcastReceiver()
	{

		@Override
		public void onReceive(Context context, Intent intent)
		{
			GamesActivity_.this.onAttentionChanged(intent);
		}
	};

	private Handler handler = new Handler(Looper.getMainLooper());

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Listener registration goes to the current notifier. viewHelper is therefore installed
		// around registerEvents, and the previous notifier is restored after super.onCreate.
		OnViewChangedNotifier previousViewHelper = OnViewChangedNotifier.replaceNotifier(viewHelper);
		registerEvents(savedInstanceState);
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(previousViewHelper);
		// Setting the layout triggers onViewChanged, and through it initViews and the first
		// loadGames.
		setContentView(R.layout.activity_games);
	}

	private void registerEvents(Bundle savedInstanceState)
	{
		OnViewChangedNotifier.registerOnViewChangedListener(this);
		filter.addAction("com.netease.iplay.EVENT_ATTENTIONCHANGES_CHANGE");
		// Paired with unregisterReceiver in onDestroy, so events arrive for the activity's whole
		// lifetime, not only while it is visible.
		registerReceiver(receiver, filter);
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
		// Below API level 5 the back key is not routed to onBackPressed, so KEYCODE_BACK is forwarded
		// by hand.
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
		titleText = ((TextView) hasViews.findViewById(R.id.titleText));
		aboveView = hasViews.findViewById(R.id.aboveView);
		mainBody = hasViews.findViewById(R.id.mainBody);
		listView = ((ListView) hasViews.findViewById(R.id.listView1));
		rightBtn = (TextView) hasViews.findViewById(R.id.rightBtn);
		loadingView = hasViews.findViewById(R.id.loadingView);
		tryAgainView = hasViews.findViewById(R.id.tryAgainView);
		View view = hasViews.findViewById(R.id.searchBtn);
		if (view != null)
		{
			view.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View view)
				{
					openSearch();
				}
			});
		}
		if (rightBtn != null)
		{
			rightBtn.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View view)
				{
					openMyGames();
				}
			});
		}
		// onRetry shows the loading view again and reloads through the background loadGames.
		if (tryAgainView != null)
		{
			tryAgainView.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View view)
				{
					onRetry();
				}
			});
		}
		View closeButton = hasViews.findViewById(R.id.closeBtn);
		if (closeButton != null)
		{
			closeButton.setOnClickListener(new View.OnClickListener()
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

	@Override
	public void onDestroy()
	{
		// Unregistering before super.onDestroy stops attention events from reaching an activity
		// that is being destroyed.
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	public void showGames(final GameListEntity data, final List<AttentionEntity> attentions)
	{
		// loadGames calls this from the executor thread, and posting moves the adapter and view
		// changes to the main looper.
		handler.post(new Runnable()
		{

			public void run()
			{
				GamesActivity_.super.showGames(data, attentions);
			}

		});
	}

	@Override
	public void onLoadFailed(final ApiResult result)
	{
		// Posted for the same reason, since a failed game-list request reports from the executor
		// thread.
		handler.post(new Runnable()
		{

			public void run()
			{
				GamesActivity_.super.onLoadFailed(result);
			}

		});
	}

	@Override
	public void loadGames()
	{
		BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "")
		{

			public void execute()
			{
				try
				{
					GamesActivity_.super.loadGames();
				} catch (Throwable e)
				{
					// Errors during the load go to the default uncaught-exception handler instead
					// of being lost on the executor thread.
					Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
				}

			}

		});
	}

}
