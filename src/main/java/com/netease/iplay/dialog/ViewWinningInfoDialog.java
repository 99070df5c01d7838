/*
 * Dialog fragment that shows a won gift code and the actions on it. The winning string holds a
 * card number and an optional password, which bindData splits and displays. Double-tapping either
 * field opens a larger GiftNumBigDialog. The main button copies the number, or, for a substantial
 * welfare item, starts an exchange or opens the existing exchange state. The fields are filled in
 * from outside: arguments during onCreate and views just before bindData runs, so bindData depends
 * on both being set.
 */
package com.netease.iplay.dialog;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.netease.iplay.R;
import com.netease.iplay.boon.GiftStateActivity_;
import com.netease.iplay.boon.QueryExchangeTask;
import com.netease.iplay.boon.entity.ExchangeInfo;
import com.netease.iplay.common.Toaster;
import com.netease.iplay.entity.TermDetailEntity;
import com.netease.iplay.widget.autofittextview.AutofitTextView;

public class ViewWinningInfoDialog extends DialogFragment {

    protected AutofitTextView giftPwView;
    protected AutofitTextView giftNumView;
    protected Button copyButton;
    protected View pwLayout;
    protected View animView;
    protected String winningData;
    protected String welfareType;
    protected boolean isWelfare;
    protected ExchangeInfo exchangeInfo;
    protected ClipboardManager clipboardManager;
    private String cardNum;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // common_dialog is applied as the dialog's style.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.common_dialog);
    }

    /**
     * The string is split on single spaces. "A1 B2" gives the number A1 and the password B2, and
     * the password row stays visible. "A1" alone hides the password row. Tokens after the second
     * are ignored. When the string is null or empty, the dialog dismisses itself.
     */
    protected void bindData() {
        if (!TextUtils.isEmpty(winningData)) {
            String[] giftNumPwArray = winningData.split(" ");
            if (giftNumPwArray.length == 1) {
                pwLayout.setVisibility(View.GONE);
                giftNumView.setText(giftNumPwArray[0]);
                // With no password, each field opens its own single-value large view.
                giftNumView.setDoubleClickListener(new AutofitTextView.OnDoubleClickListener() {
                    @Override
                    public void onDoubleClick() {
                        showGiftNumDialog(getResources().getString(R.string.cardNum), giftNumView.getText().toString());
                    }
                });
                giftPwView.setDoubleClickListener(new AutofitTextView.OnDoubleClickListener() {
                    @Override
                    public void onDoubleClick() {
                        showGiftNumDialog(getResources().getString(R.string.input_pass_hint),
                                giftPwView.getText().toString());
                    }
                });
            } else {
                giftNumView.setText(giftNumPwArray[0]);
                giftPwView.setText(giftNumPwArray[1]);
                // With a password, both fields open the same paired view, which shows the number
                // and the password together.
                giftNumView.setDoubleClickListener(new AutofitTextView.OnDoubleClickListener() {
                    @Override
                    public void onDoubleClick() {
                        showGiftNumPairDialog(getResources().getString(R.string.cardNum), giftNumView.getText().toString(),
                                getResources().getString(R.string.input_pass_hint), giftPwView.getText().toString());
                    }
                });
                giftPwView.setDoubleClickListener(new AutofitTextView.OnDoubleClickListener() {
                    @Override
                    public void onDoubleClick() {
                        showGiftNumPairDialog(getResources().getString(R.string.cardNum), giftNumView.getText().toString(),
                                getResources().getString(R.string.input_pass_hint), giftPwView.getText().toString());
                    }
                });
            }
            // The first token is kept as the card number and is later sent to QueryExchangeTask.
            cardNum = giftNumPwArray[0];
            // This is the same test onExchangeClick uses, so the label matches what a tap will do:
            // exchange now, show the substantial item when exchangeInfo says it is already
            // exchanged, and copy in every other case.
            if (isWelfare && TermDetailEntity.SUBSTANTIAL_BOON.equals(welfareType)) {
                copyButton.setText(R.string.exchangeNow);
                if (exchangeInfo != null && exchangeInfo.isExchanged()) {
                    copyButton.setText(R.string.showMySubstantialBoon);
                }
            } else {
                copyButton.setText(R.string.copy);
            }
        } else {
            dismiss();
        }
    }

    /**
     * Any GiftNumBigDialog already shown under the same tag is removed in the same transaction, so
     * only one is visible. The transaction is added to the back stack, so Back returns to this
     * dialog.
     */
    private void showGiftNumDialog(String title, String content) {
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag(GiftNumBigDialog.TAG);
        if (prev != null) {
            fragmentTransaction.remove(prev);
        }
        fragmentTransaction.addToBackStack(null);

        // A trailing full-width colon is dropped, so a label title ending in "：" shows without it.
        if (title.endsWith("：")) {
            title = title.substring(0, title.length() - 1);
        }
        DialogFragment dialogFragment = GiftNumBigDialog.newInstance(title, content);
        dialogFragment.show(fragmentTransaction, GiftNumBigDialog.TAG);
    }

    private void showGiftNumPairDialog(String title1, String content1, String title2, String content2) {
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag(GiftNumBigDialog.TAG);
        if (prev != null) {
            fragmentTransaction.remove(prev);
        }
        fragmentTransaction.addToBackStack(null);

        // Only the first title is trimmed, and title2 is passed through unchanged.
        if (title1.endsWith("：")) {
            title1 = title1.substring(0, title1.length() - 1);
        }
        DialogFragment dialogFragment = GiftNumBigDialog.newInstance(title1, content1, title2, content2);
        dialogFragment.show(fragmentTransaction, GiftNumBigDialog.TAG);
    }

    protected void onExchangeClick() {
        if (isWelfare && TermDetailEntity.SUBSTANTIAL_BOON.equals(welfareType)) {
            //实物兑换
            if (exchangeInfo != null && exchangeInfo.isExchanged()) {
                Intent intent = new Intent(getContext(), GiftStateActivity_.class);
                intent.putExtra("exchange_info", exchangeInfo);
                startActivity(intent);
            } else {
                // The button is disabled and the animation shown while the query runs. All three
                // are restored when it finishes, whatever the result. The dialog closes only if a
                // non-null ExchangeInfo comes back. That result is the listener's own parameter,
                // which hides the field of the same name, so this.exchangeInfo is not changed
                // here.
                copyButton.setClickable(false);
                copyButton.setText(R.string.exchanging);
                animView.setVisibility(View.VISIBLE);
                QueryExchangeTask task = new QueryExchangeTask(getContext());
                task.setListener(new QueryExchangeTask.OnQueryFinishedListener() {
                    @Override
                    public void onQueryFinished(ExchangeInfo exchangeInfo) {
                        copyButton.setClickable(true);
                        copyButton.setText(R.string.exchangeNow);
                        animView.setVisibility(View.GONE);
                        if (exchangeInfo != null) {
                            dismiss();
                        }
                    }
                });
                task.execute(cardNum);
            }
        } else {
            copyText(giftNumView);
        }
    }

    protected void onCopyPwClick() {
        copyText(giftPwView);
    }

    /**
     * Empty text copies nothing and shows no toast. Otherwise the text goes to the clipboard as
     * plain text labelled "data", and a success toast is shown.
     */
    private void copyText(TextView textView) {
        CharSequence content = textView.getText();
        if (!TextUtils.isEmpty(content)) {
            clipboardManager.setPrimaryClip(ClipData.newPlainText("data", content));
            Toaster.showSuccessToastWithDuration(getActivity(), "复制成功");
        }
    }

    protected void closeDialog() {
        dismiss();
    }
}
