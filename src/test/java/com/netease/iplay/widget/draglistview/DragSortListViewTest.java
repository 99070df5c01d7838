package com.netease.iplay.widget.draglistview;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DragSortListViewTest {

    @Test
    public void longPressedRowDroppedOnAnotherReportsTheMove() {
        final DragSortListView list = new DragSortListView(RuntimeEnvironment.getApplication(), null);
        final List<String> calls = new ArrayList<String>();
        list.setAdapter(new BaseAdapter() {
            public int getCount() {
                return 5;
            }

            public Object getItem(int position) {
                return position;
            }

            public long getItemId(int position) {
                return position;
            }

            public View getView(int position, View convertView, ViewGroup parent) {
                View row = new View(parent.getContext());
                row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
                return row;
            }
        });
        list.setDropListener(new DragSortListView.OnItemMoveListener() {
            @Override
            public void onItemMoved(int from, int to) {
                calls.add(from + "->" + to);
            }
        });
        list.setDragIsShow(new DragSortListView.DragShowListener() {
            @Override
            public void onDragShow(boolean show) {
                calls.add("show " + show);
            }
        });
        new FrameLayout(list.getContext()).addView(list);
        list.measure(MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(500, MeasureSpec.EXACTLY));
        list.layout(0, 0, 300, 500);

        touch(list, MotionEvent.ACTION_DOWN, 50);
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        touch(list, MotionEvent.ACTION_MOVE, 250);
        touch(list, MotionEvent.ACTION_MOVE, 350);
        touch(list, MotionEvent.ACTION_UP, 350);

        assertEquals("[show true, show false, 0->3]", calls.toString());
    }

    private static void touch(View view, int action, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, 150, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
