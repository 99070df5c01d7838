/*
 * AsyncTask base that runs runTask on the background thread and captures any Throwable instead of
 * letting it escape. On the main thread it routes the outcome to onTaskError or onTaskResult. The
 * context is held weakly. When it has been collected, or is a BaseActivity that is finishing,
 * result, progress and cancel hooks are skipped, and onPreExecute cancels the task before it runs.
 */
package com.netease.iplay.base;

import android.content.Context;
import android.os.AsyncTask;

import com.netease.iplay.exception.IplayException;

import java.lang.ref.WeakReference;

/**
 * 带有异常处理的AsyncTask
 */
public abstract class BaseAsyncTask<Params, Progress, Result>
        extends AsyncTask<Params, Progress, Result> {
    protected WeakReference<Context> contextRef;
    protected String contextClassName;
    protected Throwable exception = null;

    public BaseAsyncTask(Context context) {
        this.contextRef = new WeakReference<>(context);
        this.contextClassName = context.getClass().getName();
    }

    //可被子类重写
    protected void onTaskCancelled() { }
    protected void onTaskProgress(Progress... values) { }
    protected void onTaskError(Throwable throwable) { }

    protected abstract Result runTask(Params... ps) throws IplayException;
    protected abstract void onTaskResult(Result result);

    protected Context getContext() {
        return contextRef == null ? null : contextRef.get();
    }

    private boolean isContextFinished() {
        // A collected context counts as finished. Other contexts that are still alive and not a
        // BaseActivity never count as finished.
        if (contextRef == null || contextRef.get() == null) {
            return true;
        }
        Context activityContext = contextRef.get();
        boolean isFinished = false;
        if (activityContext instanceof BaseActivity) {
            BaseActivity activity = (BaseActivity) activityContext;
            isFinished = activity.isFinishing();
        }
        return isFinished;
    }

    @Override
    protected Result doInBackground(Params... ps) {
        // Thread names look like "com.x.MyTask#com.x.MainActivity", which ties the worker thread
        // to its task and context class.
        Thread.currentThread().setName(this.getClass().getName() + "#" + contextClassName);
        Result result = null;
        try {
            // Any Throwable leaves result null and is stored in exception, which onPostExecute
            // checks before onTaskResult.
            result = runTask(ps);
        } catch (Throwable e) {
            e.printStackTrace();
            exception = e;
        }
        return result;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (isContextFinished()) {
            cancel(true);
        }
    }

    @Override
    @Deprecated
    protected void onPostExecute(Result result) {
        super.onPostExecute(result);
        if (!isContextFinished()) {
            if (exception != null) {
                onTaskError(exception);
            } else {
                onTaskResult(result);
            }
        }
    }

    @Override
    @Deprecated
    protected void onProgressUpdate(Progress... values) {
        super.onProgressUpdate(values);
        if (!isContextFinished()) {
            onTaskProgress(values);
        }
    }

    @Override
    @Deprecated
    protected void onCancelled() {
        super.onCancelled();
        if (!isContextFinished()) {
            onTaskCancelled();
        }
    }
}
