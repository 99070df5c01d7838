/*
 * Subclass of ChannelActivity that wires up its view binding, click handling and threading. During
 * onCreate a private OnViewChangedNotifier is made the current one, so init_ can register this
 * activity with it and fetch the vibrator service; the previous notifier is then restored. Each
 * setContentView overload fires the helper, which calls onViewChanged to look up the views, attach
 * click handlers and run initViews. loadColumns runs the superclass loading on a
 * BackgroundExecutor thread, while setColumns posts the superclass update to the main thread
 * through handler.
 */
package com.netease.iplay;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.netease.iplay.entity.ColumnEntity;
import com.netease.iplay.leaf.lib.widget.MyGridView;
import com.netease.iplay.widget.DragGrid;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ChannelActivity_
    extends ChannelActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Owned by this instance: init_ registers the activity with it while it is the current
     * notifier, and every setContentView overload fires it.
     */
    private final OnViewChangedNotifier annotationHelper = new OnViewChangedNotifier();
    /**
     * Bound to the main looper, so setColumns reaches the superclass on the UI thread whatever
     * thread calls it.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This notifier is installed before init_ so that the registerOnViewChangedListener call
        // inside it attaches to annotationHelper. The returned notifier is put back right after
        // super.onCreate.
        OnViewChangedNotifier previousAnnotationHelper = OnViewChangedNotifier.replaceNotifier(annotationHelper);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousAnnotationHelper);
        // Content is set only after the old notifier is restored. This call then triggers
        // onViewChanged, which binds the fields and calls initViews.
        setContentView(R.layout.activity_channel);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // vibrator is a superclass field; it is set here, before super.onCreate runs.
        vibrator = ((Vibrator) getSystemService(VIBRATOR_SERVICE));
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Fires onViewChanged only after the layout is attached, so the findViewById calls there
        // can see the new views. The other two overloads do the same.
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
        // Only on SDK levels below 5 does a first, non-repeated back press become onBackPressed
        // here. Every key, that one included, still goes on to super.onKeyDown.
        if (SdkVersionHelper.getSdkInt() < 5) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    if (event.getRepeatCount() == 0) {
                        onBackPressed();
                    }
                    break;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A field stays null if the layout lacks its id. Click listeners below are attached only
        // to views that were found.
        hintText = ((TextView) hasViews.findViewById(R.id.infoText));
        editButton = ((Button) hasViews.findViewById(R.id.paixuBtn));
        doneButton = ((Button) hasViews.findViewById(R.id.finishBtn));
        otherGrid = ((MyGridView) hasViews.findViewById(R.id.otherGridView));
        dragGrid = ((DragGrid) hasViews.findViewById(R.id.userGridView));
        if (editButton!= null) {
            editButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    enterEditMode();
                }

            }
            );
        }
        // The close button is not kept in a field; it only gets a click handler that calls
        // handleBack.
        View view = hasViews.findViewById(R.id.closeBtn);
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    handleBack();
                }

            }
            );
        }
        if (doneButton!= null) {
            doneButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    exitEditMode();
                }

            }
            );
        }
        // initViews runs last, after all five fields are bound and the listeners are attached.
        initViews();
    }

    @Override
    public void setColumns(final List<ColumnEntity> userColumns, final List<ColumnEntity> otherColumns) {
        // Posting makes the superclass update run later on the main thread, not before this method
        // returns.
        handler.post(new Runnable() {


            @Override
            public void run() {
                ChannelActivity_.super.setColumns(userColumns, otherColumns);
            }
        }
        );
    }

    @Override
    public void loadColumns() {
        // The superclass loadColumns runs on a BackgroundExecutor thread, so any view work it
        // causes has to go through a main-thread path such as setColumns.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ChannelActivity_.super.loadColumns();
                } catch (Throwable t) {
                    // Any Throwable is handed to the default uncaught-exception handler for the
                    // current thread, so it is not lost inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), t);
                }
            }
        }
        );
    }

}
