/*
 * Subclass of ForumThreadDetailFragment that moves calls onto the right thread. fillData, onError
 * and callJS are reposted to the main looper, while refreshData, loadNextPageData and
 * loadPrePageData run on BackgroundExecutor. Loaders running in the background can therefore hand
 * results straight to the UI wrappers. It also keeps the root view so findViewById works from the
 * fragment, and routes view-change notification through its own OnViewChangedNotifier.
 */
package com.netease.iplay.forum.detail;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.iplay.entity.bbs.BbsResponseEntity;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ForumThreadDetailFragment_
    extends ForumThreadDetailFragment
    implements HasViews
{

    private Handler mainHandler;
    private View rootView;
    private final OnViewChangedNotifier injectionHolder = new OnViewChangedNotifier();

    public ForumThreadDetailFragment_() {
        // Bound to the main looper, so posted runnables run on the UI thread no matter which
        // thread calls the wrappers.
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public void onCreate(Bundle savedInstanceState) {
        // The holder is swapped in only while super.onCreate runs, so listeners registered then
        // attach to this fragment's notifier; the previous holder is restored afterwards.
        OnViewChangedNotifier _previousInjectionHolder = OnViewChangedNotifier.replaceNotifier(injectionHolder);
        injectArguments(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(_previousInjectionHolder);
    }

    @Override
	public View findViewById(int id) {
        // Before onCreateView and after onDestroyView there is no root, and lookups return null.
        if (rootView == null) {
            return null;
        }
        return rootView.findViewById(id);
    }

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        return rootView;
    }

    @Override
	public void onDestroyView() {
        rootView = null;
        super.onDestroyView();
    }

    private void injectArguments(Bundle savedInstanceState) {
    }

    @Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Notifies only after super.onViewCreated, so listeners see the finished view.
        injectionHolder.notifyViewChanged(this);
    }


    @Override
	public void fillData(final String htmlContent) {
        // The superclass version runs later on the main thread, after the message already queued,
        // not inside the caller's thread.
        mainHandler.post(new Runnable() {


            @Override
			public void run() {
                ForumThreadDetailFragment_.super.fillData(htmlContent);
            }
        });
    }

    @Override
	public void onError(final BbsResponseEntity error) {
        mainHandler.post(new Runnable() {


            @Override
			public void run() {
                ForumThreadDetailFragment_.super.onError(error);
            }
        });
    }

	@Override
	public void callJS(final String script) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				ForumThreadDetailFragment_.super.callJS(script);
			}
		});
		
	}
	
	@Override
	public void refreshData() {
        // The superclass work runs off the main thread; any Throwable is passed to the default
        // uncaught handler instead of being dropped inside the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
			public void execute() {
                try {
                    ForumThreadDetailFragment_.super.refreshData();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
);
    }

	@Override
	public void loadNextPageData() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
			public void execute() {
                try {
                    ForumThreadDetailFragment_.super.loadNextPageData();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
);
	}

	@Override
	public void loadPrePageData() {
		BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
			@Override
			public void execute() {
				try {
					ForumThreadDetailFragment_.super.loadPrePageData();
				} catch (Throwable e) {
					Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
				}
			}
		}
				);
		
	}
}
