/*
 * Connects the layout to ShowYaohaoSuccessActivity. onCreate reads the intent extras while this
 * instance's injector is installed. Setting the content view then makes the injector call
 * onViewChanged, which binds the view fields, attaches a click listener to each button it finds
 * and calls afterViews last. updateFollowIcon and bindGiftInfo are routed through uiHandler, so
 * their base versions run later on the main thread, in the order they were posted. setIntent
 * refreshes only the extras fields.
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

import com.netease.iplay.entity.GameEntity;
import com.netease.iplay.entity.GotGiftPackageEntity;
import com.netease.iplay.widget.ScaleAllImageView;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ShowYaohaoSuccessActivity_ extends ShowYaohaoSuccessActivity implements HasViews, OnViewChangedListener {
    /**
     * One main-looper queue runs posted work first in, first out, so calls to bindGiftInfo and
     * updateFollowIcon keep their order.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper());
    private final OnViewChangedNotifier injector = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this injector current while initFromBundle registers the listener; the previous
        // notifier is restored after super.onCreate.
        OnViewChangedNotifier previousInjector = OnViewChangedNotifier.replaceNotifier(injector);
        // Extras are in place before super.onCreate, and well before afterViews reads them.
        initFromBundle(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousInjector);
        // Triggers onViewChanged, which binds the fields and ends in afterViews. No
        // clipboard is fetched here, because afterViews does it.
        setContentView(R.layout.activity_show_yaohao_success);
    }

    private void initFromBundle(Bundle savedInstanceState) {
        // Registers on whichever notifier is current, which onCreate has just made this injector.
        // Without this step notifyViewChanged would reach no listener and no field would be bound.
        OnViewChangedNotifier.registerOnViewChangedListener((OnViewChangedListener) this);
        readIntentExtras();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Any content change rebinds the fields and re-runs afterViews, which creates a new
        // ShareHelper each time.
        this.injector.notifyViewChanged((HasViews) this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        this.injector.notifyViewChanged((HasViews) this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        this.injector.notifyViewChanged((HasViews) this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Below API level 5, only the first press is forwarded to
        // onBackPressed, and repeats are not.
        if (SdkVersionHelper.getSdkInt() < 5 && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            onBackPressed();
        }
        // The event always goes on to the default handling as well.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Views the layout lacks come back null, and a view whose type differs from the cast
        // throws ClassCastException here.
        this.followIcon = (ImageView) hasViews.findViewById(R.id.button1);
        this.followLayout = (LinearLayout) hasViews.findViewById(R.id.linearFollow);
        this.yaohaoLayout = (LinearLayout) hasViews.findViewById(R.id.linearyaohao);
        this.pwLayout = (LinearLayout) hasViews.findViewById(R.id.linearPw);
        this.timeText = (TextView) hasViews.findViewById(R.id.time);
        this.gameTitle = (TextView) hasViews.findViewById(R.id.gameTitleText);
        this.seqText = (TextView) hasViews.findViewById(R.id.seq);
        this.gameCover = (ScaleAllImageView) hasViews.findViewById(R.id.imageView1);
        this.progressArea = hasViews.findViewById(R.id.progressBarArea);
        this.endTimeText = (TextView) hasViews.findViewById(R.id.showTime);
        this.shareLabel = (TextView) hasViews.findViewById(R.id.shareCode);
        View shareFriend = hasViews.findViewById(R.id.shareFriend);
        // Buttons missing from the layout are skipped rather than failing.
        if (shareFriend != null) {
            shareFriend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The share buttons call the base share methods, which need the ShareHelper
                    // that afterViews creates.
                    ShowYaohaoSuccessActivity_.this.shareToFriend();
                }
            });
        }
        View copyNumBtn = hasViews.findViewById(R.id.copyNumBtn);
        if (copyNumBtn != null) {
            copyNumBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ShowYaohaoSuccessActivity_.this.onCopyNumClick();
                }
            });
        }
        View shareWeixin = hasViews.findViewById(R.id.shareWeixin);
        if (shareWeixin != null) {
            shareWeixin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ShowYaohaoSuccessActivity_.this.shareToWeixin();
                }
            });
        }
        View closeDialogBtn = hasViews.findViewById(R.id.closeDialogBtn);
        if (closeDialogBtn != null) {
            closeDialogBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Closing finishes with the fixed result code held in the base class.
                    ShowYaohaoSuccessActivity_.this.finishWithResult();
                }
            });
        }
        View shareSina = hasViews.findViewById(R.id.shareSina);
        if (shareSina != null) {
            shareSina.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ShowYaohaoSuccessActivity_.this.shareToSina();
                }
            });
        }
        View buttonArea = hasViews.findViewById(R.id.buttonArea);
        if (buttonArea != null) {
            // Tapping the follow area starts toggleFollow, whose icon updates are posted through
            // the override below.
            buttonArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ShowYaohaoSuccessActivity_.this.toggleFollow();
                }
            });
        }
        View shareYixin = hasViews.findViewById(R.id.shareYixin);
        if (shareYixin != null) {
            shareYixin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ShowYaohaoSuccessActivity_.this.shareToYixin();
                }
            });
        }
        View copyPwBtn = hasViews.findViewById(R.id.copyPwBtn);
        if (copyPwBtn != null) {
            copyPwBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ShowYaohaoSuccessActivity_.this.onCopyPwClick();
                }
            });
        }
        // Last step, after every field and listener is set, since afterViews and the bindGiftInfo
        // it posts read those fields.
        afterViews();
    }

    private void readIntentExtras() {
        // Only keys that are present overwrite fields, so with no extras, or with a later intent
        // that lacks a key, the earlier values stay. getBoolean runs only when is_welfare exists,
        // so that field is never reset to false.
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null) {
            if (extras_.containsKey("CARD_ID")) {
                this.cardId = extras_.getString("CARD_ID");
            }
            if (extras_.containsKey("GOT_GIFTPACKAGE")) {
                // A value of another Serializable type makes the cast throw ClassCastException.
                this.giftPackage = (GotGiftPackageEntity) extras_.getSerializable("GOT_GIFTPACKAGE");
            }
            if (extras_.containsKey("TERM_ID")) {
                this.termId = extras_.getString("TERM_ID");
            }
            if (extras_.containsKey("welfare_type")) {
                this.welfareType = extras_.getString("welfare_type");
            }
            if (extras_.containsKey("GAME")) {
                this.game = (GameEntity) extras_.getSerializable("GAME");
            }
            if (extras_.containsKey("is_welfare")) {
                this.isWelfare = extras_.getBoolean("is_welfare");
            }
            if (extras_.containsKey("CARD_NAME")) {
                this.cardName = extras_.getString("CARD_NAME");
            }
        }
    }

    @Override
    public void setIntent(Intent intent) {
        // Keeps the fields in step with the new intent without rebinding the views or rerunning
        // afterViews.
        super.setIntent(intent);
        readIntentExtras();
    }

    @Override
    public void updateFollowIcon(final Boolean follow) {
        // toggleFollow posts null first and the final state later, so the progress area always
        // shows before the result icon. When called from afterViews, this post follows the queued
        // bindGiftInfo, so binding runs before the icon is set.
        this.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                ShowYaohaoSuccessActivity_.super.updateFollowIcon(follow);
            }
        });
    }

    @Override
    public void bindGiftInfo(final GotGiftPackageEntity giftPackage, final GameEntity game) {
        // Posting defers binding until after the rest of afterViews, so the share setup and
        // follow-row visibility there run first. The arguments used are the values captured at
        // call time.
        this.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                ShowYaohaoSuccessActivity_.super.bindGiftInfo(giftPackage, game);
            }
        });
    }
}
