/*
 * Subclass of ShareLoginActivity that binds its views. onCreate registers this activity with a
 * private notifier, then sets the share-login layout. Every setContentView variant notifies that
 * notifier, which calls onViewChanged. There every view field of the base class is looked up, and
 * the register, quick-login, other-account and close buttons and the account list get handlers
 * that call the base class's actions. afterViews runs last.
 */
package com.netease.iplay;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.iplay.widget.AutoAnimImageView;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Looks up the ShareLoginActivity view fields, attaches click handlers, then runs
 * afterViews.
 */
public final class ShareLoginActivity_ extends ShareLoginActivity
        implements HasViews, OnViewChangedListener {

    /**
     * Notifier private to this instance; the onCreate swap routes the listener registration to it.
     */
    private final OnViewChangedNotifier viewBinder = new OnViewChangedNotifier();
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping in viewBinder makes the registration in injectExtras attach to this activity's
        // notifier. The previous notifier is put back right after super.onCreate.
        OnViewChangedNotifier previousViewBinder = OnViewChangedNotifier.replaceNotifier(viewBinder);
        injectExtras(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousViewBinder);
        // Binding happens inside this call, through the overrides below, and it ends by running
        // afterViews.
        setContentView(R.layout.activity_share_login);
    }

    private void injectExtras(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Views must exist before the notify call, because onViewChanged looks them up and then
        // runs afterViews, which reads the account list again.
        super.setContentView(layoutResID);
        viewBinder.notifyViewChanged((HasViews) this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        viewBinder.notifyViewChanged((HasViews) this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        viewBinder.notifyViewChanged((HasViews) this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Below API level 5 the back key does not reach onBackPressed by itself, so a first,
        // non-repeated press is forwarded here. The super call runs in every case.
        if (SdkVersionHelper.getSdkInt() < 5) {
            if (((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0))) {
                onBackPressed();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Runs again on every setContentView, rebinding the fields and re-attaching the handlers.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        // afterViews, quickLogin and resetLoginState use these fields without null checks,
        // so the layout must contain each id.
        quickLoginText = (TextView) hasViews.findViewById(R.id.quickLoginText1);
        otherAccountLogin = (LinearLayout) hasViews.findViewById(R.id.otherAccountLogin);
        shareLoginTopView = (LinearLayout) hasViews.findViewById(R.id.shareLoginTopView);
        promptTextView = (TextView) hasViews.findViewById(R.id.promptTextView);
        progressBar = (AutoAnimImageView) hasViews.findViewById(R.id.progressBar1);
        registerButton = (LinearLayout) hasViews.findViewById(R.id.registerBtn);
        shareLoginPrompt = (TextView) hasViews.findViewById(R.id.shareLoginPrompt);
        accountHeaderImage = (ImageView) hasViews.findViewById(R.id.accountHeaderImage);
        quickLoginBtn = (LinearLayout) hasViews.findViewById(R.id.quickLoginBtn);
        totalView = (LinearLayout) hasViews.findViewById(R.id.totalView);
        accountList = (ListView) hasViews.findViewById(R.id.accountList);
        footView = (LinearLayout) hasViews.findViewById(R.id.footView);
        arrowLayout = (LinearLayout) hasViews.findViewById(R.id.arrowLayout);
        ownAppImage = (ImageView) hasViews.findViewById(R.id.ownAppImage);
        otherAppImage = (ImageView) hasViews.findViewById(R.id.otherAppImage);
        accountName = (TextView) hasViews.findViewById(R.id.accountName);
        // Buttons missing from the layout simply get no handler.
        if (registerButton != null) {
            registerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ShareLoginActivity_.this.openRegister();
                }
            });
        }
        if (quickLoginBtn != null) {
            quickLoginBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Starts the token exchange for the single account that afterViews showed.
                    ShareLoginActivity_.this.quickLogin();
                }
            });
        }
        if (otherAccountLogin != null) {
            otherAccountLogin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the password login screen, unless a list selection has set
                    // loginInProgress.
                    ShareLoginActivity_.this.startLogin();
                }
            });
        }
        View view = hasViews.findViewById(R.id.closeBtn);
        if (view != null) {
            view.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ShareLoginActivity_.this.close();
                }
            });
        }
        // position indexes the same accounts list the adapter was built from in afterViews.
        if (accountList != null) {
            accountList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    ShareLoginActivity_.this.selectAccount(position);
                }
            });
        }
        // Must stay last: afterViews uses the fields bound above.
        afterViews();
    }
}
