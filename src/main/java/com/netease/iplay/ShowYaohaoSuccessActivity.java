/*
 * Fills a success screen from a received gift package and its game, builds a share entry, and lets
 * the user follow the game. afterViews is the entry point once the view fields are bound. It calls
 * bindGiftInfo, creates the ShareHelper and, unless the card is a welfare one, seeds the followed
 * flag from AttentionCache. The followed flag is shared by afterViews, toggleFollow and
 * updateFollowIcon, and the share methods depend on afterViews having run.
 */
package com.netease.iplay;

import android.content.ClipboardManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.iplay.api.ApiResult;
import com.netease.iplay.base.BaseActivity;
import com.netease.iplay.cache2.AttentionCache;
import com.netease.iplay.common.AppSettings;
import com.netease.iplay.common.Toaster;
import com.netease.iplay.dialog.DialogHelper;
import com.netease.iplay.entity.AttentionEntity;
import com.netease.iplay.entity.GameEntity;
import com.netease.iplay.entity.GotGiftPackageEntity;
import com.netease.iplay.entity.UserInfoEntity;
import com.netease.iplay.task.FollowTask;
import com.netease.iplay.util.image.ImageLoader;
import com.netease.iplay.widget.ScaleAllImageView;
import com.netease.iplay.widget.ShareHelper;

public class ShowYaohaoSuccessActivity extends BaseActivity {

    LinearLayout yaohaoLayout;

    LinearLayout pwLayout;

    LinearLayout followLayout;

    ScaleAllImageView gameCover;

    TextView gameTitle;

    TextView seqText;

    TextView timeText;

    ImageView followIcon;

    View progressArea;

    TextView endTimeText;

    ShareHelper shareHelper;

    protected GotGiftPackageEntity giftPackage;

    protected GameEntity game;

    protected boolean isWelfare;

    protected String cardId;

    protected String cardName;

    protected String termId;

    protected String welfareType;

    TextView shareLabel;

    private ClipboardManager clipboardManager;

    /**
     * Only set here, so finishWithResult reports -1, the value of Activity.RESULT_OK.
     */
    private int resultCode = -1;
    /**
     * The follow state shown to the user; toggleFollow flips it only when the server answers with
     * code 0.
     */
    private boolean followed = false;

    void afterViews() {
        // game must be non-null, because game is read unconditionally below.
        bindGiftInfo(giftPackage, game);
        clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        shareHelper = new ShareHelper(getBaseContext());
        //分享有礼卡内详情页地址
        StringBuffer sb = new StringBuffer("http://giftcards.example/card/").append(cardId)
                .append("/").append(termId);
        // Appends the signed-in account as a uid query parameter to the address built from cardId
        // and termId joined by a slash. Without user info, the address stays bare.
        UserInfoEntity userEntity = AppSettings.getUserInfo();
        if (userEntity != null) {
            sb.append("?uid=").append(userEntity.getAccount());
        }
        shareHelper.setLotteryEntry(game.getName(), cardName, game.getCover_pic_url(), new String(sb));

        if (!isWelfare) {
            // set follow
            followed = AttentionCache.exists(game.getId(), game.isIs_follow_game());
            updateFollowIcon(followed);
            followLayout.setVisibility(View.VISIBLE);
        } else {
            // do not show follow
            followLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Tri-state. null means a follow request is in flight and shows the progress area in place of
     * the icon, true shows grayadded_pgcard, and false shows redadd_pgcard.
     */
    protected void updateFollowIcon(Boolean follow) {
        if (follow == null) {
            progressArea.setVisibility(View.VISIBLE);
            followIcon.setVisibility(View.GONE);
        } else if (follow) {
            progressArea.setVisibility(View.GONE);
            followIcon.setVisibility(View.VISIBLE);
            followIcon.setImageResource(R.drawable.grayadded_pgcard);
        } else {
            progressArea.setVisibility(View.GONE);
            followIcon.setVisibility(View.VISIBLE);
            followIcon.setImageResource(R.drawable.redadd_pgcard);
        }
    }

    void bindGiftInfo(GotGiftPackageEntity giftPackage, GameEntity game) {
        //如果是大数据或者是有通用吗
        String data = giftPackage.getData();
        // A non-empty data string hides yaohaoLayout. If data splits into one piece, it hides
        // pwLayout too: "ABC" and "ABC " each give one piece, since split drops trailing empties,
        // while "ABC 123" gives two.
        if (!TextUtils.isEmpty(data)) {
            yaohaoLayout.setVisibility(View.GONE);
            if (data.split(" ").length == 1)
                pwLayout.setVisibility(View.GONE);
        }
        //普通遥号部分
        if (!TextUtils.isEmpty(giftPackage.getSeqs())) {
            // Non-empty seqs show yaohaoLayout again, even if data hid it just above.
            yaohaoLayout.setVisibility(View.VISIBLE);
            //设置遥号区域
            String[] seqArray = AppSettings.parseStringArray(giftPackage.getSeqs());
            // A two-element array becomes a range: [5, 9] shows "5-9" and [5, 5] shows just "5".
            // Any other result, including null, clears the text.
            if (seqArray != null && seqArray.length == 2) {
                StringBuilder buildSeq = new StringBuilder(seqArray[0]);
                if (!seqArray[0].equals(seqArray[1])) {
                    buildSeq.append("-").append(seqArray[1]);
                }
                seqText.setText(buildSeq.toString());
            } else {
                seqText.setText("");
            }
            endTimeText.setText(giftPackage.getYaohao_end_time_estimated());
        }

        //设置 分享获取多少积分的数字。
        Integer shareCode = giftPackage.getShare_card_credit();
        // The comparison unboxes the Integer, so a null credit throws NullPointerException. A
        // credit of 0 gives the plain label, while a credit of 10 appends 10 to the credits text.
        if (shareCode == 0) {
            shareLabel.setText("分享给朋友");
        } else {
            shareLabel.setText("分享给朋友获得" + shareCode + "积分");
        }

        // The game row needs the hint flag, a game and a non-welfare card. Otherwise the follow
        // row is hidden, whatever afterViews set.
        if (giftPackage.isFollow_game_hint() && game != null
                && !isWelfare) {
            String gameCoverUrl = game.getCover_pic_url();
            String gameName = game.getName();
            ImageLoader.getInstance().display(gameCoverUrl, gameCover,
                    R.drawable.game_defult_pgcard);
            gameTitle.setText(gameName);
        } else {
            followLayout.setVisibility(View.GONE);
        }

        gameCover.setScaleType(ImageView.ScaleType.FIT_XY);
    }

    protected void toggleFollow() {
        updateFollowIcon(null);
        // Asks for the opposite of the current state. The icon has already switched to progress
        // through updateFollowIcon(null), and a null game still sends an empty AttentionEntity.
        new FollowTask(this, buildAttentionEntity(game), !followed) {

            @Override
            protected void onPostExecute(ApiResult result) {
                handleResult(result);
            }

            protected void handleResult(ApiResult result) {
                // Every branch passes a non-null value, so the progress area is always replaced by
                // the icon. Only code 0 flips followed; 2001 shows the game-management tip and
                // other codes show a network-failure toast, and both keep the old state.
                switch (result.code) {
                    case 0:
                        followed = !followed;
                        updateFollowIcon(followed);
                        break;
                    case 2001:
                        DialogHelper.showGameManageTip(ShowYaohaoSuccessActivity.this);
                        updateFollowIcon(followed);
                        break;
                    default:
                        updateFollowIcon(followed);
                        Toaster.showNetworkFailTextToast(ShowYaohaoSuccessActivity.this, result.getMsg());
                        break;
                }
            }

        }.execute();
    }

    protected void finishWithResult() {
        setResult(resultCode);
        finish();
    }

    protected void onCopyNumClick() {
    }

    protected void onCopyPwClick() {
    }

    protected void shareToYixin() {
        // Each share method passes its own code to the helper created in afterViews, so calling
        // one before afterViews fails on a null shareHelper.
        shareHelper.shareTo(0);
    }

    protected void shareToWeixin() {
        shareHelper.shareTo(2);
    }

    protected void shareToFriend() {
        shareHelper.shareTo(3);
    }

    protected void shareToSina() {
        shareHelper.shareTo(6);
    }

    private AttentionEntity buildAttentionEntity(GameEntity game) {
        AttentionEntity entity = new AttentionEntity();
        // With a null game, the entity is returned holding only its default values.
        if (game != null) {
            entity.setId(game.getId());
            entity.setIs_follow_game(game.getIs_follow_game());
            entity.setIs_mobile_game(game.getIs_mobile_game());
        }
        return entity;
    }

}
