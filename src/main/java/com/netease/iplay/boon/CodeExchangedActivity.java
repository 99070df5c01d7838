/*
 * Shows the details of an exchange code that was already used. They arrive as the serializable
 * ExchangeInfo extra "exchange_info", which ExchangeTask fills with the user name and exchange
 * time before starting this screen. The acknowledge button closes the screen, and the contact view
 * opens a fixed forum thread.
 */
package com.netease.iplay.boon;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.netease.iplay.R;
import com.netease.iplay.base.BaseActivity;
import com.netease.iplay.boon.entity.ExchangeInfo;
import com.netease.iplay.entity.bbs.ForumThreadEntity;
import com.netease.iplay.forum.detail.ForumThreadDetailActivity;

public class CodeExchangedActivity extends BaseActivity {

    /**
     * 礼物名称
     */
    private TextView boonNameView;
    private TextView exchangeCodeView;
    private TextView exchangePersonView;
    private TextView exchangeTimeView;
    private View gotItButton;
    private View contactView;

    /**
     * Null when the extra is missing. The text views then keep whatever the layout defines.
     */
    private ExchangeInfo exchangeInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_code_exchanged);
        boonNameView = (TextView) findViewById(R.id.boonName);
        exchangeCodeView = (TextView) findViewById(R.id.exchangeCode);
        exchangePersonView = (TextView) findViewById(R.id.exchangePerson);
        exchangeTimeView = (TextView) findViewById(R.id.exchangeTime);
        gotItButton = findViewById(R.id.IgotIt);
        contactView = findViewById(R.id.clickMe);
        exchangeInfo = (ExchangeInfo) getIntent().getSerializableExtra(
                "exchange_info");
        if (exchangeInfo != null) {
            boonNameView.setText(exchangeInfo.getWelfare());
            exchangeCodeView.setText(exchangeInfo.getExchange_code());
            // The user name and time are substituted into format strings from resources, not shown
            // raw.
            exchangePersonView.setText(getString(R.string.exchangePerson,
                    exchangeInfo.getExchange_user_name()));
            exchangeTimeView.setText(getString(R.string.exchangeTime,
                    exchangeInfo.getExchange_time()));
        }

        gotItButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        contactView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the thread id is set on the entity; it is sent as the "thread" extra
                // together with src=true.
                ForumThreadEntity thread = new ForumThreadEntity();
                thread.setTid("173256277");
                Intent toThread = new Intent(CodeExchangedActivity.this,
                        ForumThreadDetailActivity.class);
                toThread.putExtra("thread", thread);
                toThread.putExtra("src", true);
                startActivity(toThread);
            }
        });
    }
}
