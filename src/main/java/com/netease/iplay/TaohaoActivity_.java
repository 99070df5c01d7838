/*
 * Generated subclass that binds TaohaoActivity to its layout, extras and threads. Before
 * super.onCreate, init_ registers for view notifications, gets the clipboard service and reads the
 * extras, so every field is set when setContentView triggers onViewChanged. onViewChanged finds
 * the views, attaches click handlers and calls afterViews. loadData runs on a background executor,
 * while bindEntity, showToast and showError are posted to the main looper so they can be called
 * from that thread.
 */
package com.netease.iplay;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.iplay.api.ApiResult;
import com.netease.iplay.entity.TaoHaoEntity;
import com.netease.iplay.widget.autofittextview.AutofitTextView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TaohaoActivity_ extends TaohaoActivity
        implements HasViews, OnViewChangedListener
{

    /**
     * Notifier owned by this activity; it receives the listener registered in init_ and fires from
     * each setContentView overload.
     */
    private final OnViewChangedNotifier viewHelper = new OnViewChangedNotifier();
    /**
     * Main-looper handler that carries UI work back from the background thread loadData runs on.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Swapping notifiers makes init_'s registration land on viewHelper; the previous notifier
        // is restored after super.onCreate.
        OnViewChangedNotifier previousViewHelper = OnViewChangedNotifier.replaceNotifier(viewHelper);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousViewHelper);
        // Setting the layout fires onViewChanged synchronously. The entity binding that afterViews
        // requests is posted, so it runs in a later main-looper message after onCreate returns.
        setContentView(R.layout.activity_taohao);
    }

    private void init_(Bundle savedInstanceState)
    {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Fetched before any view exists, so copyToClipboard can use it from the first click.
        clipboard = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
        loadExtras();
    }

    @Override
    public void setContentView(int layoutResID)
    {
        super.setContentView(layoutResID);
        // Each overload notifies after the parent has set the content, so the lookups in
        // onViewChanged see the new views.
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
        // Below platform level 5, the first non-repeated back press is routed to onBackPressed by
        // hand, and the event still continues to the default handling.
        if(SdkVersionHelper.getSdkInt() < 5 && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
        {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews finder)
    {
        // Views missing from the layout come back null. Click handlers below are attached only to
        // views that exist, but afterViews assumes the gift views are present.
        cardTypeView = (TextView)finder.findViewById(R.id.cardType);
        copyNumBtn = (Button)finder.findViewById(R.id.copyNumBtn);
        linearNum = (LinearLayout)finder.findViewById(R.id.linearNum);
        autoAnimView = finder.findViewById(R.id.autoAnimImg);
        usernameView = (TextView)finder.findViewById(R.id.username);
        hasLookView = (TextView)finder.findViewById(R.id.hasLook);
        linearRetry = (LinearLayout)finder.findViewById(R.id.linearRetry);
        giftNumView = (AutofitTextView)finder.findViewById(R.id.giftNum);
        giftPwView = (AutofitTextView)finder.findViewById(R.id.giftPw);
        linearPw = (LinearLayout)finder.findViewById(R.id.linearPw);

        if(linearRetry != null)
        {
            // The retry view reloads the entity from the server by termId.
            linearRetry.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view)
                {
                    loadData();
                }
            });
        }
        View view = finder.findViewById(R.id.closeDialogBtn);
        if(view != null)
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view)
                {
                    // Close returns resultCode to the caller and finishes.
                    finishWithResult();
                }
            });
        if(copyNumBtn != null)
            copyNumBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view)
                {
                    // The number button copies the number or starts an exchange, depending on the
                    // welfare type.
                    exchangeBoon();
                }
            });
            
        view = finder.findViewById(R.id.copyPwBtn);
        if(view != null)
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view)
                {
                    // The password button copies the password text.
                    copyGiftPw();
                }
            });
        // Called last, so every view field and listener is in place before binding.
        afterViews();
    }

    private void loadExtras()
    {
        // Absent keys keep the field defaults: null strings, isWelfare false and no entity to
        // bind.
        Bundle extras_ = getIntent().getExtras();
        if(extras_ != null)
        {
            if(extras_.containsKey("TERM_ID"))
                termId = extras_.getString("TERM_ID");
            if(extras_.containsKey("is_welfare"))
                isWelfare = extras_.getBoolean("is_welfare");
            if(extras_.containsKey("TAOHAO"))
                taohao = (TaoHaoEntity)extras_.getSerializable("TAOHAO");
            if(extras_.containsKey("welfare_type"))
                welfareType = extras_.getString("welfare_type");
        }
    }

    /**
     * A replacement intent re-reads the extras into the fields; views that are already bound are
     * not refreshed here.
     */
    @Override
    public void setIntent(Intent newIntent)
    {
        super.setIntent(newIntent);
        loadExtras();
    }

    @Override
    public void bindEntity(final TaoHaoEntity entity)
    {
        // Posted to the main looper because loadData calls this from its background thread and the
        // base method touches views.
        handler_.post(new Runnable() {

            @Override
            public void run()
            {
                TaohaoActivity_.super.bindEntity(entity);
            }
        });
        
    }

    @Override
    public void showToast(final String message)
    {
        // Posted the same way as bindEntity, so toasts can be requested from any thread.
        handler_.post(new Runnable() {

            @Override
            public void run()
            {
                TaohaoActivity_.super.showToast(message);
            }
        });
    }

    @Override
    public void showError(final ApiResult result)
    {
        handler_.post(new Runnable() {

            @Override
            public void run()
            {
                TaohaoActivity_.super.showError(result);
            }
        });
    }

    @Override
    public void loadData()
    {
        // Runs the blocking request off the main thread. A thrown error is forwarded to the
        // default uncaught-exception handler rather than dropped.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute()
            {
                try
                {
                    TaohaoActivity_.super.loadData();
                }
                catch(Throwable throwable)
                {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }
        });
    }
}
