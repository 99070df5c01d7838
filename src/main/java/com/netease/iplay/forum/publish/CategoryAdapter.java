/*
 * Lists post categories in a RecyclerView as one text item each. The item whose name equals the
 * selected name is highlighted, and taps go to a listener. Data, selection and listener are set
 * through setters. onBindViewHolder hands each position to bindCategory, which installs a click
 * listener that carries that item's category.
 */
package com.netease.iplay.forum.publish;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.iplay.R;

import java.util.ArrayList;
import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter {
    /**
     * Starts empty, so getItemCount is 0 before setCategories. setCategories swaps in the caller's
     * list itself, and RecyclerView shows it only after the adapter is notified.
     */
    private List<PostCategory> categories = new ArrayList<>();
    private Context context;
    private String selectedCategory;
    private OnCategoryClickListener clickListener;

    public CategoryAdapter(Context context) {
        this.context = context;
    }

    public void setCategories(List<PostCategory> categories) {
        this.categories = categories;
    }

    public void setOnCategoryClickListener(OnCategoryClickListener l) {
        this.clickListener = l;
    }

	@Override
	public long getItemId(int pos) {
		return super.getItemId(pos);
	}

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createCategoryViewHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindCategory((CategoryViewHolder) viewHolder, i);
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    public void bindCategory(CategoryViewHolder viewHolder, int pos) {
        PostCategory category = categories.get(pos);
        // Views inflated with a null parent (see createCategoryViewHolder) may have no layout
        // params, so new ones are made here. Width is forced to fill the row either way.
        ViewGroup.LayoutParams lp = viewHolder.itemView.getLayoutParams();
        if(lp == null) {
            lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        viewHolder.itemView.setLayoutParams(lp);
        // Holders are reused, so the selected flag is cleared first and set again only on a name
        // match.
        viewHolder.nameView.setSelected(false);
        viewHolder.nameView.setText(category.name);
        viewHolder.nameView.setOnClickListener(new CategoryClickListener(category));
        // Selection is by name, so two categories with the same name are both highlighted, and a
        // null selectedCategory highlights none.
        if(category.name.equals(selectedCategory)) {
            viewHolder.nameView.setSelected(true);
        }
    }

    /**
     * Takes effect for items as they are next bound.
     */
    public void setSelectedCategory(String categoryName) {
        this.selectedCategory = categoryName;
    }

    public CategoryViewHolder createCategoryViewHolder(ViewGroup viewGroup, int i) {
        View view = View.inflate(viewGroup.getContext(), R.layout.post_category_item, null);
        return new CategoryViewHolder(view);
    }

    private class CategoryClickListener implements View.OnClickListener {

        private PostCategory category;

        public CategoryClickListener(PostCategory category) {
            this.category = category;
        }

        @Override
        public void onClick(View view) {
            // With a null listener, taps do nothing.
            if(clickListener != null) {
                clickListener.onCategoryClick(category);
            }
        }
    }

    static class CategoryViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        /**
         * Holds the same view that the base ViewHolder receives.
         */
        View itemView;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            this.nameView = (TextView) itemView.findViewById(R.id.categoryName);
        }
    }

    public interface OnCategoryClickListener {
        void onCategoryClick(PostCategory category);
    }
}
