/*
 * Binds a column's NewsItemEntity rows in a DragSortAdapter list. One of two row layouts is chosen
 * from the column's updateFrequency rather than per item, so all rows share the same layout.
 * Clicks pass through markRead, which records the item in NewsReadCache and recolors its title.
 * When the read count reaches three, markRead also starts the read-three-news task. The drag and
 * removal callbacks do nothing.
 */
package com.netease.iplay.artilce;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.iplay.R;
import com.netease.iplay.cache.NewsReadCache;
import com.netease.iplay.common.AppLog;
import com.netease.iplay.constants.Tasks;
import com.netease.iplay.entity.JingXuanEntity;
import com.netease.iplay.news.entity.NewsItemEntity;
import com.netease.iplay.task.TaskCompleteTask;
import com.netease.iplay.util.image.ImageLoader;
import com.netease.iplay.widget.recyclerview.DragSortAdapter;

public class ArticleListAdapter extends DragSortAdapter {
    private LayoutInflater inflater;
    private JingXuanEntity topicEntity;
    /**
     * Kept for resource lookups and for starting TaskCompleteTask.
     */
    private Context context2;
    private ImageLoader imageLoader = ImageLoader.getInstance();


    @Override
    protected void bindData(RecyclerView.ViewHolder holder, int position) {
        bindNewsItem((ArticleViewHolder) holder, position);
    }

    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return createArticleViewHolder(parent, viewType);
    }

    @Override
    protected void onItemClick(RecyclerView.ViewHolder holder, int position) {
        markRead((ArticleViewHolder) holder, position);
    }

    public ArticleListAdapter(Context context, JingXuanEntity topicEntity) {
        super(context);
        this.context2 = context;
        this.inflater = LayoutInflater.from(context);
        this.topicEntity = topicEntity;
    }

    //与专题的模板联动
    @Override
    protected int getDataViewType(int position) {
        // Position is ignored: the view type comes from the column. For example, updateFrequency 0
        // gives the news-style row with a subtitle, and 1 gives the row with a time.
        return topicEntity.getUpdateFrequency();
    }

    protected ArticleViewHolder createArticleViewHolder(ViewGroup parent, int viewType) {
        View rootView = null;
        switch (viewType) {
            case 0:
                rootView = inflater.inflate(R.layout.item_article_sameas_news,parent,false);
                break;
            case 1:
                rootView = inflater.inflate(R.layout.article_item, parent, false);
                break;
            default:
                AppLog.info("ArticleListAdapter", "no such type.");
                break;
        }

        // viewType is passed on so the holder looks up only the view that its layout contains.
        ArticleViewHolder holder = new ArticleViewHolder(rootView,viewType);
        return holder;
    }

    protected void bindNewsItem(ArticleViewHolder holder, int position){
        // Recomputed from the column, so it matches the type the holder was created with; case 0
        // fills only subtitle and case 1 only time.
        int itemType = getDataViewType(position);
        NewsItemEntity entity = (NewsItemEntity) getItem(position);

        // Only the first image URL is shown; an item without one shows none.
        imageLoader.display(entity.getImgUrl(),
                holder.image);
        holder.title.setText(entity.getTitle());
        // Set on every bind because holders are recycled and could keep the previous item's color.
        setTitleColor(NewsReadCache.isRead(entity.getIdentity()), holder);
        // Concatenating with "" makes the count a String; setText(int) would treat the number as a
        // resource id.
        holder.replyCount.setText(entity.getReplyCount()+"");

        switch (itemType){
            case 0:
                holder.subtitle.setText(entity.getSubtitle());
                break;
            case 1:
                holder.time.setText(entity.getPtime());
                break;
            default:AppLog.info("no such type.");
            break;
        }
    }

    protected void markRead(ArticleViewHolder holder, int position){
        // Runs the base class's click handling before marking the item read.
        super.onItemClick(holder,position);

        NewsItemEntity entity = (NewsItemEntity) getItem(position);
        // 标记已读
        if (!NewsReadCache.isRead(entity.getIdentity())) {
            NewsReadCache.markRead(entity.getIdentity());
            // For example, with two items already read, marking a third makes load() return 3 and
            // starts the task. Each later newly read item starts it again, because the count stays
            // at or above 3.
            if (NewsReadCache.load() >= 3) {
                new TaskCompleteTask(context2,
                        Tasks.read_three_news).start();
            }
            setTitleColor(true, holder);
        }
    }

    private void setTitleColor(boolean isRead, ArticleViewHolder holder) {
        if (isRead)
            holder.title.setTextColor(
                    context2.getResources().getColor(R.color.newsRead));
        else
            holder.title.setTextColor(context2.getResources().getColor(
                    R.color.newsUnRead));

    }

    /**
     * Only one of time and subtitle is looked up for each viewType; the other stays null.
     */
    static class ArticleViewHolder extends RecyclerView.ViewHolder {
        private ImageView image;
        private TextView title;
        private TextView time;
        private TextView subtitle;
        private TextView replyCount;

        public ArticleViewHolder(View itemView,int viewType) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.img);
            title = (TextView) itemView.findViewById(R.id.tvTitle);
            replyCount = (TextView) itemView.findViewById(R.id.tvGt);

            switch (viewType){
                case 0:
                    subtitle = (TextView) itemView.findViewById(R.id.subtitle);
                    break;
                case 1:
                    time = (TextView) itemView.findViewById(R.id.time);
                    break;
                default:
                    AppLog.info("ArticleListAdapter", "no such type.");
                    break;
            }
        }
    }



    @Override
    public void onItemMoved(int from, int to) {

    }

    @Override
    public void onItemRemoved(int position) {

    }

    @Override
    public void onDragStart() {

    }

    @Override
    public void onDragEnd() {

    }

}
