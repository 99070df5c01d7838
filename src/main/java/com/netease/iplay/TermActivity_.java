/*
 * Extends TermActivity so that the card name from the launching intent is copied into title during
 * onCreate, and the list, title and tap views are bound once the layout is set. onCreate first
 * installs this instance's own notifier and registers the activity with it. It then reads the
 * extras, runs the parent onCreate, restores the previous notifier and finally sets the layout.
 * Each setContentView overload asks the notifier to call onViewChanged, which attaches the
 * listeners and ends with afterViews. Extras are read again whenever setIntent replaces the
 * intent.
 */
package com.netease.iplay;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.iplay.entity.TermEntity;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TermActivity_
    extends TermActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Holds the listeners registered while it was the current notifier, and is told of every
     * content view change on this activity.
     */
    private final OnViewChangedNotifier annotationHelper = new OnViewChangedNotifier();

    private void bindAnnotations(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        loadIntentExtras();
    }

    /**
     * The CARD_NAME extra is copied only when the key is present, so a missing extra leaves title
     * as it was.
     */
    private void loadIntentExtras() {
        Bundle mExtras = getIntent().getExtras();
        if (mExtras != null) {
            if(mExtras.containsKey("CARD_NAME")) {
                this.title = mExtras.getString("CARD_NAME");
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // registerOnViewChangedListener adds to whichever notifier is current, so this instance's
        // notifier must be installed before registering. The previous notifier is put back
        // afterwards so that other screens' registrations stay apart.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(annotationHelper);
        bindAnnotations(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_term);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        annotationHelper.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        annotationHelper.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        annotationHelper.notifyViewChanged(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Before SDK 5 there was no onBackPressed callback, so a
        // first, non-repeated back press is routed to it by hand.
        if (org.androidannotations.api.SdkVersionHelper.getSdkInt() < 5 && (keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        listView = ((ListView) hasViews.findViewById(R.id.listView));
        titleView = ((TextView) hasViews.findViewById(R.id.nameText));
        {
            View view = hasViews.findViewById(R.id.blankView);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    public void onClick(View view) {
                        onBackClick();
                    }

                });
            }
        }
        //增加监听器
        if(listView !=null){
        	listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The adapter's items must be TermEntity objects, because any other type fails
					// this cast when its row is tapped.
					TermEntity entity = (TermEntity) parent.getAdapter().getItem(position);
					selectTerm(entity);
				}
			});
        }
        // Runs last so that afterViews sees listView and titleView already assigned.
        afterViews();
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        loadIntentExtras();
    }

}
