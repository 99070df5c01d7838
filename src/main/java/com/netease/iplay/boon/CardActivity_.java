/*
 * Binds the close button, tab layout and pager after activity_card is set, then calls afterViews.
 * It uses the same notifier swap in onCreate as the other generated activities, and it routes the
 * first back key press to onBackPressed on SDK levels below 5.
 */
package com.netease.iplay.boon;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.netease.iplay.R;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CardActivity_
        extends CardActivity
        implements HasViews, OnViewChangedListener
{


    /**
     * Owned by this activity; the setContentView overrides report to it after the content is set.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The displaced notifier is restored after super.onCreate, so the swap only covers that
        // call.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        injectExtras_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Fires onViewChanged through the override below, so the views are bound before
        // afterViews runs.
        setContentView(R.layout.activity_card);
    }

    private void injectExtras_(Bundle savedInstanceState) {
        // Registers on the notifier current at this point, which is this activity's own because
        // the swap comes first.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Each variant notifies after setting content, so onViewChanged can look up views; calling
        // it again would run afterViews a second time.
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Before SDK 5, the first back press goes to onBackPressed, and the default handling still
        // follows.
        if ((SdkVersionHelper.getSdkInt() < 5)&&(keyCode == KeyEvent.KEYCODE_BACK)&&(event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // afterViews uses all three fields without null checks, so the layout must contain each of
        // these ids.
        closeButton = ((ImageButton) hasViews.findViewById(R.id.closeBtn));
        tabLayout = ((TabLayout) hasViews.findViewById(R.id.tabLayout));
        viewPager = ((ViewPager) hasViews.findViewById(R.id.pager));
        afterViews();
    }

}
