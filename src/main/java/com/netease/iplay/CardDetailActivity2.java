/*
 * Shows a card's detail as pages of terms in a ViewPager, loaded by term id or, when that is
 * empty, by card id. afterViews checks the ids, sets up the pager and the retry action, and calls
 * loadDetail, which requests the detail and routes the result to showDetail or showError.
 * showDetail either builds a one-term list (mode 0, top layout hidden) or uses the server's term
 * list and selects the term whose seq matches (mode 1). share builds a link from the loaded detail
 * and hands the share dialog the termDetailMap entry for the selected page.
 */
package com.netease.iplay;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.netease.analytics.Analytics;
import com.netease.iplay.adapter.TermPagerAdapter;
import com.netease.iplay.api.ApiResult;
import com.netease.iplay.base.BaseActivity;
import com.netease.iplay.common.AppSettings;
import com.netease.iplay.common.Toaster;
import com.netease.iplay.constants.Requests;
import com.netease.iplay.dialog.DialogHelper;
import com.netease.iplay.entity.TermDetailEntity;
import com.netease.iplay.entity.TermEntity;
import com.netease.iplay.entity.UserInfoEntity;
import com.netease.iplay.leaf.lib.util.JsonUtil;
import com.netease.iplay.widget.loadingview.LoadingView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 卡片详情页
 *
 */
public class CardDetailActivity2 extends BaseActivity {

    /**
     * Per-page term details keyed by pager index. They are stored through putTermDetail, read by
     * share for the selected page and cleared in onDestroy.
     */
    public Map<Integer, TermDetailEntity> termDetailMap = new HashMap<>();

    /**
     * Both branches leave t stored under i, replacing any earlier entry.
     */
    public void putTermDetail(int i, TermDetailEntity t) {
        if (!termDetailMap.containsKey(i))
            termDetailMap.put(i, t);
        else {
            termDetailMap.remove(i);
            termDetailMap.put(i, t);
        }
    }

    public TermDetailEntity getTermDetail(int i) {
        return termDetailMap.get(i);
    }

    protected String termId;
    protected String cardId;
    protected ViewPager viewPager;
    protected TabLayout tabLayout;
    protected View shareButton;
    protected RelativeLayout closeLayout;
    protected RelativeLayout topLayout;
    protected LoadingView loadingView;

    private TermPagerAdapter pagerAdapter;
    private TermDetailEntity termDetail;
    /**
     * Index of the selected pager page. It is updated on page selection, and in mode 1 it is set
     * to the matched term index.
     */
    private int currentIndex;
    /**
     * 0 when the detail came without a term list, 1 when it had one. It is set in showDetail and
     * read by share.
     */
    private int  mode;
    List<TermEntity> terms; // 期列表

    void afterViews() {

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // With neither id there is nothing to request, so the screen closes before any view setup.
        if (TextUtils.isEmpty(termId) && TextUtils.isEmpty(cardId)) {
            finish();
            return;
        }

        // Only the part before the first dot is kept, so "42.7" becomes "42".
        if (!TextUtils.isEmpty(termId))
            if (termId.contains(".")) {
                termId = termId.substring(0, termId.indexOf("."));
            }

        // Keeps up to four pages alive on each side of the current one.
        viewPager.setOffscreenPageLimit(4);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                currentIndex = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        loadingView.setOnRetryListener(new LoadingView.RetryListener() {
            @Override
            public void onRetry() {
                loadDetail();
            }
        });
        loadDetail();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    void loadDetail() {
        ApiResult result;
        // A non-empty termId takes precedence, and cardId is used only when termId is empty.
        if (TextUtils.isEmpty(termId)) {
            result = Requests.card_detail.executeGet("card_id", cardId);
        } else {
            result = Requests.card_detail.executeGet("term_id", termId);
        }

        // On code 0 the info field is parsed as a TermDetailEntity and shown. Every other code
        // goes to showError.
        switch (result.code) {
            case 0:
                termDetail = (TermDetailEntity) JsonUtil.toBean(result.info, TermDetailEntity.class);
                showDetail();
                break;
            default:
                showError(result);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the per-page details when the activity is destroyed.
        termDetailMap.clear();;
    }

    protected void showDetail() {
        // Returns early when the activity is finishing, so no views are updated after close.
        if (isFinishing())
            return;

        loadingView.hideLoading();

        terms = termDetail.getTerms();

        shareButton.setVisibility(View.VISIBLE);


        // No term list: a single-entry list from buildTerms drives the pager, and the top layout
        // with the tabs is hidden.
        if (terms == null) {
            mode = 0;
            topLayout.setVisibility(View.GONE);
            terms = buildTerms(termDetail);
            pagerAdapter = new TermPagerAdapter(getSupportFragmentManager(), terms, 0, termDetail);
            viewPager.setAdapter(pagerAdapter);
            viewPager.setCurrentItem(0);
        } else {
            // A term list is present: the adapter starts at the term whose seq matches the detail,
            // and the tabs follow the pager.
            mode = 1;
            topLayout.setVisibility(View.VISIBLE);
            pagerAdapter = new TermPagerAdapter(getSupportFragmentManager(), terms,
                    findTermIndex(terms, termDetail.getSeq()), termDetail);
            viewPager.setAdapter(pagerAdapter);
            tabLayout.setupWithViewPager(viewPager);

            currentIndex = findTermIndex(terms, termDetail.getSeq());
            viewPager.setCurrentItem(currentIndex);
        }



    }

    protected void showError(ApiResult result) {
        if (isFinishing())
            return;

        switch (result.code) {
            // Code 1001 shows the empty state in the loading view. Any other code shows a toast
            // with the result message.
            case 1001:
                loadingView.showNoContent();
                break;
            default:
                Toaster.showNetworkFailTextToast(this, result.getMsg());
                break;
        }
    }

    /**
     * The single term takes the detail's seq and an id parsed from termId, or from the detail's
     * term_id when termId is empty. A value that is not a decimal integer makes Integer.valueOf
     * throw NumberFormatException.
     */
    private List<TermEntity> buildTerms(TermDetailEntity t) {
        TermEntity term = new TermEntity();
        term.setSeq(t.getSeq());
        if (TextUtils.isEmpty(termId))
            term.setId(Integer.valueOf(t.getTerm_id()));
        else
            term.setId(Integer.valueOf(termId));
        List<TermEntity> termList = new ArrayList<>();
        termList.add(term);
        return termList;
    }

    /**
     * Scans every term and keeps the last index whose seq equals seq, or 0 if none matches. For
     * seqs [3, 5, 5], seq 5 gives 2 and seq 9 gives 0.
     */
    private int findTermIndex(List<TermEntity> terms, int seq) {
        int currTermIndex = 0;
        for (int i = 1; i < terms.size() + 1; i++) {
            int termSeq = terms.get(i - 1).getSeq();
            if (seq == termSeq) {
                currTermIndex = i - 1;
            }
        }
        return currTermIndex;
    }

    protected void share() {
        Analytics.getInstance().trackEvent("ShareCardBeforeGet");

        Analytics.getInstance().trackEvent("ShareCard");
        StringBuffer sb = new StringBuffer();
        // Both modes append the same path, base plus card_id, "/" and seq. For example, card 10
        // with seq 2 gives .../ka/10/2.
        sb.append("http://share.example/ka/");
        if(mode == 0){
            sb.append(termDetail.getCard_id())
                    .append("/")
                    .append(termDetail.getSeq());
        }else{
            sb.append(termDetail.getCard_id())
                    .append("/")
                    .append(termDetail.getSeq());
        }


        UserInfoEntity userInfo = AppSettings.getUserInfo();
        if (userInfo != null) {
            String uid = userInfo.getId();
            // The uid is appended only when it is all digits, so "12345" adds ?uid=12345.
            if (uid.matches("[0-9]+")) {
                sb.append("?uid=")
                        .append(uid);
            }
        }

        TermDetailEntity tde = termDetailMap.get(currentIndex);

        // The dialog receives the map entry for the selected page, which is null if nothing was
        // stored under that index.
        DialogHelper.shareCard(this, termDetailMap.get(currentIndex), new String(sb));

    }

    protected void close() {
        finish();
    }

}
