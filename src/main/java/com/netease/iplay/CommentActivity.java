/*
 * Activity that adds nothing of its own to BaseActivity.
 */
package com.netease.iplay;

import com.netease.iplay.base.BaseActivity;

public class CommentActivity extends BaseActivity {

}
