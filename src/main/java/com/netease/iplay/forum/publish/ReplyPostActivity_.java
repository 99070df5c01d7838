/*
 * Subclass of ReplyPostActivity wired for the AndroidAnnotations runtime. It routes view-change
 * notices through its own notifier, moves three UI methods onto the main thread, and runs
 * loadUploadInfo on a background executor. Each override defers to the superclass version and
 * changes only the thread or notifier it runs under.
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

public final class ReplyPostActivity_ extends ReplyPostActivity
    implements HasViews
{

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installs this activity's notifier for the duration of super.onCreate, so view bindings
        // registered there attach to it, then restores the previous notifier.
        OnViewChangedNotifier previous = OnViewChangedNotifier.replaceNotifier(annotationState);
        restoreState(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previous);
    }

    private void restoreState(Bundle b) {}

    @Override
    public void setContentView(int layoutResId) {
        super.setContentView(layoutResId);
        // Each setContentView variant notifies after the layout is in place, so bound views can be
        // looked up.
        annotationState.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        annotationState.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        annotationState.notifyViewChanged(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On SDK versions below 5 the back key is mapped to onBackPressed by hand; the event still
        // goes on to the superclass.
        if ((SdkVersionHelper.getSdkInt() < 5) && (keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void handleResponseError(final BbsResponseEntity response) {
        // Posted to the main looper, so callers on any thread can use it; the superclass method
        // runs later, not before this returns.
        mainHandler.post(new Runnable() {


            @Override
            public void run() {
                ReplyPostActivity_.super.handleResponseError(response);
            }

        }
        );
    }

    @Override
    public void insertText(final String text) {
        // Uses the same main-thread posting as handleResponseError, so the text is inserted
        // asynchronously.
        mainHandler.post(new Runnable() {


            @Override
            public void run() {
                ReplyPostActivity_.super.insertText(text);
            }

        }
        );
    }

    @Override
    public void showTaskReward(final TaskEntity task) {
        mainHandler.post(new Runnable() {


            @Override
            public void run() {
                ReplyPostActivity_.super.showTaskReward(task);
            }

        }
        );
    }

    @Override
    public void loadUploadInfo() {
        // Runs the superclass loading off the calling thread and returns at once.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ReplyPostActivity_.super.loadUploadInfo();
                } catch (Throwable e) {
                    // A failure is handed to the default uncaught-exception handler instead of
                    // staying inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    private final OnViewChangedNotifier annotationState = new OnViewChangedNotifier();
    /**
     * Bound to the main looper, whichever thread creates the activity.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

}
