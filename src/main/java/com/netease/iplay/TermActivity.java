/*
 * Lists the terms passed in by the caller and returns the one the user picks. afterViews reads the
 * TERMS extra, fills a TermAdapter and shows the title. selectTerm sends back the chosen id under
 * TERM_ID with RESULT_OK, while onBackClick finishes without setting a result.
 */
package com.netease.iplay;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.iplay.adapter.TermAdapter;
import com.netease.iplay.base.BaseActivity;
import com.netease.iplay.entity.TermEntity;
import com.netease.iplay.leaf.lib.util.AdapterUtil;

import java.util.List;

public class TermActivity extends BaseActivity {

    protected String title;
    protected List<TermEntity> terms;

    // 第一步要做的事。注入View，编写样式等
    protected ListView listView; // 历届目录
    protected TextView titleView; // 标题

    private TermAdapter adapter;

    // 第二步，填充数据
    protected void afterViews() {
        // Unchecked cast: the caller must put a serializable List of TermEntity under TERMS.
        terms = (List<TermEntity>) getIntent().getSerializableExtra("TERMS");
        titleView.setText(title);

        adapter = new TermAdapter(this);
        listView.setAdapter(adapter);
        AdapterUtil.addItems(adapter, terms);
        adapter.notifyDataSetChanged();
    }

    /**
     * Finishes without calling setResult, so the caller sees the default cancelled result.
     */
    protected void onBackClick() {
        finish();
    }

    /**
     * The caller reads the chosen id from the TERM_ID extra of the returned intent.
     */
    protected void selectTerm(TermEntity entity) {
        Intent intent = new Intent();
        intent.putExtra("TERM_ID", entity.getId());
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
