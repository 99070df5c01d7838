/*
 * Extends MeFragment to hook it into the Android lifecycle: four broadcast receivers, click
 * handlers for its views, and thread switching for several methods. onCreate fills the intent
 * filters and registers this fragment with the helper notifier, then registers the receivers on
 * the hosting activity; onDestroy unregisters them. After the view exists, onViewCreated makes the
 * helper call onViewChanged, which looks up each view by id through rootView, attaches click
 * listeners that call the base class's open and select methods, and then calls refreshAll.
 * uploadAvatar runs on the BackgroundExecutor pool, while showTaskCredit, onUploadError,
 * updateMsgDrop and refreshAfterUpload are posted to the main looper.
 */
package com.netease.iplay.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.iplay.R;
import com.netease.iplay.api.ApiResult;
import com.netease.iplay.entity.TaskEntity;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MeFragment_ extends MeFragment
        implements HasViews, OnViewChangedListener {
    /**
     * Holds the view returned by the base onCreateView; it is null before that and after
     * onDestroyView, and findViewById returns null in those periods.
     */
    private View rootView;
    /**
     * Collects the listener registered during onCreate and calls it back from onViewCreated.
     */
    private final OnViewChangedNotifier helper = new OnViewChangedNotifier();
    private final IntentFilter loginFilter = new IntentFilter();
    private final BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            MeFragment_.this.refreshLoginState();
        }
    };
    /**
     * This filter also matches EVENT_LOGIN, so a single login broadcast reaches both loginReceiver
     * and this receiver, which runs refreshLoginState and then refreshNewsVersion.
     */
    private final IntentFilter creditTaskFilter = new IntentFilter();
    private final BroadcastReceiver creditTaskReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            MeFragment_.this.refreshNewsVersion();
        }
    };
    /**
     * Its single action has no package prefix, so a sender must use exactly that bare action name
     * for showMsgDrop to run.
     */
    private final IntentFilter messageFilter = new IntentFilter();
    private final BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            MeFragment_.this.showMsgDrop();
        }
    };
    private final IntentFilter messageClearFilter = new IntentFilter();
    private final BroadcastReceiver messageClearReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            MeFragment_.this.hideMsgDrop();
        }
    };
    /**
     * Bound to the main looper whichever thread builds the fragment, so every runnable posted
     * through it runs on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle bundle) {
        // Makes helper the current static notifier so that registerOnViewChangedListener inside
        // initFilters adds this fragment to helper; the previous notifier is restored at the end
        // so other objects built later are not bound to this one.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.helper);
        // The filters must hold their actions before the registerReceiver calls below, because an
        // IntentFilter with no actions matches no broadcast.
        initFilters(bundle);
        super.onCreate(bundle);
        // The receivers stay registered on the hosting activity until onDestroy unregisters the
        // same four instances.
        getActivity().registerReceiver(this.loginReceiver, this.loginFilter);
        getActivity().registerReceiver(this.creditTaskReceiver, this.creditTaskFilter);
        getActivity().registerReceiver(this.messageReceiver, this.messageFilter);
        getActivity().registerReceiver(this.messageClearReceiver, this.messageClearFilter);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Missing views give null here, and onViewChanged checks each result, so an id absent from
        // the layout is skipped.
        return this.rootView == null ? null : this.rootView.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        this.rootView = super.onCreateView(inflater, container, bundle);
        return this.rootView;
    }

    @Override
    public void onDestroyView() {
        // Cleared before the base teardown so lookups stop reaching views of the destroyed
        // hierarchy.
        this.rootView = null;
        super.onDestroyView();
    }

    private void initFilters(Bundle bundle) {
        // Registers with whichever notifier is current; onCreate has just made that the helper.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        this.loginFilter.addAction("com.netease.iplay.EVENT_LOGIN");
        this.loginFilter.addAction("com.netease.iplay.EVENT_LOGOUT");
        this.creditTaskFilter.addAction("com.netease.iplay.EVENT_LOGIN");
        this.creditTaskFilter.addAction("com.netease.iplay.EVENT_CREDIT_TASK_CHANGE");
        this.messageFilter.addAction("EVENT_HAS_NEW_MESSAGE");
        this.messageClearFilter.addAction("com.netease.iplay.EVENT_MES_CLEAR");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the base onViewCreated, so the base class finishes its own view setup before
        // onViewChanged binds the click listeners.
        this.helper.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each view id is optional: when the layout lacks it, that click handler is never
        // attached.
        View boonView = hasViews.findViewById(R.id.boon);
        if (boonView != null) {
            boonView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MeFragment_.this.openWelfare();
                }
            });
        }
        View settingRowView = hasViews.findViewById(R.id.settingRow);
        if (settingRowView != null) {
            settingRowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MeFragment_.this.openSetting();
                }
            });
        }
        View collectBtnView = hasViews.findViewById(R.id.collectBtn);
        if (collectBtnView != null) {
            collectBtnView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MeFragment_.this.openFavorites();
                }
            });
        }
        View loginViewView = hasViews.findViewById(R.id.loginView);
        if (loginViewView != null) {
            loginViewView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MeFragment_.this.loginFromMine();
                }
            });
        }
        View taskBtnView = hasViews.findViewById(R.id.taskBtn);
        if (taskBtnView != null) {
            taskBtnView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MeFragment_.this.openTasks();
                }
            });
        }
        View myGamesRowBtnView = hasViews.findViewById(R.id.myGamesRowBtn);
        if (myGamesRowBtnView != null) {
            myGamesRowBtnView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MeFragment_.this.openFocus();
                }
            });
        }
        View cardView = hasViews.findViewById(R.id.card);
        if (cardView != null) {
            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MeFragment_.this.openCard();
                }
            });
        }
        View messegeBtnView = hasViews.findViewById(R.id.messegeBtn);
        if (messegeBtnView != null) {
            messegeBtnView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MeFragment_.this.openMessages();
                }
            });
        }
        View myBoonBtnView = hasViews.findViewById(R.id.myBoonBtn);
        if (myBoonBtnView != null) {
            myBoonBtnView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MeFragment_.this.openMyBoon();
                }
            });
        }
        View imageViewMyphotoView = hasViews.findViewById(R.id.imageViewMyphoto);
        if (imageViewMyphotoView != null) {
            imageViewMyphotoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MeFragment_.this.selectAvatarPic();
                }
            });
        }
        View myCardBtnView = hasViews.findViewById(R.id.myCardBtn);
        if (myCardBtnView != null) {
            myCardBtnView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MeFragment_.this.openMyCard();
                }
            });
        }
        // Called after every listener is attached, and again each time the view is recreated.
        refreshAll();
    }

    @Override
    public void onDestroy() {
        // Unregistration happens before super.onDestroy, while getActivity still returns the host
        // that registered the receivers.
        getActivity().unregisterReceiver(this.loginReceiver);
        getActivity().unregisterReceiver(this.creditTaskReceiver);
        getActivity().unregisterReceiver(this.messageReceiver);
        getActivity().unregisterReceiver(this.messageClearReceiver);
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The base result handling runs first for every request code.
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 goes to onCropResult and 2 to onAvatarPicked; any other value, such as 3,
        // gets no extra handling here.
        switch (requestCode) {
            case 1:
                onCropResult(resultCode, data);
                break;
            case 2:
                onAvatarPicked(resultCode, data);
                break;
            default:
        }
    }

    @Override
    public void showTaskCredit(final TaskEntity task) {
        // Posting means the base method runs later on the UI thread even when called from it.
        // Background work such as the avatar upload can then call it directly.
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                MeFragment_.super.showTaskCredit(task);
            }
        });
    }

    @Override
    public void onUploadError(final ApiResult result) {
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                MeFragment_.super.onUploadError(result);
            }
        });
    }

    @Override
    public void updateMsgDrop() {
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                MeFragment_.super.updateMsgDrop();
            }
        });
    }

    @Override
    public void refreshAfterUpload() {
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                MeFragment_.super.refreshAfterUpload();
            }
        });
    }

    @Override
    public void uploadAvatar(final String filePath) {
        // Queues the base upload on the BackgroundExecutor pool and returns at once, so the caller
        // does not wait for the upload.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    MeFragment_.super.uploadAvatar(filePath);
                } catch (Throwable e) {
                    // Any Throwable from the upload goes to the default uncaught exception handler
                    // instead of being lost on the pool thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }
}
