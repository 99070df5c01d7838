/*
 * Renders the earlier replies of a thread as a stack of nested boxes: every entry of the post list
 * except the last becomes a row with author, floor number and an ExpandTextView. The first rows
 * are separated by flat dividers, the last rows, up to five, are each enclosed by a rectangle
 * drawn in dispatchDraw, and an expand row with a progress bar is inserted when the list skips
 * floors. setPostList takes a caller-owned SparseArray that bindPosts reads and each row's expand
 * callback writes, so expanded rows stay expanded across rebinds. Row views are cached by index
 * through weak references and reused while still alive.
 */
package com.netease.iplay.news.post;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.text.Html;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.netease.iplay.R;
import com.netease.iplay.leaf.lib.util.HtmlUtil;

import java.lang.ref.WeakReference;
import java.util.List;

public class PostInPostView extends LinearLayout {
    private LayoutInflater inflater;
    private List<PostEntity> postList;
    private OnPostItemClickListener itemClickListener;
    /**
     * Keyed by row index; weak references let unused rows be collected while reused rows keep
     * their ViewHolder tag.
     */
    private SparseArray<WeakReference<View>> viewCache;
    private boolean showExpand = false;
    /**
     * Number of leading rows followed by a flat divider; the rows after them are boxed instead.
     */
    private int dividerLimit;
    private View expandView;

    public interface OnPostItemClickListener {
        public void onItemClick(View v, PostEntity post, int x, int y);
    }

    private Paint linePaint;
    /**
     * Number of nested rectangles dispatchDraw paints: the boxed rows plus one for the expand row
     * when it is shown.
     */
    private int lineCount;
    private ProgressBar progressBar;

    public PostInPostView(Context context) {
        this(context, null);
    }

    public PostInPostView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PostInPostView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void setOnPostItemClickListener(OnPostItemClickListener listener) {
        itemClickListener = listener;
    }

    private void init() {
        inflater = LayoutInflater.from(getContext());
        linePaint = new Paint();
        linePaint.setColor(getResources().getColor(R.color.post_in_post_line));
        linePaint.setStyle(Paint.Style.STROKE);
        setOrientation(VERTICAL);
        viewCache = new SparseArray<WeakReference<View>>();
    }

    /**
     * Maps floor number to the line limit a row was expanded to; a missing key means the row
     * starts collapsed.
     */
    private SparseArray<Integer> maxLinesArray;

    public void setPostList(List<PostEntity> postList,
                            SparseArray<Integer> maxLinesArray) {
        // A null list keeps the current rows but still replaces the saved limits.
        if (maxLinesArray == null) {
            throw new IllegalArgumentException("maxLinesArrayShouldNotBeNull");
        }
        this.maxLinesArray = maxLinesArray;
        if (postList != null) {
            this.postList = postList;
            bindPosts();
        }
    }

    private void bindPosts() {
        // Resets any fixed height so the view wraps the rebuilt rows; the view must already have
        // layout params.
        getLayoutParams().height = LayoutParams.WRAP_CONTENT;
        removeAllViews();
        // Padding is cleared first so the getPadding calls below read zero and repeated binds do
        // not pile up indentation.
        setPadding(0, 0, 0, 0);
        showExpand = false;
        // With one entry or none there is nothing to show, because the last entry never becomes a
        // row.
        if (postList == null || postList.size() <= 1) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        int floor = postList.get(postList.size() - 1).getNo();
        // Example: four entries whose last has floor 10 means floors are missing, so the expand
        // row is added; a last floor below 6 never shows it.
        if (floor >= 6 && postList.size() < floor) {
            showExpand = true;
        }
        // Example: eight entries give dividerLimit 2 and lineCount 5, then 6 with the expand row,
        // so padding is 50 on the left, top and right.
        dividerLimit = postList.size() - 5 - 1;
        dividerLimit = Math.max(0, dividerLimit);
        lineCount = postList.size() - 1 - dividerLimit;
        if (showExpand) {
            lineCount += 1;
        }
        // Each nesting level is 10 pixels, the same step dispatchDraw insets by, so the content
        // sits inside the innermost box.
        int padding = (lineCount - 1) * 10;
        int paddingtop = padding + getPaddingTop();
        setPadding(padding + getPaddingLeft(), paddingtop, padding
                + getPaddingRight(), getPaddingBottom());
        for (int i = 0; i < postList.size() - 1; i++) {
            int index = i;
            final PostEntity post = postList.get(index);
            WeakReference<View> w = viewCache.get(index);
            final ViewHolder holder;
            View v;
            // Reuse needs both a cache entry and a still-alive view; otherwise a fresh row is
            // inflated unattached and tagged with a new holder.
            if (w == null || w.get() == null) {
                v = inflater.inflate(R.layout.post_in_post_item, this, false);
                viewCache.put(index, new WeakReference<View>(v));
                holder = new ViewHolder(v);
                v.setTag(holder);
            } else {
                v = w.get();
                holder = (ViewHolder) v.getTag();
            }
            v.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        Point point = holder.position;
                        // When no touch was recorded for this row, the row's on-screen center is
                        // reported instead.
                        if (point == null) {
                            int[] loc = new int[2];
                            v.getLocationOnScreen(loc);
                            point = new Point(loc[0] + v.getWidth() / 2, loc[1] + v.getHeight() / 2);
                        }
                        itemClickListener.onItemClick(v, post, point.x, point.y);
                    }
                }
            });

            v.setOnTouchListener(new OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        final int x = (int) event.getRawX();
                        final int y = (int) event.getRawY();
                        Point point = new Point(x, y);
                        holder.position = point;
                    }
                    // Returning false lets normal click handling continue after the press is
                    // stored in raw screen coordinates.
                    return false;
                }
            });

            TextView from = holder.fromView;
            TextView floortext = holder.floorView;
            ExpandTextView contentview = holder.contentView;

            // Name choice: the user's nu value if present, else the fixed anonymous label for
            // anonymous posts, else the nickname, each followed by the location; all of these read
            // the post's user, which must be set.
            if (HtmlUtil.isBlank(post.getNu())) {
                if (post.isAnonymous()) {
                    from.setText("火星网友" + "  " + post.getF());
                } else {
                    from.setText(post.getN() + "  " + post.getF());
                }
            } else {
                from.setText(post.getNu() + "  " + post.getF());
            }

            floortext.setText("" + post.getNo());
            // Html.fromHtml parses the markup and toString drops the styling, so the row shows
            // plain text.
            contentview.setText(Html.fromHtml(post.getB()).toString());
            // A saved limit restores an expanded row; otherwise the row collapses to five lines.
            if (maxLinesArray.get(post.getNo()) == null) {
                contentview.collapse();
            } else {
                contentview.setMaxLines(maxLinesArray.get(post.getNo()));
            }
            contentview.setOnExpandListener(new ExpandTextView.OnExpandListener() {

                @Override
                public void onExpand(int maxLines) {
                    // Saved by floor number in the caller's array, so the next bind restores the
                    // expanded state.
                    PostInPostView.this.maxLinesArray.put(post.getNo(), maxLines);
                }
            });
            addView(v);
            // Example with eight entries: dividers follow rows 0 and 1, then the expand row
            // follows row 1.
            if (i < dividerLimit) {
                addView(createDivider());
            }
            if (i == 1 && showExpand) {
                addView(getExpandView());
            }
        }

        invalidate();
    }

    private View createDivider() {
        View divider = new View(getContext());
        LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT, 1);
        divider.setLayoutParams(params);
        divider.setBackgroundColor(getResources().getColor(R.color.post_in_post_line));
        return divider;
    }

    public View getExpandView() {
        // Inflated once and kept; progressBar stays null until then, so the progress methods do
        // nothing before the expand row first exists.
        if (expandView == null) {
            expandView = inflater.inflate(R.layout.post_in_post_expand, this, false);
            progressBar = (ProgressBar) expandView.findViewById(R.id.loadProgress);
        }
        return expandView;
    }

    public void showExpandProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    public void hideExpandProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        RectF rect = new RectF();
        int count = getChildCount();
        // Rectangle i ends at the bottom of the i-th child counted from the end and is inset
        // i*10+1 on the left, top and right. With eight entries and the expand row the children
        // are row0, divider, row1, divider, expand row, then row2 to row6, so the six rectangles
        // end at row6, row5, row4, row3, row2 and the expand row.
        for (int i = 0; i < lineCount; i++) {
            View lastChild = getChildAt(count - i - 1);
            if (lastChild == null) {
                continue;
            }
            rect.left = i * 10 + 1;
            rect.right = getWidth() - i * 10 - 1;
            rect.top = i * 10 + 1;
            rect.bottom = lastChild.getBottom() - 1;
            canvas.drawRect(rect, linePaint);
        }
    }

    static class ViewHolder {
        TextView fromView;
        TextView floorView;
        ExpandTextView contentView;
        /**
         * Raw screen position of the latest press on this row, set by the touch listener and read
         * by the click listener.
         */
        Point position;

        public ViewHolder(View v) {
            fromView = (TextView) v.findViewById(R.id.postFrom);
            floorView = (TextView) v.findViewById(R.id.postFloor);
            contentView = (ExpandTextView) v.findViewById(R.id.postContent);

        }
    }
}
