/*
 * Vertical list of pinned threads that shows only its first two rows until expand reveals the rest
 * with a height animation. setDataList stores the threads and calls populate, which rebuilds one
 * row per thread, colours its title by read state and wires clicks to the OnTopItemListener.
 * expand then switches every row to the unfolded padding, hides the icons and the last row's
 * divider, and grows the view's height from its current value to a computed total.
 */
package com.netease.iplay.forum.detail;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.iplay.R;
import com.netease.iplay.cache.ThreadReadCache;
import com.netease.iplay.entity.bbs.ForumThreadEntity;

import java.util.List;

public class TopListView extends LinearLayout {
    private Context context;
    private List<ForumThreadEntity> threadList;
    private int firstItemPadding;
    private int unfoldPadding;
    private int originalPadding;
    /**
     * Set true by expand and reset to false by populate.
     */
    public boolean unfolded = false;
    private OnTopItemListener listener;
    public interface OnTopItemListener {
        void onItemClick(View view, int position, TextView postName);
    }

    public void setDataList(List<ForumThreadEntity> list) {
        threadList = list;
        populate();
    }

    public TopListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setOrientation(LinearLayout.VERTICAL);
        // A hosting context that implements the listener is used by default; setOnTopItemListener
        // replaces it.
        if (context instanceof OnTopItemListener) {
            this.listener = (OnTopItemListener) context;
        }
        // Padding values come from dimension resources and are truncated to whole pixels.
        unfoldPadding = (int) this.context.getResources().getDimension(R.dimen.top_list_item_unfold_padding);
        firstItemPadding = (int) this.context.getResources().getDimension(R.dimen.top_list_first_item_padding);
        originalPadding = (int) this.context.getResources().getDimension(R.dimen.top_list_item_original_padding);
    }


    public void setOnTopItemListener(OnTopItemListener listener) {
        this.listener = listener;
    }

    public void populate() {
        removeAllViews();
        // The view must already have LayoutParams here; resetting the height to WRAP_CONTENT drops
        // any fixed height left by an earlier expand.
        ViewGroup.LayoutParams lp = getLayoutParams();
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        setLayoutParams(lp);
        unfolded = false;
        LayoutInflater inflater = LayoutInflater.from(context);
        if (threadList != null) {
            for (int i = 0; i < threadList.size(); i++) {
                View itemView = inflater.inflate(R.layout.top_list_item, this, false);
                TopItemHolder holder = new TopItemHolder();
                holder.icon = itemView.findViewById(R.id.icon);
                holder.line = itemView.findViewById(R.id.line);
                holder.centerArea = itemView.findViewById(R.id.centerArea);
                holder.topPostName = (TextView) itemView.findViewById(R.id.topPostName);
                holder.topPostName.setText(threadList.get(i).getSubject());

                // Pinned titles are coloured only by read state; no highlight colour applies here.
                if (ThreadReadCache.isRead(threadList.get(i))) {
                    holder.topPostName.setTextColor(getResources().getColor(R.color.readed));
                } else {
                    holder.topPostName.setTextColor(getResources().getColor(R.color.unread_normal));
                }

                itemView.setTag(holder);
                final int position = i;
                itemView.setOnClickListener(new OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        // The listener is read at click time, so one set after populate still
                        // receives clicks.
                        if (listener != null) {
                            listener.onItemClick(itemView, position,holder.topPostName);
                        }
                    }
                });
                // Only rows 0 and 1 start visible; expand makes the others VISIBLE.
                if (i >= 2)
                    itemView.setVisibility(View.GONE);
                addView(itemView);
            }
        }
    }


    public void expand() {
        // With no rows there is nothing to measure, and unfolded stays unchanged.
        if (getChildCount() == 0) {
            return;
        }
        unfolded = true;
        // Every row is taken to be as tall as the first one, measured before its padding changes.
        int itemHeight = getChildAt(0).getHeight();
        final int childCount = getChildCount();
        final int startHeight = getHeight();
        // deltaPadding is how much each row's top and bottom padding grow. endHeight is
        // itemHeight*childCount plus 2*deltaPadding per row, with the first row's top counted as
        // firstItemPadding instead of unfoldPadding. E.g. itemHeight 100, 3 rows, unfold 20,
        // original 10, first 15 gives 300 + 40 + 10 + 15 - 10 = 355.
        int deltaPadding = unfoldPadding - originalPadding;
        // height once every item is shown with the unfolded padding
        final int endHeight = itemHeight * childCount + deltaPadding * 2 * (childCount - 1) + deltaPadding
                + firstItemPadding - originalPadding;
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            child.setVisibility(View.VISIBLE);
            ((TopItemHolder) child.getTag()).icon.setVisibility(View.GONE);
            View centerArea = ((TopItemHolder) child.getTag()).centerArea;
            // The first row's top uses firstItemPadding; every row's bottom and the other rows'
            // tops use unfoldPadding.
            if (i == 0)
                centerArea.setPadding(centerArea.getPaddingLeft(), firstItemPadding, centerArea.getPaddingRight(),
                        unfoldPadding);
            else
                centerArea.setPadding(centerArea.getPaddingLeft(), unfoldPadding, centerArea.getPaddingRight(),
                        unfoldPadding);
            // The divider under the last row is hidden but keeps its space.
            if (i == childCount - 1) {
                ((TopItemHolder) child.getTag()).line.setVisibility(View.INVISIBLE);
            }
        }
        // Each frame writes the animated value into the layout height, so the view stays fixed at
        // endHeight until populate restores WRAP_CONTENT.
        ValueAnimator animator = ValueAnimator.ofInt(startHeight, endHeight);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ViewGroup.LayoutParams params = getLayoutParams();
                params.height = (Integer) animation.getAnimatedValue();
                setLayoutParams(params);
            }
        });
        animator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        });
        animator.start();
    }

    private static class TopItemHolder {
        View icon;
        View line;
        View centerArea;
        TextView topPostName;
    }

}
