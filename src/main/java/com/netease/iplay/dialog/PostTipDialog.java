/*
 * Shows a frameless strip next to a post, with actions that open WritePostActivity, share the news
 * item, or call reportPost on the host activity. Callers set the post details and anchor view with
 * setPostInfo or setPostInfoAnchored, and the news item with setNews, before showing; onResume
 * then sizes the window and positions it relative to the anchor. openWritePost passes the stored
 * fields to WritePostActivity as intent extras.
 */
package com.netease.iplay.dialog;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.netease.iplay.PinnePostListActivity_;
import com.netease.iplay.R;
import com.netease.iplay.entity.IndexNewsEntity;
import com.netease.iplay.news.post.WritePostActivity;

public class PostTipDialog extends DialogFragment {

    TextView titleView;

    TextView subtitleView;

    TextView actionView;

    String docId;

    String quote;

    String extra;

    String hint;

    View anchorView;

    IndexNewsEntity news;

    int anchorY = -1;

    void setup() {
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.postTipDialog);
        // Calls onCreateDialog directly with the arguments after setting the frameless style.
        onCreateDialog(this.getArguments());
    }

    void onWriteClicked() {
        openWritePost();
    }

    void onShareClicked() {
        DialogHelper.shareNews(getActivity(), news);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Without an anchor there is nothing to position against, so the dialog closes itself.
        if (anchorView == null) {
            dismiss();
            return;
        }
        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);
        if (getDialog() != null) {

            WindowManager.LayoutParams layoutParams = getDialog().getWindow().getAttributes();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            // Height is 89 dp turned into pixels with rounding: at density 2.0 that is (int)178.5
            // = 178 px, and 44 dp becomes 88 px the same way.
            layoutParams.height = (int)(89 * getActivity().getResources().getDisplayMetrics().density + 0.5f);
            layoutParams.x = location[0];
            Display display = getDialog().getWindow().getWindowManager().getDefaultDisplay();
            // Subtracting half the display height makes y relative to the display's middle. With
            // no anchorY, an anchor at y 1000 on a 1920 px display at density 2 gives 1000 - 960 -
            // 88 = -48. Given anchorY 1200, the window height is subtracted too: 1200 - 960 + 88 -
            // 178 = 150.
            if (anchorY == -1)
                layoutParams.y = location[1] - (display.getHeight() / 2) - (int)(44 * getActivity().getResources().getDisplayMetrics().density + 0.5f);
            else
                layoutParams.y = anchorY - (display.getHeight() / 2) + (int)(44 * getActivity().getResources().getDisplayMetrics().density + 0.5f) - layoutParams.height;
            getDialog().getWindow().setAttributes(layoutParams);
        }

    }

    /**
     * Dismisses first, then reports only when hosted by PinnePostListActivity_; in any other
     * activity the click just closes the dialog.
     */
    void onPinneClicked() {
        this.dismiss();
        if (getActivity() instanceof PinnePostListActivity_) {
            ((PinnePostListActivity_) getActivity()).reportPost();
        }
    }

    protected void openWritePost() {
        this.dismiss();
        Intent authIntent;
        authIntent = new Intent(getContext(), WritePostActivity.class);
        authIntent.putExtra("setid", news.bigpic_id);
        authIntent.putExtra("DOC_ID", docId);
        authIntent.putExtra("QUOTE", quote);
        authIntent.putExtra("HINT", hint);
        // news_img is 1 when the news item has no bigpic_id and 0 otherwise; setNews must have
        // been called before this.
        authIntent.putExtra("news_img", TextUtils.isEmpty(news.bigpic_id) ? 1 : 0);
        startActivity(authIntent);
    }

    /**
     * Stores the post details and anchor that onResume and openWritePost read later; a yanchor of
     * -1 keeps the placement based on the anchor view.
     */
    @SuppressLint("InlinedApi")
    public void setPostInfo(View anchor, String docId, String quote, String extra,
                            String hint, int yanchor) {
        this.docId = docId;
        this.quote = quote;
        this.extra = extra;
        this.hint = hint;
        this.anchorView = anchor;
        this.anchorY = yanchor;
    }

    public void setNews(IndexNewsEntity news) {
        this.news = news;
    }

    /**
     * Sets exactly the same fields as setPostInfo.
     */
    @SuppressLint("InlinedApi")
    public void setPostInfoAnchored(View anchor, String docId, String quote, String extra,
                                    String hint, int yanchor) {
        this.docId = docId;
        this.quote = quote;
        this.extra = extra;
        this.hint = hint;
        this.anchorView = anchor;
        this.anchorY = yanchor;
    }

}
