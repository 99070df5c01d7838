/*
 * Subclass of SettingPushActivity that wires up its views. onCreate registers this activity with a
 * private notifier while that notifier is the current one, then sets the push-settings layout.
 * Each setContentView variant notifies that notifier, which calls onViewChanged. There the five
 * switch fields and the title are looked up, the close button and extraSwitch get listeners, and
 * afterViews runs. So binding, and afterViews, run again after any later setContentView call.
 */
package com.netease.iplay;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Binds the SettingPushActivity view fields and listeners once a content view is set, then calls
 * afterViews.
 */
public final class SettingPushActivity_ extends SettingPushActivity
        implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier viewBinder = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes viewBinder the current notifier so that the registration in injectExtras lands on
        // it. The previous notifier is restored after super.onCreate so that later instances don't
        // register with this activity's notifier.
        OnViewChangedNotifier previousViewBinder = OnViewChangedNotifier.replaceNotifier(viewBinder);
        injectExtras(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousViewBinder);
        setContentView(R.layout.activity_setting_push);
    }

    private void injectExtras(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        // The super call comes first so the new views exist before onViewChanged looks them up.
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
        // Below API level 5 the platform does not route the back key to onBackPressed, so a first
        // press (repeat count 0) is forwarded here. On later levels only the super call does
        // anything.
        if (SdkVersionHelper.getSdkInt() < 5) {
            if (((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0))) {
                onBackPressed();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Any id missing from the layout leaves its field null. Only the close button and
        // extraSwitch are null-checked before a listener is attached here.
        forumSwitch = (CheckBox) hasViews.findViewById(R.id.forumMessageSwitch);
        newsSwitch = (CheckBox) hasViews.findViewById(R.id.newsMessageSwitch);
        packageSwitch = (CheckBox) hasViews.findViewById(R.id.packageMessageSwitch);
        featuredSwitch = (CheckBox) hasViews.findViewById(R.id.jingxuanMessageSwitch);
        extraSwitch = (CheckBox) hasViews.findViewById(R.id.troubleFreeSwitch);
        titleText = (TextView) hasViews.findViewById(R.id.titleText);
        View view = hasViews.findViewById(R.id.closeBtn);
        if (view != null) {
            view.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SettingPushActivity_.this.close();
                }
            });
        }
        if (extraSwitch != null) {
            extraSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    SettingPushActivity_.this.onNotDisturbChanged(buttonView, isChecked);
                }
            });
        }
        // Runs last because afterViews may use the fields bound above.
        afterViews();
    }
}
