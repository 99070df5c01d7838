/*
 * Wraps a RecyclerView adapter around a list of items plus any number of header and footer views,
 * so subclasses deal only with data positions. It keeps two lists in step: data holds the plain
 * items, and allItems holds the same items with a null slot for each header and footer, so its
 * size is the total row count. Each mutator changes both lists and shifts data positions by the
 * header count before notifying the RecyclerView. Header and footer rows are drawn by attaching
 * their views into FrameLayout holders, while data rows go to the subclass's createItemViewHolder
 * and bindData.
 */
package com.netease.iplay.widget.recyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class HeaderFooterAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Row types for header and footer slots; a subclass data type of 1000 or 1001 would get a bare
     * FrameLayout holder instead of its own.
     */
    private static final int TYPE_HEADER = 1000;
    private static final int TYPE_FOOTER = 1001;

    protected Context context;
    protected List<View> headers = new ArrayList<>();
    protected List<View> footers = new ArrayList<>();
    /**
     * Adapter-ordered mirror of data: header nulls first, then the items, then footer nulls, so
     * indexes here are adapter positions.
     */
    protected List<T> allItems = new ArrayList<>();
    protected List<T> data = new ArrayList<>();

    private OnItemClickListener onItemClickListener;

    public HeaderFooterAdapter(Context context) {
        this.context = context;
    }

    public void setOnItemClickListener(OnItemClickListener l) {
        onItemClickListener = l;
    }

    public List<T> getData() {
        return Collections.unmodifiableList(data);
    }

    /**
     * Takes a data position; removing at index 1 with two headers drops data[1] and allItems[3],
     * then reports row 3 as removed.
     */
    public T remove(int position) {
        T t = data.remove(position);
        allItems.remove(toAdapterPosition(position));
        notifyItemRemoved(toAdapterPosition(position));
        return t;
    }

    public void insert(int position, T t) {
        data.add(position, t);
        allItems.add(toAdapterPosition(position), t);
        notifyItemInserted(toAdapterPosition(position));
    }

    /**
     * Both lists are updated by remove-then-add, so toPosition is an index in the list after the
     * item was taken out, which matches how notifyItemMoved reports a single move.
     */
    public void move(int fromPosition, int toPosition) {
        T t = data.remove(fromPosition);
        allItems.remove(toAdapterPosition(fromPosition));
        data.add(toPosition, t);
        allItems.add(toAdapterPosition(toPosition), t);
        notifyItemMoved(toAdapterPosition(fromPosition), toAdapterPosition(toPosition));
    }

    public void insertAll(int position, List<T> ts) {
        data.addAll(position, ts);
        allItems.addAll(toAdapterPosition(position), ts);
        notifyItemRangeInserted(toAdapterPosition(position), ts.size());
    }

    /**
     * Appends after the last data item, which in allItems lands just before the footer slots, so
     * footers stay at the end.
     */
    public void addAll(List<T> ts) {
        int size = data.size();
        data.addAll(size, ts);
        allItems.addAll(toAdapterPosition(size), ts);
        notifyItemRangeInserted(toAdapterPosition(size), ts.size());
    }

    /**
     * Clearing allItems also drops the header and footer slots, so they are added back before the
     * full refresh.
     */
    public void clear() {
        data.clear();
        allItems.clear();
        addPlaceholders();
        notifyDataSetChanged();
    }

    /**
     * A null list leaves both lists unchanged and sends no notification; the raw List is copied
     * into both lists as is.
     */
    public void setData(List list) {
        if (list == null) {
            return;
        }
        data.clear();
        data.addAll(list);
        allItems.clear();
        allItems.addAll(list);
        addPlaceholders();
        notifyDataSetChanged();
    }

    // Reserves null slots in allItems for every header and footer view
    private void addPlaceholders() {
        if (headers.size() != 0) {
            for (int i = 0; i < headers.size(); i++) {
                allItems.add(0, null);
            }
        }
        if (footers.size() != 0) {
            for (int i = 0; i < footers.size(); i++) {
                allItems.add(allItems.size(), null);
            }
        }
    }

    public T getItem(int position) {
        return data.get(position);
    }

    /**
     * Adapter position minus header count; for a header row the result is negative.
     */
    public int toDataPosition(int position) {
        return position - headers.size();
    }

    public int toAdapterPosition(int position) {
        return position + headers.size();
    }

    /**
     * Each new header goes in front of earlier ones, so the most recently added header is shown
     * first; no change is reported to the RecyclerView here.
     */
    public void addHeader(View v) {
        if (v != null) {
            headers.add(0, v);
            allItems.add(0, null);
        }
    }

    /**
     * Footers keep the order they were added in, each getting a trailing null slot in allItems.
     */
    public void addFooter(View v) {
        if (v != null) {
            footers.add(v);
            allItems.add(allItems.size(), null);
        }
    }

    @Deprecated
    @Override
    public int getItemCount() {
        return allItems.size();
    }

    protected int getDataSize() {
        return data.size();
    }

    /**
     * Expects a data position, not an adapter position.
     */
    public boolean isLastItem(int position) {
        return position == getDataSize() - 1;
    }

    public int getItemType(int position) {
        return 1;
    }

    public int getHeaderCount() {
        return headers.size();
    }

    public int getFooterCount() {
        return footers.size();
    }

    @Deprecated
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            FrameLayout layout = new FrameLayout(context);
            layout.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
            return new HeaderFooterViewHolder(layout);
        }
        if (viewType == TYPE_FOOTER) {
            FrameLayout layout = new FrameLayout(context);
            layout.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
            return new HeaderFooterViewHolder(layout);
        }
        return createItemViewHolder(parent, viewType);
    }

    @Deprecated
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Positions below the header count are header rows; the header view is indexed directly by
        // adapter position.
        if (position < headers.size()) {
            // header
            FrameLayout itemView = (FrameLayout) holder.itemView;
            itemView.removeAllViews();
            View header = headers.get(position);
            ViewParent parent = header.getParent();
            // A View can have only one parent, so the header is detached from whatever holder
            // showed it before being added here.
            if (parent != null && parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(header);
            }
            itemView.addView(header);
            return;
        }
        if (position >= allItems.size() - footers.size()) {
            // footer
            FrameLayout itemView = (FrameLayout) holder.itemView;
            itemView.removeAllViews();
            // Index among the footers: with 2 headers, 3 items and 1 footer allItems has 6 slots,
            // and position 5 maps to 5 - (6 - 1) = 0.
            View footer = footers.get(position - (allItems.size() - footers.size()));
            ViewParent parent = footer.getParent();
            if (parent != null && parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(footer);
            }
            itemView.addView(footer);
            return;
        }
        bindData((VH) holder, toDataPosition(position));

        // Reads the adapter position at click time rather than capturing position, so rows moved
        // since binding still report the right item; NO_POSITION means the row is being removed
        // and the click is ignored.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int adapterPosition = holder.getAdapterPosition();
                if (adapterPosition == RecyclerView.NO_POSITION) {
                    return;
                }
                onItemClick((VH) holder, toDataPosition(adapterPosition));
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(toDataPosition(adapterPosition), v);
                }
            }
        });
    }

    protected void onItemClick(VH holder, int position) {

    }

    @Deprecated
    @Override
    public int getItemViewType(int position) {
        if (position < headers.size()) {
            return TYPE_HEADER;
        }

        // Any position in the last footers.size() slots of allItems is a footer.
        if (position >= allItems.size() - footers.size()) {
            return TYPE_FOOTER;
        }
        return getDataViewType(toDataPosition(position));
    }

    protected int getDataViewType(int position) {
        return 1;
    }

    @Deprecated
    @Override
    public long getItemId(int position) {
        // Header and footer rows use their adapter position as id; data rows ask getDataItemId
        // with a data position.
        if (position < headers.size()) {
            return position;
        }
        if (position >= allItems.size() - footers.size()) {
            return position;
        }
        return getDataItemId(toDataPosition(position));
    }

    /**
     * Default id is the data position itself, so ids follow index rather than item unless
     * overridden.
     */
    public long getDataItemId(int position) {
        return position;
    }

    protected abstract VH createItemViewHolder(ViewGroup parent, int viewType);

    /**
     * Called with a data position, already offset past the headers.
     */
    protected abstract void bindData(VH holder, int position);

    private static class HeaderFooterViewHolder extends RecyclerView.ViewHolder {

        public HeaderFooterViewHolder(View itemView) {
            super(itemView);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position, View view);
    }
}
