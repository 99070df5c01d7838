/*
 * Binds the success screen's layout to the fields and click handlers of ShowSuccessActivity, and
 * fills that class from the launching intent's extras. onCreate reads the extras and the clipboard
 * service while this instance's injector is installed. Setting the content view then makes the
 * injector call onViewChanged, which looks up the views, attaches the click listeners and calls
 * afterViews last. The injector and uiHandler are per-instance state. renderGiftPackage and
 * showToast go through uiHandler, so their base versions run on the main thread. setIntent
 * refreshes the extras fields but does not touch the views.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.iplay.entity.GameEntity;
import com.netease.iplay.entity.GotGiftPackageEntity;
import com.netease.iplay.widget.ScaleAllImageView;
import com.netease.iplay.widget.autofittextview.AutofitTextView;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ShowSuccessActivity_ extends ShowSuccessActivity implements HasViews, OnViewChangedListener {
    /**
     * Bound to the main looper, so posted work runs on the UI thread. A post made from the UI
     * thread still waits until the current message, such as onCreate, has returned.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * Each activity keeps its own notifier, and the setContentView overloads call it directly
     * rather than through the static current one.
     */
    private final OnViewChangedNotifier injector = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this injector the current notifier so the registration inside initFromBundle lands
        // on it. The previous notifier is kept so it can be put back after super.onCreate.
        OnViewChangedNotifier previousInjector = OnViewChangedNotifier.replaceNotifier(injector);
        initFromBundle(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousInjector);
        // Runs after the previous notifier is restored. That causes no problem because
        // notifyViewChanged uses the injector field, and the extras and clipboard are already set
        // when onViewChanged and afterViews run.
        setContentView(R.layout.activity_show_success);
    }

    private void initFromBundle(Bundle savedInstanceState) {
        // Must happen while this injector is the current notifier; otherwise notifyViewChanged
        // would find no listener and no view would be bound.
        OnViewChangedNotifier.registerOnViewChangedListener((OnViewChangedListener) this);
        this.clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        readIntentExtras();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every content change rebinds all fields and ends in afterViews again, so rendering
        // repeats on each call to any of the three overloads.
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
        // Below API level 5 the platform does not call onBackPressed
        // itself, so only the first press (repeat count 0) is forwarded here, and held-key repeats
        // are not.
        if (SdkVersionHelper.getSdkInt() < 5 && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            onBackPressed();
        }
        // The event always continues to the default handling as well, also after onBackPressed has
        // run.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each field takes whatever view the id finds, or null if the layout lacks it. A view
        // whose type differs from the cast makes the cast throw ClassCastException.
        this.followText = (TextView) hasViews.findViewById(R.id.att_text);
        this.progressView = hasViews.findViewById(R.id.autoAnimImg);
        this.shareButtonText = (TextView) hasViews.findViewById(R.id.shareCode);
        this.hintText = (TextView) hasViews.findViewById(R.id.seq);
        this.titleText = (TextView) hasViews.findViewById(R.id.time);
        this.cardView = hasViews.findViewById(R.id.progressBarArea);
        this.validityText = (TextView) hasViews.findViewById(R.id.tvDelay);
        this.statusText = (TextView) hasViews.findViewById(R.id.successSaved);
        this.cardPasswordText = (AutofitTextView) hasViews.findViewById(R.id.giftPw);
        this.cardDataRow = (LinearLayout) hasViews.findViewById(R.id.linearyaohao);
        this.followRow = (LinearLayout) hasViews.findViewById(R.id.linearFollow);
        this.followButton = (LinearLayout) hasViews.findViewById(R.id.att);
        this.gameNameText = (TextView) hasViews.findViewById(R.id.gameTitleText);
        this.actionButton = (Button) hasViews.findViewById(R.id.copyNumBtn);
        this.cardNumberLabel = (TextView) hasViews.findViewById(R.id.giftNumLabel);
        this.followIcon = (ImageView) hasViews.findViewById(R.id.att_img);
        this.cardCover = (ScaleAllImageView) hasViews.findViewById(R.id.imageView1);
        this.passwordRow = (LinearLayout) hasViews.findViewById(R.id.linearPw);
        this.cardTextRow = (LinearLayout) hasViews.findViewById(R.id.lineartaohao);
        this.cardNumberText = (AutofitTextView) hasViews.findViewById(R.id.giftNum);
        View shareWeibo = hasViews.findViewById(R.id.shareSina);
        // The null checks let a layout without a given button skip its listener instead of
        // failing.
        if (shareWeibo != null) {
            shareWeibo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ShowSuccessActivity_.this.shareCardMode6();
                }
            });
        }
        View shareWeixin = hasViews.findViewById(R.id.shareWeixin);
        if (shareWeixin != null) {
            shareWeixin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ShowSuccessActivity_.this.shareCardMode2();
                }
            });
        }
        View copyPwBtn = hasViews.findViewById(R.id.copyPwBtn);
        if (copyPwBtn != null) {
            copyPwBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ShowSuccessActivity_.this.copyCardPassword();
                }
            });
        }
        View buttonArea = hasViews.findViewById(R.id.buttonArea);
        if (buttonArea != null) {
            buttonArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ShowSuccessActivity_.this.followGame();
                }
            });
        }
        View shareFriend = hasViews.findViewById(R.id.shareFriend);
        if (shareFriend != null) {
            shareFriend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ShowSuccessActivity_.this.shareCardMode3();
                }
            });
        }
        // Uses the field bound above, so the action button gets a listener only when that lookup
        // found it.
        if (this.actionButton != null) {
            this.actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ShowSuccessActivity_.this.onActionClick();
                }
            });
        }
        View closeDialog = hasViews.findViewById(R.id.closeDialogBtn);
        if (closeDialog != null) {
            closeDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ShowSuccessActivity_.this.finishWithResult();
                }
            });
        }
        View shareYixin = hasViews.findViewById(R.id.shareYixin);
        if (shareYixin != null) {
            shareYixin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ShowSuccessActivity_.this.shareCardMode0();
                }
            });
        }
        // Called last, so every field and listener is in place before afterViews uses them.
        afterViews();
    }

    private void readIntentExtras() {
        // Reads only the keys that are present. An absent key leaves its field as it was, so a
        // later intent without GAME keeps the earlier game. With no extras at all, nothing
        // changes.
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null) {
            if (extras_.containsKey("CARD_ID")) {
                this.cardId = extras_.getString("CARD_ID");
            }
            if (extras_.containsKey("GOT_GIFTPACKAGE")) {
                // The cast throws ClassCastException if the extra holds another Serializable type.
                this.giftPackage = (GotGiftPackageEntity) extras_.getSerializable("GOT_GIFTPACKAGE");
            }
            if (extras_.containsKey("delay")) {
                this.validPeriod = extras_.getString("delay");
            }
            if (extras_.containsKey("welfare_type")) {
                this.boonType = extras_.getString("welfare_type");
            }
            if (extras_.containsKey("GAME")) {
                this.game = (GameEntity) extras_.getSerializable("GAME");
            }
            if (extras_.containsKey("CARD_NAME")) {
                this.cardTitle = extras_.getString("CARD_NAME");
            }
            if (extras_.containsKey("is_welfare")) {
                // getBoolean is called only when the key exists, so an absent is_welfare keeps the
                // field's prior value rather than resetting it to false.
                this.savedToBoon = extras_.getBoolean("is_welfare");
            }
            if (extras_.containsKey("TERM_ID")) {
                this.cardSecret = extras_.getString("TERM_ID");
            }
        }
    }

    @Override
    public void setIntent(Intent intent) {
        // Re-reads the extras so the fields match getIntent, but the views are not rebound and
        // afterViews does not run again.
        super.setIntent(intent);
        readIntentExtras();
    }

    @Override
    public void renderGiftPackage(final GotGiftPackageEntity gotGiftPackage, final GameEntity game) {
        // Deferred to the main thread, so a caller on a worker thread can use it. The arguments
        // are the values captured at call time.
        this.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                ShowSuccessActivity_.super.renderGiftPackage(gotGiftPackage, game);
            }
        });
    }

    @Override
    public void showToast(final String tip) {
        // Posted on the same queue as renderGiftPackage, so toasts and renders run in the order
        // they were called.
        this.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                ShowSuccessActivity_.super.showToast(tip);
            }
        });
    }
}
