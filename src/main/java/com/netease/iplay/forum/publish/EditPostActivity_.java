/*
 * Subclass of the post editor that hooks view-change notification into content setup and moves
 * some work between threads. During super.onCreate it installs this instance's notifier, and each
 * setContentView variant fires that notifier once the content is set. showTaskReward,
 * showResponseError and insertText are posted to a main-looper Handler. loadFormInfo runs on a
 * background executor, so work started there can call those three methods from any thread.
 */
package com.netease.iplay.forum.publish;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.netease.iplay.entity.TaskEntity;
import com.netease.iplay.entity.bbs.BbsResponseEntity;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class EditPostActivity_
    extends EditPostActivity
    implements HasViews
{

    private final OnViewChangedNotifier annotationHelper = new OnViewChangedNotifier();
    private Handler mainHandler;

    public EditPostActivity_() {
        // The handler is bound to the main looper, so posted runnables run on the UI thread
        // whichever thread calls the overridden methods.
        mainHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void onCreate(Bundle bundle) {
        // This instance's notifier is swapped in before super.onCreate and the previous one is
        // restored after it, so views registered during creation report to this activity's helper
        // only.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(annotationHelper);
        injectExtras_(bundle);
        super.onCreate(bundle);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    private void injectExtras_(Bundle bundle) {
    }

    @Override
    public void setContentView(int i) {
        super.setContentView(i);
        annotationHelper.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams layoutparams) {
        super.setContentView(view, layoutparams);
        annotationHelper.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        annotationHelper.notifyViewChanged(this);
    }

    @Override
    public boolean onKeyDown(int i, KeyEvent keyevent) {
        // On SDK versions below 5 only, key code 4 (the back key) with no repeat calls
        // onBackPressed. The event is still passed to super in every case.
        if (SdkVersionHelper.getSdkInt() < 5) {
            if (i == 4 && keyevent.getRepeatCount() == 0)
            {
                onBackPressed();
            }
        }
        return super.onKeyDown(i, keyevent);
    }

    @Override
    public void showTaskReward(final TaskEntity taskEntity) {
        // Posting makes the call asynchronous: it returns at once and the reward shows on a later
        // pass of the main loop.
        mainHandler.post(new Runnable() {

            @Override
            public void run() {
                EditPostActivity_.super.showTaskReward(taskEntity);
            }

        }
        );
    }

    @Override
    public void showResponseError(final BbsResponseEntity response) {
        mainHandler.post(new Runnable() {

            @Override
            public void run() {
                EditPostActivity_.super.showResponseError(response);
            }

        }
        );
    }

    @Override
    public void insertText(final String s) {
        mainHandler.post(new Runnable() {

            @Override
            public void run() {
                EditPostActivity_.super.insertText(s);
            }

        }
        );
    }

    @Override
    public void loadFormInfo() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    // This runs off the UI thread with zero delay. A Throwable goes to the default
                    // uncaught exception handler, so it is not lost inside the executor.
                    EditPostActivity_.super.loadFormInfo();
                    return;
                }
                catch (Throwable throwable) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }

        }
        );
    }
}
