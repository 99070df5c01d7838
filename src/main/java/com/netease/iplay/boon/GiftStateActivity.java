/*
 * Shows the progress of one physical-gift exchange across three steps. afterViews reads the
 * launching intent: a full ExchangeInfo is drawn at once, while a bare exchange code is first
 * fetched through loadExchangeInfo, whose success feeds showExchangeInfo. exchangeCode and
 * isNotShowIknow are shared by every later step: retry and the receipt-confirmation dialog reuse
 * the code, and the flag decides how the page can be left. The view fields stay null until
 * GiftStateActivity_ binds them in onViewChanged, which is also what calls afterViews.
 */
package com.netease.iplay.boon;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.iplay.R;
import com.netease.iplay.api.ApiClient;
import com.netease.iplay.api.JsonResponseCallback;
import com.netease.iplay.base.BaseActivity;
import com.netease.iplay.boon.entity.ExchangeInfo;
import com.netease.iplay.dialog.DialogHelper;
import com.netease.iplay.entity.bbs.ForumThreadEntity;
import com.netease.iplay.forum.detail.ForumThreadDetailActivity;
import com.netease.iplay.widget.loadingview.LoadingView;

/**
 * 实物状态详情页
 */
public class GiftStateActivity extends BaseActivity {
    /**
     * View fields are protected so GiftStateActivity_ can assign them by id before afterViews
     * touches them.
     */
    protected TextView titleText;
    protected ImageButton closeButton;

    protected TextView boonName;

    protected TextView statusText;

    protected TextView receiverName;

    protected TextView receiverMobile;

    protected TextView receiverAddress;

    protected RelativeLayout iknowLayout;

    protected TextView step2;

    protected TextView step3;

    protected TextView step2Text;

    protected TextView step3Text;

	protected ImageView step1Line;

	protected ImageView step2Line;

    protected LinearLayout detailMsg1;

    protected LinearLayout detailMsg2;

    protected LinearLayout detailMsg3;

    protected TextView logisticsCompany;

    protected TextView logisticsOrder;
    
    protected LoadingView loadingView;
    /**
     * Key for the query, the retry and the confirm-receipt dialog; comes from the intent or from
     * the passed ExchangeInfo.
     */
    private String exchangeCode;
    private ExchangeInfo exchangeInfo;
    /**
     * Stays false when the intent lacks the extra; MyBoonFragment passes true, which shows the
     * close button and hides the iknow layout.
     */
    private boolean isNotShowIknow = false;

    protected void afterViews() {
        titleText.setText(getString(R.string.giftinfo));
        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The extra is read as Serializable and null-checked first, so a missing extra keeps the
        // default instead of failing on unboxing.
        if (getIntent().getSerializableExtra("is_not_show_iknow") != null) {
            this.isNotShowIknow = (Boolean) getIntent().getSerializableExtra("is_not_show_iknow");
        }
        exchangeCode = getIntent().getStringExtra("exchange_code");
        exchangeInfo = (ExchangeInfo) getIntent().getSerializableExtra("exchange_info");
        // A code without info triggers a fetch, info wins when both are present, and with neither
        // no request is made and nothing is drawn.
        if (!TextUtils.isEmpty(exchangeCode) && exchangeInfo == null) {
            loadExchangeInfo();
        } else if (exchangeInfo != null) {
            // Copying the code out of the info keeps retry and ensureExchange working when only
            // the object was passed.
            exchangeCode = exchangeInfo.getExchange_code();
            showExchangeInfo(exchangeInfo);
        }
        // Runs before the first render, because GiftStateActivity_ posts showExchangeInfo; status
        // 3 and the final branch then set the button visible whatever was chosen here.
        if (isNotShowIknow) {
            closeButton.setVisibility(View.VISIBLE);
        } else {
            closeButton.setVisibility(View.INVISIBLE);
        }
        loadingView.setOnRetryListener(new LoadingView.RetryListener() {
            @Override
            public void onRetry() {
                loadExchangeInfo();
            }
        });
    }

	/**
	 * Queries the exchange by code; success redraws through showExchangeInfo, and failure puts
	 * loadingView into its error state, whose retry comes back here.
	 */
	protected void loadExchangeInfo() {
        ApiClient.getInstance().queryExchangeCode(
                exchangeCode,
                new JsonResponseCallback<ExchangeInfo>() {
                    @Override
                    public void onSuccess(ExchangeInfo response) {
                        showExchangeInfo(response);
                    }

                    @Override
                    public void onFailure(Exception exception,
                            String errorMessage) {
                    	loadingView.showError();
                    }
                });
    }

    protected void closeActivity() {
        finish();
    }

	/**
	 * Once the user confirms receipt in the dialog, the exchange is fetched again so the page
	 * redraws from the status the server now returns.
	 */
	protected void ensureExchange() {
		DialogHelper.confirmReceipt(this, exchangeCode, new DialogHelper.ReceiveCallback() {
			@Override
			public void onReceived() {
				loadExchangeInfo();
			}
		});
    }

    protected void clickMe() {
        ForumThreadEntity entity = new ForumThreadEntity();
        entity.setTid("173256083");
        Intent intent = new Intent(this, ForumThreadDetailActivity.class);
        intent.putExtra("thread", entity);
        intent.putExtra("src", true);
        startActivity(intent);
    }

	/**
	 * Step views are only ever switched to the done look here and never reset, so redrawing with
	 * an earlier status keeps later steps marked. Status 2 leaves the close button as
	 * afterViews set it.
	 */
	protected void showExchangeInfo(ExchangeInfo exchangeInfo) {
    	loadingView.showContent();
        boonName.setText(exchangeInfo.getWelfare());
        // Status 2 fills the receiver block; the iknow layout appears only when the page was not
        // opened with the flag.
        if (exchangeInfo.getStatus() == 2) {
    		statusText.setText(getString(R.string.dhcg));
            detailMsg1.setVisibility(View.VISIBLE);
            receiverName.setText(exchangeInfo.getReceive_user());
            receiverMobile.setText(exchangeInfo.getReceive_mobile());
            receiverAddress.setText(exchangeInfo.getReceive_address());
        	if (!isNotShowIknow) {
        		iknowLayout.setVisibility(View.VISIBLE);
        	} else {
        		iknowLayout.setVisibility(View.GONE);
        	}
            detailMsg2.setVisibility(View.GONE);
            detailMsg3.setVisibility(View.GONE);
        	
        } else if (exchangeInfo.getStatus() == 3) {
        	step1Line.setImageResource(R.drawable.img_whiteline_pgwelfare);
        	step2.setBackgroundResource(R.drawable.img_ok_pgwelfare);
        	step2Text.setTextColor(getResources().getColor(R.color.white));
        	statusText.setText(getString(R.string.awyfh));
            detailMsg1.setVisibility(View.GONE);
            detailMsg2.setVisibility(View.VISIBLE);
            logisticsCompany.setText("物流公司：" + exchangeInfo.getExpress_company());
            logisticsOrder.setText("物流单号：" + exchangeInfo.getExpress_order());
            detailMsg3.setVisibility(View.GONE);
	        // Overrides the flag-based visibility chosen in afterViews.
	        closeButton.setVisibility(View.VISIBLE);
        } else {
        	// Every status other than 2 and 3 lands here, such as 4 from MyBoonFragment, marking
        	// steps 2 and 3 done and showing the third detail block.
        	step1Line.setImageResource(R.drawable.img_whiteline_pgwelfare);
        	step2.setBackgroundResource(R.drawable.img_ok_pgwelfare);
        	step2Text.setTextColor(getResources().getColor(R.color.white));
        	step2Line.setImageResource(R.drawable.img_whiteline_pgwelfare);
        	step3.setBackgroundResource(R.drawable.img_ok_pgwelfare);
        	step3Text.setTextColor(getResources().getColor(R.color.white));
        	statusText.setText(getString(R.string.rcv_ensure));
            detailMsg1.setVisibility(View.GONE);
            detailMsg2.setVisibility(View.GONE);
        	detailMsg3.setVisibility(View.VISIBLE);
	        closeButton.setVisibility(View.VISIBLE);
        }
    }
}
