/*
 * Channel management screen with two grids: dragGrid shows the user's channels through a
 * ChannelDragAdapter, and otherGrid shows the rest through a ChannelAdapter, both loaded from
 * ColumnCache. Tapping a channel adds it to the other adapter at once and flies a bitmap of the
 * tapped cell to the target grid's last visible cell. When the animation ends, the hidden source
 * item is dropped. A long press on a draggable cell enters drag mode, and back either leaves that
 * mode or closes. finish writes the new order to ColumnCache and returns RESULT_OK when the user
 * list changed.
 */
package com.netease.iplay;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.iplay.adapter.ChannelAdapter;
import com.netease.iplay.adapter.ChannelDragAdapter;
import com.netease.iplay.base.BaseActivity;
import com.netease.iplay.cache2.ColumnCache;
import com.netease.iplay.entity.ColumnEntity;
import com.netease.iplay.leaf.lib.widget.MyGridView;
import com.netease.iplay.widget.DragGrid;

import java.util.List;

/**
 * 频道管理页面
 *
 */
public class ChannelActivity extends BaseActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {


    protected TextView hintText;

    protected DragGrid dragGrid;

    protected MyGridView otherGrid;

    protected Button editButton;

    protected Button doneButton;

    protected Vibrator vibrator;

    private ChannelDragAdapter userAdapter;

    private ChannelAdapter otherAdapter;

    /**
     * True while a move animation runs, from its start until its end. onItemClick ignores taps
     * while it is set.
     */
    private boolean animating = false;


    /**
     * The adapters must exist before loadColumns, which hands them their lists and attaches them
     * to the grids. The grid and button fields must already be bound.
     */
    void initViews() {
        userAdapter = new ChannelDragAdapter(this);
        otherAdapter = new ChannelAdapter(this);

        loadColumns();

        dragGrid.setOnItemLongClickListener(this);
        otherGrid.setOnItemClickListener(this);
        dragGrid.setOnItemClickListener(this);
    }

    protected void loadColumns() {
        setColumns(ColumnCache.findAdded(), ColumnCache.findNotAdded());
    }

    /**
     * Each call sets fresh channel lists and reattaches both adapters.
     */
    protected void setColumns(List<ColumnEntity> userChannels, List<ColumnEntity> otherChannels) {
        userAdapter.setChannels(userChannels);
        dragGrid.setAdapter(userAdapter);

        otherAdapter.setChannels(otherChannels);
        otherGrid.setAdapter(otherAdapter);
    }

    /**
     * When isShowClose is true the screen closes; otherwise back only leaves edit mode.
     */
    protected void handleBack() {
        if (userAdapter.isShowClose()) {
            finish();
        } else {
            exitEditMode();
        }
    }

    @Override
    public void onBackPressed() {
        handleBack();
    }

    /**
     * Turns dragging on, swaps the edit button for the done button, and hides the hint and the
     * other grid.
     */
    protected void enterEditMode() {
        dragGrid.setDraging(true);
        editButton.setVisibility(View.GONE);
        doneButton.setVisibility(View.VISIBLE);
        hintText.setVisibility(View.GONE);
        otherGrid.setVisibility(View.GONE);
    }

    /**
     * Exact inverse of enterEditMode.
     */
    protected void exitEditMode() {
        dragGrid.setDraging(false);
        editButton.setVisibility(View.VISIBLE);
        doneButton.setVisibility(View.GONE);
        hintText.setVisibility(View.VISIBLE);
        otherGrid.setVisibility(View.VISIBLE);
    }


    @SuppressWarnings("unchecked")
    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, long id) {
        // Taps are ignored during a move animation and while dragGrid is dragging.
        if (animating || dragGrid.isDragging())
            return;
        switch (parent.getId()) {
            case R.id.userGridView: {
                // Taps on the user grid move a channel only when isShowClose is true, and never
                // move a channel whose getCanEdit is false.
                if (userAdapter.isShowClose()) {
                    final ColumnEntity channel = ((ChannelDragAdapter) parent.getAdapter()).getChannel(position);
                    if (!channel.getCanEdit()) {
                        return;
                    }
                    final ImageView moveImage = createDragImage(view);
                    if (moveImage != null) {
                        TextView textView = (TextView) view.findViewById(R.id.text_item);
                        final int[] startLocation = new int[2];
                        textView.getLocationInWindow(startLocation);
                        // The channel joins the other list right away with editing off. Editing is
                        // re-enabled only when the animation ends.
                        otherAdapter.setCanEdit(false);
                        otherAdapter.addChannel(channel);
                        // The 50 ms delay lets the grid lay out the added cell before its last
                        // visible child is read as the end point. Any exception in this block is
                        // caught; in that case neither the animation nor the hidden position is
                        // set.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    int[] endLocation = new int[2];
                                    int lastPosition = otherGrid.getLastVisiblePosition();
                                    otherGrid.getChildAt(lastPosition).getLocationInWindow(endLocation);
                                    animateMove(moveImage, startLocation, endLocation, channel, dragGrid);
                                    userAdapter.setHidePosition(position);
                                } catch (Exception ex) {
                                }
                            }
                        }, 50L);
                    }
                }
                break;
            }
            case R.id.otherGridView: {
                final ImageView moveImage = createDragImage(view);
                if (moveImage != null) {
                    TextView textView = (TextView) view.findViewById(R.id.text_item);
                    final int[] startLocation = new int[2];
                    textView.getLocationInWindow(startLocation);
                    final ColumnEntity channel = ((ChannelAdapter) parent.getAdapter()).getChannel(position);
                    // Mirror of the user-grid case: the channel is appended to the user list, and
                    // dragging stays off until the animation ends.
                    userAdapter.setCanDrag(false);
                    userAdapter.addItem(channel);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                int[] endLocation = new int[2];
                                int lastPosition = dragGrid.getLastVisiblePosition();
                                dragGrid.getChildAt(lastPosition).getLocationInWindow(endLocation);
                                animateMove(moveImage, startLocation, endLocation, channel, otherGrid);
                                otherAdapter.setHidePosition(position);
                            } catch (Exception ex) {
                            }
                        }
                    }, 50L);
                }
                break;
            }
        }
    }

    /**
     * Places the snapshot in an overlay on the decor view, then translates it from startLocation
     * to endLocation (window coordinates) over 300 ms. The offsets are taken relative to where
     * addToGroup placed it. The end listener clears the overlay and finishes the move on the
     * adapter side.
     */
    private void animateMove(final View moveView, int[] startLocation,
                             int[] endLocation, final ColumnEntity moveChannel,
                             final GridView clickGridView) {
        int[] initLocation = new int[2];
        moveView.getLocationInWindow(initLocation);
        final ViewGroup moveViewGroup = createOverlay();
        View mMoveView = addToGroup(moveViewGroup, moveView, initLocation);
        TranslateAnimation moveAnimation = new TranslateAnimation(
                startLocation[0], endLocation[0], startLocation[1],
                endLocation[1]);
        moveAnimation.setDuration(300L);
        AnimationSet moveAnimationSet = new AnimationSet(true);
        moveAnimationSet.setFillAfter(false);
        moveAnimationSet.addAnimation(moveAnimation);
        mMoveView.startAnimation(moveAnimationSet);
        moveAnimationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                animating = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The snapshot and its overlay are removed, so nothing stays on top of the window.
                moveViewGroup.removeView(moveView);
                ((ViewGroup) getWindow().getDecorView()).removeView(moveViewGroup);
                // A DragGrid source means the channel left the user list: the other list is
                // re-enabled and the user adapter drops its hidden item. Otherwise the reverse
                // happens.
                if (clickGridView instanceof DragGrid) {
                    otherAdapter.setCanEdit(true);
                    otherAdapter.notifyDataSetChanged();
                    userAdapter.removeHidden();
                } else {
                    userAdapter.setCanDrag(true);
                    userAdapter.notifyDataSetChanged();
                    otherAdapter.removeHidden();
                }
                animating = false;
            }

        });
    }

    /**
     * Positions the view at initLocation using left and top margins inside the overlay's
     * LinearLayout.
     */
    private View addToGroup(ViewGroup viewGroup, View view, int[] initLocation) {
        int x = initLocation[0];
        int y = initLocation[1];
        viewGroup.addView(view);
        LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mLayoutParams.leftMargin = x;
        mLayoutParams.topMargin = y;
        view.setLayoutParams(mLayoutParams);
        return view;
    }

    /**
     * A match-parent LinearLayout added to the decor view, so the moving image is drawn above the
     * whole window.
     */
    private ViewGroup createOverlay() {
        ViewGroup moveViewGroup = (ViewGroup) getWindow().getDecorView();
        LinearLayout moveLinearLayout = new LinearLayout(this);
        LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        moveLinearLayout.setLayoutParams(mLayoutParams);
        moveViewGroup.addView(moveLinearLayout);
        return moveLinearLayout;
    }

    /**
     * Turns the cell into an ImageView snapshot. The old drawing cache is destroyed first, and the
     * bitmap is created before caching is turned off again.
     */
    private ImageView createDragImage(View view) {
        view.destroyDrawingCache();
        view.setDrawingCacheEnabled(true);
        Bitmap cache = Bitmap.createBitmap(view.getDrawingCache());
        view.setDrawingCacheEnabled(false);
        ImageView iv = new ImageView(this);
        iv.setImageBitmap(cache);
        return iv;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void finish() {
        // Runs on every finish path, including back. Columns are saved and RESULT_OK is set only
        // when the user adapter reports a change.
        if (userAdapter.isDataChanged()) {
            saveColumns();
            com.lidroid.xutils.util.LogUtils.e("数据发生改变");
            setResult(RESULT_OK);
        }
        super.finish();
    }

    private void saveColumns() {
        // Stores the order of both lists in ColumnCache.
        ColumnCache.updateOrder(userAdapter.getChannels(), otherAdapter.getChannels());
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Returns false, leaving the press unhandled, when dragging is already on or when
        // canDragAt rejects the position. Otherwise it applies the same view changes as
        // enterEditMode and returns true to consume the press.
        if (dragGrid.isDragging())
            return false;
        if (!dragGrid.canDragAt(position)) {
            return false;
        }

        dragGrid.setDraging(true);
        editButton.setVisibility(View.GONE);
        doneButton.setVisibility(View.VISIBLE);
        hintText.setVisibility(View.GONE);
        otherGrid.setVisibility(View.GONE);
        return true;
    }


}
