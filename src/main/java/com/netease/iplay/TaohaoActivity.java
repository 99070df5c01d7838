/*
 * Screen that shows a gift or welfare card's number and password for a term, with copy and
 * exchange actions. afterViews attaches double-click handlers and binds the entity passed in by
 * the caller; loadData can fetch the entity again by termId and bind it, or show the error. The
 * main button either copies the card number or, for the SUBSTANTIAL_BOON welfare type, starts an
 * exchange query. Each copy attempt records the result code that finishWithResult returns; the
 * generated subclass binds views and extras and sets the threads.
 */
package com.netease.iplay;

import android.annotation.TargetApi;
import android.content.ClipboardManager;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.iplay.api.ApiResult;
import com.netease.iplay.base.BaseActivity;
import com.netease.iplay.boon.QueryExchangeTask;
import com.netease.iplay.boon.entity.ExchangeInfo;
import com.netease.iplay.constants.Requests;
import com.netease.iplay.dialog.GiftNumBigDialog;
import com.netease.iplay.entity.TaoHaoEntity;
import com.netease.iplay.entity.TermDetailEntity;
import com.netease.iplay.leaf.lib.util.JsonUtil;
import com.netease.iplay.widget.autofittextview.AutofitTextView;

/**
 * 显示卡号密码
 * 
 * 
 */
public class TaohaoActivity extends BaseActivity {

    /**
     * Filled from the launching intent's extras before onCreate; taohao may be null, and then
     * afterViews binds nothing.
     */
    protected String termId;
    protected TaoHaoEntity taohao;
    /**
     * isWelfare and welfareType decide the button label in bindEntity and the action in
     * exchangeBoon. Both places test the same condition, so the label matches the action.
     */
    protected boolean isWelfare;
    protected String welfareType;
    protected ClipboardManager clipboard;
    /**
     * Returned by finishWithResult. It stays 0 until copying empty text sets it to -1, and a later
     * successful copy resets it to 0.
     */
    private int resultCode = 0;

    TextView usernameView; // 用户昵称

    TextView hasLookView; // 当前过用户数
    LinearLayout linearRetry; // 加载错误界面

    AutofitTextView giftNumView; // 卡号显示
    AutofitTextView giftPwView; // 密码显示
    LinearLayout linearPw;

    Button copyNumBtn; // 复制号码按钮显示
    TextView cardTypeView; // 卡类型

    LinearLayout linearNum;
    View autoAnimView; // 版点领取动画

    /**
     * Both double-click handlers open the same dialog showing the number and the password,
     * whichever field was tapped.
     */
    protected void afterViews() {
        // 双击卡号，弹出大号卡号密码
        giftNumView
                .setDoubleClickListener(new AutofitTextView.OnDoubleClickListener() {
                    @Override
                    public void onDoubleClick() {
                        showCopyDialog(getResources().getString(R.string.cardNum),
                                giftNumView.getText().toString(),
                                getResources().getString(R.string.input_pass_hint),
                                giftPwView.getText().toString());
                    }
                });
        // 双击密码，弹出大号卡号密码
        giftPwView
                .setDoubleClickListener(new AutofitTextView.OnDoubleClickListener() {
                    @Override
                    public void onDoubleClick() {
                        showCopyDialog(getResources().getString(R.string.cardNum),
                                giftNumView.getText().toString(),
                                getResources().getString(R.string.input_pass_hint),
                                giftPwView.getText().toString());
                    }
                });
        bindEntity(taohao);
    }

    private void showCopyDialog(String number, String num, String pwd,
                                String pwdNum) {
        // Removes any dialog already shown under the same tag, so at most one exists. Adding to
        // the back stack lets back dismiss it.
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment prev = fm.findFragmentByTag(GiftNumBigDialog.TAG);
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        // Drops a trailing full-width colon from the label, so "Card：" is shown as "Card".
        if (number.endsWith("：")) {
            number = number.substring(0, number.length() - 1);
        }
        GiftNumBigDialog gift = GiftNumBigDialog.newInstance(number, num,
                pwd, pwdNum);
        gift.show(ft, GiftNumBigDialog.TAG);
    }

    /**
     * Fills the views from an entity. A null entity is ignored, so a missing TAOHAO extra leaves
     * the screen unfilled until loadData succeeds.
     */
    protected void bindEntity(TaoHaoEntity entity) {
        if (entity == null) {
            return;
        }
        usernameView.setText(entity.getUsername());
        if (isWelfare) {
            cardTypeView.setText(R.string.onesBoon);
            if (TermDetailEntity.SUBSTANTIAL_BOON.equals(welfareType)) {
                // 实物福利，按钮显示兑换
                copyNumBtn.setText(R.string.exchangeNow);
            } else {
                copyNumBtn.setText(R.string.copy);
            }
        } else {
            cardTypeView.setText(R.string.onesGift);
            copyNumBtn.setText(R.string.copy);
        }
        String data = entity.getData();
        // data holds the number and an optional password separated by one space. "AB12 9988" shows
        // AB12 and 9988, "AB12" hides the password row, and any third part is ignored.
        String[] arr = data.split(" ");
        if (arr.length == 1) { // 如果只有一个参数，则不显示密码
            linearPw.setVisibility(View.GONE);
            giftNumView.setText(arr[0]);
        } else {
            linearPw.setVisibility(View.VISIBLE);
            giftNumView.setText(arr[0]);
            giftPwView.setText(arr[1]);
        }
        // A use count of 12, for example, shows "12人看过".
        hasLookView.setText(entity.getUse_count() + "人看过");
    }

    /**
     * Blocking request for the term's entity; the generated subclass runs it on a background
     * thread. Code 0 parses info as JSON and binds it, and any other code shows info in a toast.
     */
    protected void loadData() {
        ApiResult result = Requests.taohao.executeGet("term_id",
                termId);
        switch (result.code) {
            case 0:
                TaoHaoEntity entity = (TaoHaoEntity) JsonUtil.toBean(result.info, TaoHaoEntity.class);
                bindEntity(entity);
                break;
            default:
                showError(result);
                break;
        }
    }

    protected void showError(ApiResult result) {
        Toast.makeText(TaohaoActivity.this, result.info.toString(),
                Toast.LENGTH_SHORT).show();
    }

    /**
     * Hands the current resultCode back to the caller; the field shows how copy attempts change
     * it.
     */
    protected void finishWithResult() {
        setResult(resultCode);
        finish();
    }

    /**
     * For the SUBSTANTIAL_BOON welfare type, disables the button and shows the progress view while
     * a QueryExchangeTask checks the card number. The listener restores the button and label
     * whatever info comes back. Every other case copies the card number instead.
     */
    protected void exchangeBoon() {
        if (isWelfare && TermDetailEntity.SUBSTANTIAL_BOON.equals(welfareType)) {
            copyNumBtn.setClickable(false);
            copyNumBtn.setText(R.string.exchanging);
            autoAnimView.setVisibility(View.VISIBLE);
            QueryExchangeTask task = new QueryExchangeTask(this);
            task.setListener(new QueryExchangeTask.OnQueryFinishedListener() {
                @Override
                public void onQueryFinished(ExchangeInfo info) {
                    copyNumBtn.setClickable(true);
                    copyNumBtn.setText(R.string.exchangeNow);
                    autoAnimView.setVisibility(View.GONE);
                }
            });
            task.execute(giftNumView.getText().toString());
        } else {
            copyToClipboard(giftNumView);
        }
    }

    protected void copyGiftPw() {
        copyToClipboard(giftPwView);
    }

    /**
     * Non-empty text is copied and sets resultCode to 0; empty text copies nothing and sets -1.
     * The clipboard is obtained in the generated subclass's init_.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void copyToClipboard(TextView copyTextView) {
        String value = copyTextView.getText().toString();
        if (!TextUtils.isEmpty(value)) {
            clipboard.setText(value);
            resultCode = 0;
            showToast("复制成功");
        } else {
            resultCode = -1;
            showToast("复制内容不能为空");
        }
    }

    protected void showToast(String message) {
        Toast.makeText(TaohaoActivity.this, message, Toast.LENGTH_SHORT).show();
    }
}
