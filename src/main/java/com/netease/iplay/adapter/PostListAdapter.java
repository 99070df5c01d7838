/*
 * ArrayAdapter for a comment thread whose items are PostGroups. A group with type 1 is drawn as a
 * header row showing its toString; any other group is a reply chain, where the last PostEntity is
 * the displayed post and the full list goes to PostInPostView for the nested quotes. updatePosts
 * and insertPosts fill the list, and getView keeps per-position UI state in three SparseArrays so
 * recycled rows redraw consistently. Tapping the upvote icon flips it and sends the upvote
 * request; tapping the nested expand control runs CommentLoadTask, which replaces the group's
 * posts and refreshes the list. Both requests embed threadId, so setThreadId must be called first.
 */
package com.netease.iplay.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.netease.iplay.R;
import com.netease.iplay.common.MyApplication;
import com.netease.iplay.news.post.ExpandTextView;
import com.netease.iplay.news.post.PostCommentEntity;
import com.netease.iplay.news.post.PostEntity;
import com.netease.iplay.news.post.PostGroup;
import com.netease.iplay.news.post.PostInPostView;
import com.netease.iplay.leaf.lib.util.HtmlUtil;
import com.netease.iplay.leaf.lib.util.JsonUtil;
import com.netease.iplay.retrofit.HttpUtils;
import com.netease.iplay.util.FlipAnimation;
import com.netease.iplay.util.StringUtils;
import com.netease.iplay.util.image.ImageLoader;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class PostListAdapter extends ArrayAdapter<PostGroup> {

    Context context;
    /**
     * Stays null until setThreadId is called; both the upvote URL and the comment-fetch URL
     * include it.
     */
    String threadId = null;

    private LayoutInflater inflater;
    /**
     * Line limit recorded after the user expands a post; positions without an entry are shown
     * collapsed. Like the other two arrays it is keyed by adapter position, not by group, so state
     * stays with an index when insertPosts or clear changes what sits there.
     */
    private SparseArray<Integer> maxLinesByPosition = new SparseArray<>();
    /**
     * Per-position state object handed to PostInPostView; it is created lazily in getView and
     * reused, so it survives row recycling.
     */
    private SparseArray<SparseArray<Integer>> inPostReadPositions = new SparseArray<>();
    /**
     * True while a CommentLoadTask for that position is running; getView reads it to keep the
     * expand control disabled with its progress indicator showing.
     */
    private SparseArray<Boolean> loadingByPosition = new SparseArray<>();

    private PostClickListener postClickListener;
    private PostActionListener postActionListener;

    public PostListAdapter(Context context, PostClickListener pcl, PostActionListener paListener) {
        super(context, 0);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.postClickListener = pcl;
        this.postActionListener = paListener;
    }

    public void setThreadId(String threadId) {
        this.threadId = threadId;
    }

    @Override
    public int getViewTypeCount() {
        // Two layouts (header and post), so the convertView handed to getView always matches the
        // kind of row it is reused for.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        PostGroup group = getItem(position);
        // Type 1 maps to view type 0, the header layout; every other type uses the post layout.
        if (group.type == 1) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final PostGroup item = getItem(position);
        final ArrayList<PostEntity> list = item.getPosts();
        if (getItemViewType(position) == 0) {
            PostViewHolder postViewHolder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_post_list_head, null);
                postViewHolder = new PostViewHolder();
                postViewHolder.headText = (TextView) convertView.findViewById(R.id.textView_head);
                convertView.setTag(postViewHolder);
            } else {
                postViewHolder = (PostViewHolder) convertView.getTag();
            }

            // A header row shows only the group's toString text.
            postViewHolder.headText.setText(item.toString());
        } else {

            final PostViewHolder postViewHolder;
            if (convertView == null) {
                postViewHolder = new PostViewHolder();
                convertView = inflater.inflate(R.layout.item_post, null);
                postViewHolder.contentText = (ExpandTextView) convertView.findViewById(R.id.textview_b);
                postViewHolder.locationText = (TextView) convertView.findViewById(R.id.textViewLocation);
                postViewHolder.editorText = (TextView) convertView.findViewById(R.id.textViewEditor);
                postViewHolder.pushCountText = (TextView) convertView.findViewById(R.id.textViewPushNum);
                postViewHolder.timeText = (TextView) convertView.findViewById(R.id.textViewTime);
                postViewHolder.postList = (PostInPostView) convertView.findViewById(R.id.ly_gentie);
                postViewHolder.headImage = (ImageView) convertView.findViewById(R.id.imageViewHead);
                postViewHolder.pushButton = (ImageView) convertView.findViewById(R.id.imageViewPush);
                convertView.setTag(postViewHolder);
            } else {
                postViewHolder = (PostViewHolder) convertView.getTag();
            }
            // The displayed post is the last entry of the chain; an empty chain makes this index
            // -1 and throws.
            final PostEntity post = list.get(list.size() - 1);
            // Reset first, because a recycled row may still carry the pressed icon from another
            // position.
            postViewHolder.pushButton.setBackgroundResource(R.drawable.zan1_pgnews);
            postViewHolder.pushButton.setEnabled(!getItem(position).isLoading());
            // While this group is marked loading after an upvote, the button stays disabled and
            // shows the pressed icon.
            if (getItem(position).isLoading()) {
                postViewHolder.pushButton.setBackgroundResource(R.drawable.zan2_pgnews);
                postViewHolder.pushCountText.setText(post.getV() + 1 + "顶");
            }
            // A fresh listener on every bind, tied to this position and to the row's current count
            // and icon views.
            postViewHolder.pushButton.setOnClickListener(new UpvoteListener(position, postViewHolder.pushCountText, postViewHolder.pushButton));
            //以下为具体信息的加载 略长
            postViewHolder.contentText.setText(Html.fromHtml(post.getB()).toString());

            // Restores a previously expanded line count; otherwise the recycled text view is
            // collapsed so it does not inherit another post's expansion.
            if (maxLinesByPosition.get(position) != null) {
                postViewHolder.contentText.setMaxLines(maxLinesByPosition.get(position));
            } else {
                postViewHolder.contentText.collapse();
            }

            postViewHolder.contentText.setOnExpandListener(new ExpandTextView.OnExpandListener() {
                @Override
                public void onExpand(int maxLines) {
                    // Stored so the expansion survives scrolling the row out and back in.
                    maxLinesByPosition.put(position, maxLines);
                }
            });
            postViewHolder.locationText.setText(post.getF());
            // Overwrites the count set above with the same rule, so the shown count includes the
            // pending upvote while loading.
            postViewHolder.pushCountText.setText(post.getV() + (getItem(position).isLoading() ? 1 : 0) + "顶");
            //昵称不为空显示昵称 否则匿名显示火星网友 否则显示用户名
            if (!HtmlUtil.isBlank(post.getNu())) {
                postViewHolder.editorText.setText(post.getNu());
            } else if (post.isAnonymous()) {
                postViewHolder.editorText.setText("火星网友");
            } else {
                postViewHolder.editorText.setText(post.getN());
            }

            postViewHolder.timeText.setText(StringUtils.formatTime(post.getT()));

            // Created once per position and then reused, so the nested view keeps its state for
            // that position across rebinds.
            if (inPostReadPositions.get(position) == null) inPostReadPositions.put(position, new SparseArray<Integer>());
            postViewHolder.postList.setPostList(list, inPostReadPositions.get(position));
            postViewHolder.postList.setOnPostItemClickListener(new PostInPostView.OnPostItemClickListener() {
                @Override
                public void onItemClick(View view, PostEntity post, int position, int level) {
                    // The nested click's own position argument is not forwarded; the listener
                    // receives the nesting level in that slot.
                    postClickListener.onPostClick(post, view, level);
                }
            });
            // Some chains have no expand control; then no loading state is tracked for the row.
            final View expandView = postViewHolder.postList.getExpandView();
            if (expandView != null) {
                // Defaults to not loading, so the Boolean unboxing below never sees null.
                if (loadingByPosition.get(position) == null) {
                    loadingByPosition.put(position, false);
                }
                // A load is in flight for this position: the control stays disabled with progress
                // showing, and no new click handler is set.
                if (loadingByPosition.get(position)) {
                    expandView.setClickable(false);
                    postViewHolder.postList.showExpandProgress();
                } else {
                    expandView.setClickable(true);
                    postViewHolder.postList.hideExpandProgress();
                    final PostInPostView postViewCopy = postViewHolder.postList;
                    expandView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The control is disabled and the position marked loading before the
                            // request starts, so a rebind during the fetch keeps it disabled;
                            // handleResult clears the flag.
                            expandView.setClickable(false);
                            postViewCopy.showExpandProgress();
                            loadingByPosition.put(position, true);
                            // Uses the comment id of the displayed post, the last in the chain.
                            loadPostComments(post.getCommentId(), position);
                        }
                    });
                }
            }

            // The avatar source falls back from getNp to getTimg and then to the default drawable,
            // skipping null or empty values.
            if (post.getNp() != null && !post.getNp().equals("")) {
                ImageLoader.getInstance().display(post.getNp(), postViewHolder.headImage, R.drawable.defult_photo110);
            } else if (post.getTimg() != null && !post.getTimg().equals("")) {
                ImageLoader.getInstance().display(post.getTimg(), postViewHolder.headImage, R.drawable.defult_photo110);
            } else {
                postViewHolder.headImage.setImageResource(R.drawable.defult_photo110);
            }


            //为convertView主体添加点击事件
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The action listener is optional; a row click hands it the whole group.
                    if (postActionListener != null)
                        postActionListener.onAction(view, item);
                }
            });

            // Records the touch's Y position within the row in the action listener; returning
            // false leaves the event unconsumed, so the click listener above still fires.
            convertView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (postActionListener != null)
                        postActionListener.touchY = Math.round(motionEvent.getY());
                    return false;
                }
            });
        }
        return convertView;
    }


    /**
     * Shared by both row kinds: a header row fills only headText, a post row every other field.
     */
    private static class PostViewHolder {
        public TextView locationText;
        public TextView editorText;
        public TextView pushCountText;
        public TextView timeText;
        public ImageView headImage;
        public ImageView pushButton;
        public PostInPostView postList;
        public ExpandTextView contentText;
        public TextView headText;
    }

    /**
     * touchY holds the Y of the last touch on a post row, set by getView's touch listener, so
     * onAction implementations can tell where the row was pressed.
     */
    public abstract static class PostActionListener {
        protected int touchY;

        protected abstract void onAction(View view, PostGroup post);
    }

    /**
     * Usable as a plain click listener on views whose tag holds a PostEntity; nothing here sets
     * position, so onPostClick receives 0 unless a subclass or caller sets it.
     */
    public static abstract class PostClickListener implements View.OnClickListener {

        int position;

        public abstract void onPostClick(PostEntity post, View view, int position);

        @Override
        public void onClick(View v) {
            PostEntity post = (PostEntity) v.getTag();
            onPostClick(post, v, position);
        }
    }

    /**
     * Handles an upvote tap for the group at position: it flips the icon, shows the incremented
     * count, marks the group loading and fires the request. Nothing in this adapter clears the
     * loading flag afterwards, so the row keeps its upvoted look on every later bind.
     */
    public class UpvoteListener implements View.OnClickListener, FlipAnimation.FlipAnimationListener {
        private boolean upvoted;
        ImageView iconView;
        TextView countText;

        int position;

        public UpvoteListener(int pos, TextView countText, ImageView theImageView) {
            this.position = pos;
            this.countText = countText;
            this.iconView = theImageView;
        }

        @Override
        public void onClick(View v) {
            // Pivot at the icon's centre; both values are 0 if the view has not been laid out yet.
            final float centerX = iconView.getWidth() / 2.0f;
            final float centerY = iconView.getHeight() / 2.0f;

            FlipAnimation flipAnimation = new FlipAnimation(centerX, centerY, true);
            if (flipAnimation != null) {
                flipAnimation.setFlipAnimationListener(this);
                // Keeps the last animation frame applied after the flip ends.
                flipAnimation.setFillAfter(true);
                iconView.startAnimation(flipAnimation);
            }
            final ArrayList<PostEntity> theList = getItem(position).getPosts();
            // A null chain skips the request, although the flip animation still runs.
            if (theList != null) {
                final PostEntity lastItem = theList.get(theList.size() - 1);
                // Disabled at once, so repeated taps cannot send a second request before the row
                // is rebound; getView then keeps it disabled while the group is loading.
                v.setEnabled(false);
                countText.setText(lastItem.getV() + 1 + "顶");
                getItem(position).setLoading(true);
                //直接向点顶接口发请求
                String urls = "http://comment.api.portal.example/api/v1/products/" + MyApplication.appKey + "/threads/" +
                        threadId + "/comments/" + lastItem.getCommentId() + "/action/upvote";
                // The request carries a single Referer header.
                List<Map.Entry<String, String>> headers = new ArrayList<Map.Entry<String, String>>();
                headers.add(new AbstractMap.SimpleEntry("Referer", "http://play.portal.example"));

                // The response is not inspected in this adapter.
                HttpUtils.getAsync(urls, null, headers, false, null);

            }

        }

        @Override
        public void onFlipProgress(float interpolatedTime) {
            // Swaps in the pressed drawable once the flip is more than half done.
            if (interpolatedTime > 0.5f) {
                iconView.setBackgroundResource(R.drawable.zan2_pgnews);
                upvoted = false;
            }
            // The animation is cleared only when interpolatedTime is exactly 1.0.
            if (interpolatedTime == 1.0f) {
                iconView.clearAnimation();
            }
        }
    }


    /**
     * With autoClear the existing groups are dropped first; an optional title group is then added,
     * followed by one group per chain. A null items list does nothing at all, not even the clear.
     */
    public void updatePosts(String title, ArrayList<ArrayList<PostEntity>> items, boolean autoClear) {
        if (items != null) {

            if (autoClear) {
                clear();
            }

            if (!TextUtils.isEmpty(title)) {
                PostGroup group = new PostGroup(title);
                add(group);
            }

            // ArrayAdapter's add notifies observers by default, so each group appended here
            // triggers its own refresh.
            for (ArrayList<PostEntity> item : items) {
                PostGroup postGroup = new PostGroup(item);
                // A chain whose last post has getNo() above 5 is added hidden: 6 gives visible =
                // false, 5 stays visible. An empty chain throws here.
                if (item.get(item.size() - 1).getNo() > 5) {
                    postGroup.visible = false;
                }
                add(postGroup);
            }
        }
    }

    /**
     * Inserts one chain at the given index; the per-position SparseArrays are not shifted to
     * match.
     */
    public void insertPosts(int position, ArrayList<PostEntity> item) {

        PostGroup group = new PostGroup(item);
        insert(group, position);
    }

    /**
     * Id and position travel as strings because the raw AsyncTask takes an Object array; the group
     * is captured now, so the result is written to that group even if positions change meanwhile.
     */
    private void loadPostComments(String postId, int position) {

        CommentLoadTask task = new CommentLoadTask();
        task.group = getItem(position);
        task.execute(new String[]{postId, position + ""});
    }

    /**
     * Raw AsyncTask: fetchComments runs in the background and returns the parsed JSON or null, and
     * handleResult runs on the UI thread with that value.
     */
    class CommentLoadTask extends AsyncTask {
        ArrayList<PostEntity> comments = null;
        int position = 0;
        PostGroup group = null;

        @Override
        protected Object doInBackground(Object[] params) {

            return fetchComments((String[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            handleResult((JSONObject) o);
        }


        protected JSONObject fetchComments(String... args) {

            // Built from threadId and the comment id in args[0].
            String url = new String(new StringBuffer("http://i.play.portal.example/").append("news/v2/tiethreads/").append(threadId).append("/").append(args[0]).append("?format=true"));
            // Parsed on the background thread and read later by handleResult; a non-numeric
            // args[1] throws before any request is made.
            position = Integer.parseInt(args[1]);
            JSONObject result = null;
            try {
                String responseBody = HttpUtils.get(url, null).body().string();
                result = new JSONObject(responseBody);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return result;
        }

        protected void handleResult(JSONObject result) {
            // Loading is cleared whatever the outcome, so the next getView re-enables the expand
            // control.
            loadingByPosition.put(position, false);
            int code = 0;

            Object codeValue = result == null ? null : JsonUtil.getObject(result, "code");
            // A null result or a non-integer code becomes -1; only a code of 0 counts as success.
            code = codeValue instanceof Integer ? (Integer) codeValue : -1;
            Log.d("PinnedPostAdapter", "-->>result:" + result);
            if (code == 0) {
                ArrayList<PostEntity> comments = new ArrayList<PostEntity>();
                JSONObject info = (JSONObject) JsonUtil.getObject(result, "info");
                Gson gson = new Gson();
                PostCommentEntity commentEntity = gson.fromJson(info.toString(), PostCommentEntity.class);
                // An entry may join several ids with commas: "12,34" adds the comments for 12 and
                // then 34, keeping the order in which they are listed.
                for (String cids : commentEntity.getCommentIds()) {
                    if (cids.contains(",")) {
                        String[] ids = cids.split(",");
                        for (String id : ids) {
                            comments.add(commentEntity.getComments().get(id));
                        }
                    } else {
                        comments.add(commentEntity.getComments().get(cids));
                    }
                }
                // Replaces the group's whole chain, so the nested view shows the loaded comments
                // on the next bind.
                group.setPosts(comments);
            }
            // Also runs on failure, so the row drops its progress state.
            notifyDataSetChanged();
            super.onPostExecute(result);
        }

    }

}
