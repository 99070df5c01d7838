/*
 * Adds view lookup, argument injection and background threading to NicknameDialog using the
 * AndroidAnnotations runtime classes. onCreate registers this fragment with its own notifier and
 * reads USER_INFO from the arguments; once the view exists, onViewCreated triggers onViewChanged,
 * which looks up every view and calls refresh. loadExtraNicknames is overridden so the parent's
 * network calls run on a background executor rather than on the calling thread.
 */
package com.netease.iplay.dialog;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.iplay.R;
import com.netease.iplay.entity.UserInfoEntity;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class NicknameDialog_
        extends NicknameDialog
        implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier viewHelper = new OnViewChangedNotifier();
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private View rootView;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in for the duration of init_ so that
        // registerOnViewChangedListener attaches this fragment to viewHelper, then the previous
        // notifier is restored.
        OnViewChangedNotifier previousViewInjectorHolder = OnViewChangedNotifier.replaceNotifier(viewHelper);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousViewInjectorHolder);
    }

    @Override

    public View findViewById(int id) {
        // Returns null until onCreateView has run and after onDestroyView, so lookups outside that
        // window find nothing.
        if (rootView == null) {
            return null;
        }
        return rootView.findViewById(id);
    }

    @Override

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // NicknameDialog does not override onCreateView, so the Fragment default returns null and
        // the nickname layout is inflated here.
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.dailog_nickname, container, false);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Dropping the root view makes findViewById return null once the view is gone.
        rootView = null;
        super.onDestroyView();
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged once the view exists, so the view fields are set before refresh uses
        // them.
        viewHelper.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        avatarView = (ImageView) hasViews.findViewById(R.id.imageViewMyphoto);
        kidNicknameView = (TextView) hasViews.findViewById(R.id.textViewKID);
        kidLayout = hasViews.findViewById(R.id.linearlayoutKID);
        welcomeView = (TextView) hasViews.findViewById(R.id.textViewWelcom);
        pidNicknameView = (TextView) hasViews.findViewById(R.id.textViewPID);
        pidLayout = hasViews.findViewById(R.id.linearlayoutPID);
        refresh();
    }

    /**
     * Without a USER_INFO argument userInfo stays null, and the greeting shows without a nickname.
     */
    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_ != null) {
            if (args_.containsKey("USER_INFO")) {
                userInfo = ((UserInfoEntity) args_.getSerializable("USER_INFO"));
            }
        }
    }

    @Override
    public void loadExtraNicknames() {
        // The task has an empty id and serial and a 1000 ms delay, so the requests start about one
        // second after the call and run off the calling thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 1000, "") {
            @Override
            public void execute() {
                try {
                    NicknameDialog_.super.loadExtraNicknames();
                } catch (Throwable e) {
                    // Any throwable is handed to the default uncaught-exception handler for the
                    // current thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }
}
