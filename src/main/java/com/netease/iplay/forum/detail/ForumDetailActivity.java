/*
 * Hosts a forum's thread list and its action bar, and opens a bottom dialog for choosing a
 * sub-forum. The fid comes from the intent extra forum_fid on first launch, or from saved state on
 * recreation. The action bar's callbacks drive editing and the dialog, and the dialog's choice
 * reaches the list fragment through onForumSelected. The activity and the list fragment both
 * listen on EventBus for the refresh string the dialog posts.
 */
package com.netease.iplay.forum.detail;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.netease.analytics.Analytics;
import com.netease.iplay.R;
import com.netease.iplay.base.BaseActivity;
import com.netease.iplay.forum.publish.EditPostActivity_;
import com.netease.iplay.util.NetworkUtils;

import de.greenrobot.event.EventBus;

public class ForumDetailActivity extends BaseActivity implements
        ForumDetailActionFragment.ActionListener, ForumDetailRightFragment.ForumSelectListener{

    private String forumFid;    //论坛id

    private int selectedIndex;

    private ForumDetailFragment detailFragment;
    private ForumDetailActionFragment actionFragment;
    private ForumDetailRightFragment rightFragment;

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Saved so a recreated activity rebuilds the dialog for the forum last shown, including
        // one chosen through onForumSelected.
        savedInstanceState.putString("FID", forumFid);
        savedInstanceState.putInt("SELECTED", selectedIndex);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forum_detail);
        Analytics.getInstance().trackEvent("BbsChooseSon");
        if (savedInstanceState != null) {
            forumFid = savedInstanceState.getString("FID");
            selectedIndex = savedInstanceState.getInt("SELECTED");
            // Tags must match those given when the fragments were added. RIGHTFRAGMENT is assigned
            // only when the dialog is shown, so rightFragment is created afresh below if it never
            // was.
            detailFragment = (ForumDetailFragment) getSupportFragmentManager()
                    .findFragmentByTag("DETAILFRAGMENT");
            rightFragment = (ForumDetailRightFragment) getSupportFragmentManager()
                    .findFragmentByTag("RIGHTFRAGMENT");
            actionFragment = (ForumDetailActionFragment) getSupportFragmentManager()
                    .findFragmentByTag("ACTIONFRAGMENT");
            if (rightFragment == null) {
                rightFragment = ForumDetailRightFragment.newInstance(forumFid);
            }
        } else {
            Intent intent = getIntent();
            forumFid = intent.getStringExtra("forum_fid");
            // Without a fid nothing can be loaded, so the activity closes; returning here also
            // skips EventBus registration.
            if (TextUtils.isEmpty(forumFid)) {
                finish();
                return;
            }
            detailFragment = ForumDetailFragment.newInstance(forumFid);
            actionFragment = ForumDetailActionFragment.newInstance();
            rightFragment = ForumDetailRightFragment.newInstance(forumFid);

            // Only the list and the action bar are attached here; the dialog is added later by
            // show under the RIGHTFRAGMENT tag.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.detailContainer, detailFragment, "DETAILFRAGMENT")
                    .replace(R.id.actionContainer, actionFragment, "ACTIONFRAGMENT")
                    .commit();
        }

        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void showRightFragment() {
        if (rightFragment != null && detailFragment != null) {
            // Hands the dialog the current sub-forum list, which is null until the first page has
            // been parsed; setForums ignores null, so the dialog then keeps whatever it held
            // before.
            rightFragment.setForums(detailFragment.getSubForums());
            rightFragment.show(getSupportFragmentManager(), "RIGHTFRAGMENT");
        }
    }


    @Override
    public void onMoreClick() {
        showRightFragment();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onEditClick() {
        // Editing needs the network, and with none the tap does nothing. Thread types and member
        // uid are passed only once the list fragment has parsed a response.
        if (NetworkUtils.isNetworkAvailable(this)) {
            Intent intent = new Intent(this, EditPostActivity_.class);
            if(detailFragment != null && detailFragment.getVariables() != null) {
                intent.putExtra("thread_type", detailFragment.getVariables().getThreadtypes());
                intent.putExtra("forum_uid", detailFragment.getVariables().getMember_uid());
            }
            intent.putExtra("forum_fid", forumFid);
            startActivity(intent);
        }
    }

    @Override
    public void onForumSelected(String fid) {
        // The selection is ignored while the list is loading, so forumFid here and the fragment's
        // fid change together or not at all.
        if (detailFragment != null && !detailFragment.isRefreshing()) {
            forumFid = fid;
            detailFragment.switchForum(fid);
        }
    }

    /**
     * Receives the string the dialog's refresh button posts, and closes the dialog only if it is
     * currently added and visible.
     */
    public void onEvent(String event) {
        if ("EVENT_REFRESH_BBS_LIST".equals(event)) {
            if (rightFragment != null && rightFragment.isAdded() && rightFragment.isVisible()) {
                rightFragment.dismiss();
            }
        }
    }

}
