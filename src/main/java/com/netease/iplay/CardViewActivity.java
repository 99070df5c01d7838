/*
 * Looks up the GiftFragment_ in the inflated layout by its id, but only while the field is still
 * unset.
 */
package com.netease.iplay;

import com.netease.iplay.base.BaseActivity;
import com.netease.iplay.fragment.GiftFragment_;

public class CardViewActivity extends BaseActivity {
    protected GiftFragment_ giftFragment;

    void afterViews() {
        if (giftFragment == null) {
            giftFragment = (GiftFragment_) getSupportFragmentManager().findFragmentById(R.id.mGiftFragment);
        }
    }
}
