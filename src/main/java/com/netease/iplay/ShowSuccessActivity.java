/*
 * Displays a gift or boon card the user has just claimed and acts on it. afterViews renders the
 * package data into the views, then builds a ShareHelper with a share link that carries cardId
 * and, for numeric user ids, a uid parameter. renderGiftPackage splits the package secret into
 * card number and password. The action button either runs an exchange query or copies the number,
 * and followGame toggles following the game through FollowTask. copyText records the last copy
 * outcome in copyResult, which finishWithResult hands back as the activity result.
 */
package com.netease.iplay;

import android.annotation.TargetApi;
import android.content.ClipboardManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.analytics.Analytics;
import com.netease.iplay.api.ApiResult;
import com.netease.iplay.base.BaseActivity;
import com.netease.iplay.boon.QueryExchangeTask;
import com.netease.iplay.boon.entity.ExchangeInfo;
import com.netease.iplay.common.AppSettings;
import com.netease.iplay.common.Toaster;
import com.netease.iplay.dialog.AlertDialogImpl;
import com.netease.iplay.dialog.GiftNumBigDialog;
import com.netease.iplay.entity.AttentionEntity;
import com.netease.iplay.entity.GameEntity;
import com.netease.iplay.entity.GotGiftPackageEntity;
import com.netease.iplay.entity.TermDetailEntity;
import com.netease.iplay.entity.UserInfoEntity;
import com.netease.iplay.task.FollowTask;
import com.netease.iplay.util.NetworkUtils;
import com.netease.iplay.util.image.ImageLoader;
import com.netease.iplay.widget.ScaleAllImageView;
import com.netease.iplay.widget.ShareHelper;
import com.netease.iplay.widget.autofittextview.AutofitTextView;

/**
 * Shows a claimed gift or boon card with its codes, plus follow, copy, exchange and share actions.
 * The fields must be set before afterViews runs.
 */
public class ShowSuccessActivity extends BaseActivity {

    /**
     * Must be set before copyText runs, because it receives the copied card numbers and passwords.
     */
    protected ClipboardManager clipboard;
    TextView hintText;
    LinearLayout cardDataRow;

    LinearLayout followButton;
    AutofitTextView cardPasswordText;
    ImageView followIcon;
    protected String boonType;
    protected String cardSecret;
    protected boolean savedToBoon;

    ScaleAllImageView cardCover;
    TextView validityText;
    TextView followText;
    TextView cardNumberLabel;
    LinearLayout cardTextRow;
    LinearLayout passwordRow;
    protected String cardId;
    Button actionButton;
    ShareHelper cardRenderer;
    View cardView;
    LinearLayout followRow;
    AutofitTextView cardNumberText;
    TextView gameNameText;
    TextView shareButtonText;

    TextView statusText;
    protected String cardTitle;
    View progressView;
    protected String validPeriod;
    protected GotGiftPackageEntity giftPackage;

    protected GameEntity game;
    /**
     * The flag passed to the next FollowTask. afterViews starts it at true, and each successful
     * result sets it again.
     */
    private boolean followed;
    TextView titleText;

    /**
     * Result code for finishWithResult: -1 until a copy succeeds, 0 after a successful copy, and
     * back to -1 after an attempt to copy empty text.
     */
    private int copyResult = -1;

    void afterViews() {
        // Rendering comes first. game is used below without a null check, so it must be set even
        // though renderGiftPackage tolerates a null game.
        renderGiftPackage(giftPackage, game);
        this.cardRenderer = new ShareHelper(getBaseContext());
        StringBuffer shareLink = new StringBuffer("http://cards.example/ka/").append(this.cardId);
        UserInfoEntity userInfo =  AppSettings.getUserInfo();
        // Only an all-digit id is appended: id 12345 adds ?uid=12345, while an id containing a
        // letter adds nothing.
        if (userInfo != null &&  userInfo.getId().matches("[0-9]+")) {
            shareLink.append("?uid=").append(userInfo.getId());
        }
        // Boon cards get the simple form without the game name, while gift cards also pass the
        // game name.
        if (savedToBoon) {
            this.cardRenderer.setSimpleClaimedGift(this.cardTitle, this.game.getCover_pic_url(), new String(shareLink));
        } else {
            this.cardRenderer.setClaimedGift(this.game.getName(), this.cardTitle, this.game.getCover_pic_url(), new String(shareLink));
        }
        this.cardCover.setScaleType(ImageView.ScaleType.FIT_XY);
        followed = true;
        // Double-tapping either the number or the password opens the same enlarged dialog with all
        // four texts.
        this.cardNumberText.setDoubleClickListener(new AutofitTextView.OnDoubleClickListener() {
            @Override
            public void onDoubleClick() {
                showGiftNumDialog(cardNumberLabel.getText().toString(),
                        cardNumberText.getText().toString(),
                        getResources().getString(R.string.input_pass_hint),
                        cardPasswordText.getText().toString());
            }
        });
        this.cardPasswordText.setDoubleClickListener(new AutofitTextView.OnDoubleClickListener() {
            @Override
            public void onDoubleClick() {
                showGiftNumDialog(cardNumberLabel.getText().toString(),
                        cardNumberText.getText().toString(),
                        getResources().getString(R.string.input_pass_hint),
                        cardPasswordText.getText().toString());
            }
        });
    }

    private void showGiftNumDialog(String numLabel, String num, String pwdLabel, String pwd){
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag(GiftNumBigDialog.TAG);
        // Any dialog already shown under the same tag is removed in this transaction, so only one
        // is shown at a time.
        if (prev != null) {
            ft.remove(prev);
        }
        // Putting the transaction on the back stack lets the back key pop the dialog.
        ft.addToBackStack(null);

        // Drops the full-width colon that renderGiftPackage appends, so the card-number text plus
        // the colon is shown as the text alone.
        if (numLabel.endsWith("：")) {
            numLabel = numLabel.substring(0, numLabel.length() - 1 );
        }

        DialogFragment fragment = GiftNumBigDialog.newInstance(numLabel
                ,num
                ,pwdLabel
                ,pwd
                );
        fragment.show(ft, GiftNumBigDialog.TAG);
    }

    void renderGiftPackage(GotGiftPackageEntity data, GameEntity game) {
        // Set before the boon branch, which overwrites it for substantial boons.
        this.validityText.setText(("请在" + this.validPeriod) + "内进行激活，逾期自动公开");
        this.cardNumberLabel.setText( this.getString(R.string.cardNum) + "：");
        if (this.savedToBoon) {
            this.statusText.setText(R.string.savedToMyBoon);
            this.followRow.setVisibility(View.GONE);
            // Only a substantial boon switches the button to exchange and relabels the number as
            // an exchange code. onActionClick checks the same two conditions.
            if (TermDetailEntity.SUBSTANTIAL_BOON.equals(boonType)) {
                this.actionButton.setText(R.string.exchangeNow);
                this.validityText.setText(R.string.beQuickToAddress);
                this.cardNumberLabel.setText(this.getString(R.string.exchangeCode) + "：");
            } else {
                this.actionButton.setText(R.string.copy);
            }
        } else {
            this.statusText.setText(R.string.savedToMyGift);
            this.followRow.setVisibility(View.VISIBLE);
        }

        String secret = data.getData();
        // An empty secret leaves both rows as they are in the layout. Otherwise the secret is
        // split at spaces: "A1 B2" gives number A1 and password B2, "A1" hides the password row,
        // and any tokens after the second are dropped.
        if (!TextUtils.isEmpty(secret)) {
            this.cardDataRow.setVisibility(View.GONE);
            this.cardTextRow.setVisibility(View.VISIBLE);
            String[] secretArray = secret.split(" ");
            if (secretArray.length == 1) {
                this.passwordRow.setVisibility(View.GONE);
                this.cardNumberText.setText(secretArray[0]);
            } else {
                this.cardNumberText.setText(secretArray[0]);
                this.cardPasswordText.setText(secretArray[1]);
            }
        }

        Integer scoreAccumulated = data.getShare_card_credit();
        // A credit of 0 shows the plain share label. Any other value, say 5, is inserted into the
        // label with the points wording.
        if (scoreAccumulated.intValue() == 0) {
            this.shareButtonText.setText("分享给朋友");
        } else {
            this.shareButtonText.setText("分享给朋友获得" + scoreAccumulated + "积分");
        }

        // This can hide followRow even after the gift branch above made it visible, so the row
        // shows only when both conditions hold.
        if (data.isFollow_game_hint() && game != null) {
            String cardCoverUrl = game.getCover_pic_url();
            String gameName = game.getName();
            ImageLoader.getInstance().display(cardCoverUrl, this.cardCover, R.drawable.game_defult_pgcard);
            this.gameNameText.setText(gameName);
        } else {
            this.followRow.setVisibility(View.GONE);
        }
    }

    protected void followGame() {
        // When the network is unavailable the tap does nothing and shows no message.
        if (NetworkUtils.isNetworkAvailable(this)) {
            new FollowTask(ShowSuccessActivity.this, buildAttentionEntity(game), followed){
                @Override
                protected void onPostExecute(ApiResult o) {
                    onTaskResult(o);
                }

                protected void onTaskResult(ApiResult result) {
                    // Code 0 resets followed and restyles the button. With the task's follow flag
                    // set, it shows the followed style; otherwise it shows the follow style. 2001
                    // opens a dialog about the follow limit, and any other code shows the server
                    // message as a toast.
                    switch (result.code) {
                    case 0:
                        if (follow) {
                            followed = false;
                            followButton.setBackgroundResource(R.drawable.border_gray);
                            followIcon.setVisibility(View.GONE);
                            followText.setText(R.string.action_focused);
                            followText.setTextColor(getResources().getColor(R.color.focused));
                        } else {
                            followed = true;
                            followButton.setBackgroundResource(R.drawable.border_red);
                            followIcon.setVisibility(View.VISIBLE);
                            followText.setText(R.string.action_do_focus);
                            followText.setTextColor(getResources().getColor(R.color.main_color_red));
                        }
                        break;
                    case 2001:
                        new AlertDialogImpl.AlertBuilder(ShowSuccessActivity.this)
                        .setTitle("你可前往“我的游戏”进行管理")
                        .setMessage("最多关注10个游戏")
                        .setPositiveButton("确定", new AlertDialogImpl.PrimaryClickListener() {
                            @Override
                            public void onClick2(AlertDialogImpl alertDialogImpl) {
                                alertDialogImpl.dismiss();
                            }
                        })
                        .show();
                        break;
                    default:
                        Toaster.showNetworkFailTextToast(ShowSuccessActivity.this, result.getMsg());
                        break;
                    }
                }
            }.execute(new Void[0]);
        }
    }

    protected void finishWithResult() {
        setResult(copyResult);
        finish();
    }

    protected void onActionClick() {
        // Same condition that made renderGiftPackage label the button as exchange.
        if (savedToBoon && TermDetailEntity.SUBSTANTIAL_BOON.equals(boonType)) {
            // The button stays disabled and the progress view shown until the query reports back.
            // The listener restores both, whatever exchangeInfo holds.
            actionButton.setClickable(false);
            actionButton.setText(R.string.exchanging);
            progressView.setVisibility(View.VISIBLE);
            QueryExchangeTask task = new QueryExchangeTask(this);
            task.setListener(new QueryExchangeTask.OnQueryFinishedListener() {
                @Override
                public void onQueryFinished(ExchangeInfo exchangeInfo) {
                    actionButton.setText(R.string.exchangeNow);
                    actionButton.setClickable(true);
                    progressView.setVisibility(View.GONE);
                }
            });
            // The exchange code sent is the text that renderGiftPackage put in cardNumberText.
            task.execute(new String[] {cardNumberText.getText().toString()});
        } else {
            copyText(cardNumberText);
        }
    }

    protected void copyCardPassword() {
        copyText(cardPasswordText);
    }

    protected void shareCardMode0() {
        // The mode number is passed directly to ShareHelper. Each share method also logs the same
        // two analytics events.
        this.cardRenderer.shareTo(0);
        Analytics.getInstance().trackEvent("ShareCardAfterGet");
        Analytics.getInstance().trackEvent("ShareCard");
    }

    protected void shareCardMode2() {
        this.cardRenderer.shareTo(2);
        Analytics.getInstance().trackEvent("ShareCardAfterGet");
        Analytics.getInstance().trackEvent("ShareCard");
    }

    protected void shareCardMode3() {
        this.cardRenderer.shareTo(3);
        Analytics.getInstance().trackEvent("ShareCardAfterGet");
        Analytics.getInstance().trackEvent("ShareCard");
    }

    protected void shareCardMode6() {
        this.cardRenderer.shareTo(6);
        Analytics.getInstance().trackEvent("ShareCardAfterGet");
        Analytics.getInstance().trackEvent("ShareCard");
    }

    @TargetApi(11)
    private void copyText(TextView view) {
        String content = view.getText().toString();
        // Empty text is not copied and resets copyResult to -1, so finishWithResult reflects only
        // the latest attempt.
        if (!TextUtils.isEmpty(content)) {
            clipboard.setText(content);
            copyResult = 0;
            showToast("复制成功");
        } else {
            copyResult = -1;
            showToast("复制内容不能为空");
        }
    }

    protected void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    private AttentionEntity buildAttentionEntity(GameEntity game){
           // A null game yields an entity with none of the three values set.
           AttentionEntity go = new AttentionEntity();
           if (game != null) {
               go.setId(game.getId());
               go.setIs_follow_game(game.getIs_follow_game());
               go.setIs_mobile_game(game.getIs_mobile_game());
           }
           return go;
    }
}
