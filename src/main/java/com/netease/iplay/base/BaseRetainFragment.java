/*
 * Fragment that builds its root view once with onInitView and returns the same view on every later
 * onCreateView. onDestroyView detaches that view from its parent so it can be attached again, and
 * clears pending work on a Handler. postRunnable and postRunnableDelay post to that Handler while
 * the activity is running, recreating it if needed.
 */
package com.netease.iplay.base;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

public abstract class BaseRetainFragment extends BaseFragment {

    private View rootView;
    private boolean isDestroyed = false;
    private Handler mHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Creates the Handler on the thread running onCreate.
        getHandler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // onInitView and onInitViewFinished run only on the first view creation; later creations
        // reuse the cached view.
        if (rootView == null) {
            rootView = onInitView(inflater, container, savedInstanceState);
            onInitViewFinished();
        }
        return rootView;
    }

    protected void onInitViewFinished() {
        // do nothing default
    }

    @Override
    public void onDestroyView() {
        if (mHandler != null) {
            // Drops every pending runnable and message, so queued work does not run after the view
            // is torn down.
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        super.onDestroyView();
        isDestroyed = true;
        if (rootView != null) {
            // A view may have only one parent, so the cached root is removed here before a later
            // onCreateView returns it again.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
    }

    public View getRootView() {
        return rootView;
    }

    public abstract View onInitView(LayoutInflater inflater, ViewGroup container,
                                    Bundle savedInstanceState);

    public void toast(String msg) {
        if (!isActivityFinished()) {
            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
        }
    }

    private Handler getHandler() {
        if (mHandler == null) {
            mHandler = new Handler();
        }
        return mHandler;
    }

    public void postRunnable(Runnable runnable) {
        // getHandler never returns null, so after onDestroyView a post creates a fresh Handler.
        if (!isActivityFinished() && getHandler() != null) {
            mHandler.post(runnable);
        }
    }

    public void postRunnableDelay(Runnable runnable, long delay) {
        if (!isActivityFinished() && getHandler() != null) {
            mHandler.postDelayed(runnable, delay);
        }
    }

    public boolean isDestroyed() {
        return isDestroyed;
    }
}
