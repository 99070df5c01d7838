/*
 * Wraps CardDetailFragment so that its lifecycle callbacks also resolve resources, attach view
 * listeners, listen for a login broadcast and move work between threads. During onCreate the
 * fragment registers with its own OnViewChangedNotifier. onViewCreated fires that notifier, so
 * onViewChanged can find views through findViewById, which reads the root view kept between
 * onCreateView and onDestroyView. Methods such as fetchDetail and submitYaohao are re-run on
 * BackgroundExecutor, while UI methods are posted to a main-looper Handler. When base-class code
 * on the background thread calls one of those UI methods, the call reaches the override here and
 * so runs on the main thread.
 */
package com.netease.iplay.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.TextView;

import com.netease.iplay.R;
import com.netease.iplay.api.ApiResult;
import com.netease.iplay.entity.GotGiftPackageEntity;
import com.netease.iplay.entity.OtherCardOfThisGameEntity;
import com.netease.iplay.entity.TaoHaoEntity;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

@SuppressLint("ClickableViewAccessibility")
public final class CardDetailFragment_ extends CardDetailFragment implements HasViews, OnViewChangedListener
{
    /**
     * Root view returned by the base onCreateView; findViewById searches it, so lookups return
     * null before view creation and after onDestroyView.
     */
    private View rootView;
    /**
     * Per-instance notifier: it is made the static current notifier during onCreate so the
     * registration inside init lands here, and onViewCreated fires it.
     */
    private final OnViewChangedNotifier viewHelper = new OnViewChangedNotifier();
    /**
     * Gets the login action in init, before onCreate registers the receiver with it.
     */
    private final IntentFilter intentFilter = new IntentFilter();
    /**
     * Calls the base refresh() for each broadcast matching intentFilter; since registerReceiver
     * gets no scheduler, onReceive runs on the main thread.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            refresh();
        }
    };
    /**
     * Bound to the main looper, so every Runnable posted by the UI overrides below runs on the
     * main thread, whichever thread called them.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Make viewHelper the current static notifier so the registerOnViewChangedListener call
        // inside init attaches this fragment to viewHelper; the previous notifier is restored at
        // the end.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewHelper);
        // init runs before super.onCreate, so the dimension, colours, input method manager and
        // filter action are already set when the base onCreate runs.
        init(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Registers through the activity with the filter that init has just given the login
        // action; onDestroy unregisters through the same activity.
        getActivity().registerReceiver(receiver, intentFilter);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id)
    {
        // With no root view the result is null, which the null checks in onViewChanged handle.
        return (rootView == null ? null : rootView.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        return rootView;
    }

    @Override
    public void onDestroyView()
    {
        // Cleared before the base teardown, so later lookups return null instead of searching a
        // discarded hierarchy.
        rootView = null;
        super.onDestroyView();
    }

    private void init(Bundle savedInstanceState)
    {
        // Registers with whichever notifier is current, which is viewHelper because onCreate
        // swapped it in just before.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        Resources resources_ = getActivity().getResources();
        // getDimension returns pixels as a float, already scaled for the device density.
        circleWidth = resources_.getDimension(R.dimen.car_detail_bg_height);
        defaultTextColor = resources_.getColor(R.color.status_bottom_text_color_black);
        statusTextColor = resources_.getColor(R.color.status_bottom_text_left_white);
        inputMethodManager = ((InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE));
        // The only action in the filter, so refresh() runs only for broadcasts with this action.
        intentFilter.addAction("com.netease.iplay.EVENT_LOGIN");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged after the base has set up the view, so the listeners are attached
        // again each time a new view is created.
        viewHelper.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews)
    {
        // Each view is optional: an id missing from the layout leaves that listener unset instead
        // of failing.
        View linearStatus_ = hasViews.findViewById(R.id.linearStatus);
        if (linearStatus_ != null)
        {
            linearStatus_.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    onStatusClick();
                }
            });
        }
        View canYuYaoHao_ = hasViews.findViewById(R.id.canYuYaoHao);
        if (canYuYaoHao_ != null)
        {
            canYuYaoHao_.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    onYaohaoClick();
                }
            });
        }
        View rlPublish_ = hasViews.findViewById(R.id.rlPublish);
        if (rlPublish_ != null)
        {
            rlPublish_.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    openWinnersList();
                }
            });
        }
        // The clicked item is cast to OtherCardOfThisGameEntity, so this list's adapter has to
        // hold that type.
        AdapterView myListView_ = (AdapterView)hasViews.findViewById(R.id.myListView);
        if (myListView_ != null)
        {
            myListView_.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    openOtherCard((OtherCardOfThisGameEntity)parent.getAdapter().getItem(position));
                }
            });
        }
        TextView times_ = (TextView)hasViews.findViewById(R.id.times);
        if (times_ != null)
        {
            // Only afterTextChanged forwards, so onTimesChanged sees the text after each edit has
            // been applied.
            times_.addTextChangedListener(new TextWatcher()
            {

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after)
                {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count)
                {
                }

                @Override
                public void afterTextChanged(Editable editable)
                {
                    onTimesChanged(editable);
                }
            });
        }
    }

    @Override
    public void onDestroy()
    {
        // Paired with the registerReceiver call in onCreate and done before the base teardown,
        // while getActivity() still returns the activity.
        getActivity().unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 0 triggers reloadAfterLogin; every other code is handled solely by the
        // base call above.
        switch (requestCode)
        {
            case 0:
                reloadAfterLogin();
                break;
            default:
                break;
        }
    }

    @Override
    public void openSuccessPage(final GotGiftPackageEntity entity)
    {
        // Posted rather than run inline, so a caller on a background thread can use it; the call
        // returns before the page opens.
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                CardDetailFragment_.super.openSuccessPage(entity);
            }
        });
    }

    @Override
    public void openTaohaoPage(final TaoHaoEntity entity)
    {
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                CardDetailFragment_.super.openTaohaoPage(entity);
            }
        });
    }

    @Override
    public void showError()
    {
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                CardDetailFragment_.super.showError();
            }
        });
    }

    @Override
    public void handleRequestError(final ApiResult result)
    {
        // The ApiResult is captured as a final local and handed unchanged to the base on the main
        // thread.
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                CardDetailFragment_.super.handleRequestError(result);
            }
        });
    }

    @Override
    public void showCredit(final int credit)
    {
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                CardDetailFragment_.super.showCredit(credit);
            }
        });
    }

    @Override
    public void updateStatusView()
    {
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                CardDetailFragment_.super.updateStatusView();
            }
        });
    }

    @Override
    public void showDetail()
    {
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                CardDetailFragment_.super.showDetail();
            }
        });
    }

    @Override
    public void handleLotteryResult(final GotGiftPackageEntity giftPackage, final TaoHaoEntity taoHao)
    {
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                CardDetailFragment_.super.handleLotteryResult(giftPackage, taoHao);
            }
        });
    }

    @Override
    public void loadCredit()
    {
        // Runs the base loadCredit on a BackgroundExecutor thread and returns at once; any UI
        // method it calls on this object goes through the posting overrides above.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "")
        {
            @Override
            public void execute()
            {
                try
                {
                    CardDetailFragment_.super.loadCredit();
                }
                catch (Throwable throwable)
                {
                    // A throwable from the base call is passed, with the worker thread, to the
                    // process-wide default uncaught-exception handler, so it is reported like any
                    // uncaught exception.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }
        });
    }

    @Override
    public void submitTaohao()
    {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "")
        {
            @Override
            public void execute()
            {
                try
                {
                    CardDetailFragment_.super.submitTaohao();
                }
                catch (Throwable throwable)
                {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }
        });
    }

    @Override
    public void submitYaohao(final String key)
    {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "")
        {
            @Override
            public void execute()
            {
                try
                {
                    // The key is captured as a final local, so the background call uses the value
                    // passed at call time.
                    CardDetailFragment_.super.submitYaohao(key);
                }
                catch (Throwable throwable)
                {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }
        });
    }

    @Override
    public void submitLinghao()
    {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "")
        {
            @Override
            public void execute()
            {
                try
                {
                    CardDetailFragment_.super.submitLinghao();
                }
                catch (Throwable throwable)
                {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }
        });
    }

    @Override
    public void fetchDetail(final boolean silent)
    {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "")
        {
            @Override
            public void execute()
            {
                try
                {
                    // silent is passed unchanged to the base fetchDetail on the background thread.
                    CardDetailFragment_.super.fetchDetail(silent);
                }
                catch (Throwable throwable)
                {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }
        });
    }
}
