/*
 * Shows the activity_set_gentie_name_dialog layout and finishes on any touch that no child view
 * consumes.
 */
package com.netease.iplay;

import android.os.Bundle;
import android.view.MotionEvent;

import com.netease.iplay.base.BaseActivity;

public class SetGentieNameDialogActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_gentie_name_dialog);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        finish();
        return true;
    }
}
