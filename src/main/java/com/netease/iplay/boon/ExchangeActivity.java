/*
 * Screen for entering an exchange code. A text watcher enables the next-step button only while the
 * input is non-empty and no query is in progress, and shows the clear icon while there is text.
 * Tapping next step shows a spinning progress image and runs QueryExchangeTask; exchangeListener
 * undoes that busy state when the query ends. The right title button shows a guide dialog, and the
 * dialog is opened automatically when FavoriteStore.consumeFirstExchangeEntry returns true.
 */
package com.netease.iplay.boon;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.iplay.R;
import com.netease.iplay.base.BaseActivity;
import com.netease.iplay.boon.entity.ExchangeInfo;
import com.netease.iplay.dialog.AlertDialogImpl;
import com.netease.iplay.store.FavoriteStore;

public class ExchangeActivity extends BaseActivity {
    private View nextStepButton; // 选择开始兑换的按钮
    private EditText codeInput;
    private View clearButton; // 输入框里面的x 按钮
    private View closeButton; // 右上角x按钮
    private TextView titleView;
    private ImageView progressView;
    /**
     * The progress image's drawable must be an AnimationDrawable, or the cast in onCreate throws.
     */
    private AnimationDrawable progressAnimation; // 动画
    private TextView rightButton;

    /**
     * 查询兑换码结束的回调
     */
    private QueryExchangeTask.OnQueryFinishedListener exchangeListener = new QueryExchangeTask.OnQueryFinishedListener() {
        @Override
        public void onQueryFinished(ExchangeInfo info) {
            // The info argument is not used here; this only clears the busy state set by the click
            // handler.
            nextStepButton.setEnabled(true);
            progressView.setVisibility(View.GONE);
            progressAnimation.stop();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exchange);

        progressView = (ImageView) findViewById(R.id.progress);
        progressAnimation = (AnimationDrawable) progressView.getDrawable();

        nextStepButton = findViewById(R.id.nextStep);
        codeInput = (EditText) findViewById(R.id.exchangeCode);
        clearButton = findViewById(R.id.clearText);
        closeButton = findViewById(R.id.closeBtn);
        titleView = (TextView) findViewById(R.id.titleText);
        rightButton = (TextView) findViewById(R.id.rightBtn);

        titleView.setText(R.string.boon_exchange);

        // The right title button is made visible and serves as the guide entry.
        rightButton.setText(R.string.exchange_guide);
        rightButton.setVisibility(View.VISIBLE);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Alert built with the prompt strings and a single positive button that has no
                // listener.
                new AlertDialogImpl.AlertBuilder(ExchangeActivity.this)
                        .setMessage(
                                getString(R.string.important_prompt))
                        .setTitle(
                                getString(R.string.important_prompt_content))
                        .setPositiveButton(getString(R.string.IgotIt),
                                null).show();
            }
        });

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the text triggers afterTextChanged, which disables next step and hides
                // this icon.
                codeInput.setText("");
            }
        });

        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1,
                    int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1,
                    int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Example: while a query is running the progress image is visible, so typing keeps
                // the button disabled. Once the listener hides the progress, typing enables it.
                if (!TextUtils.isEmpty(codeInput.getText().toString())) {
                    nextStepButton.setEnabled(progressView.getVisibility() != View.VISIBLE);
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    nextStepButton.setEnabled(false);
                    // INVISIBLE keeps the icon's space in the layout, so the input does not shift.
                    clearButton.setVisibility(View.INVISIBLE);
                }
            }
        });

        nextStepButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button is already disabled for empty text; this check still guards a click
                // that arrives anyway.
                if (!TextUtils.isEmpty(codeInput.getText().toString())) {
                    // The button is disabled and the progress shown before the task starts, so a
                    // second tap cannot start another query. The text watcher also checks progress
                    // visibility.
                    nextStepButton.setEnabled(false);
                    progressView.setVisibility(View.VISIBLE);
                    progressAnimation.start();
                    QueryExchangeTask task = new QueryExchangeTask(ExchangeActivity.this);
                    task.setListener(exchangeListener);
                    // The raw input string is passed without trimming.
                    task.execute(codeInput.getText()
                            .toString());
                }
            }
        });

        // Starts disabled because the field is empty, and adding the watcher does not fire
        // afterTextChanged.
        nextStepButton.setEnabled(false);

        if (FavoriteStore.consumeFirstExchangeEntry(this)) {
            // performClick runs the guide listener at once, so the dialog shows while the screen
            // opens.
            rightButton.performClick();
        }
    }
}
