/*
 * Loads and renders the detail page of one term (a gift or welfare card), then runs the
 * status-dependent claim, lottery and taohao actions from its bottom bar. onLazyLoad reads the
 * fragment arguments once and calls fetchDetail. fetchDetail gets termDetail from the arguments,
 * from the host CardDetailActivity2 cache (keyed by cardPosition) or from the card_detail request,
 * writes it back to the host, then calls showDetail or showError. showDetail fills the page and
 * calls updateStatusView, which switches on the numeric status to set the bottom bar and start
 * timers that call loadDetail when they run out. Clicks go to onStatusClick and onYaohaoClick,
 * which call the submit methods; each reply ends in handleLotteryResult or handleRequestError.
 */
package com.netease.iplay.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.netease.analytics.Analytics;
import com.netease.iplay.CardDetailActivity2;
import com.netease.iplay.CardDetailActivity2_;
import com.netease.iplay.LoginActivity_;
import com.netease.iplay.R;
import com.netease.iplay.ShowSuccessActivity_;
import com.netease.iplay.ShowYaohaoSuccessActivity_;
import com.netease.iplay.TaohaoActivity_;
import com.netease.iplay.WinnersListActivity_;
import com.netease.iplay.adapter.CardDetailGridAdapter;
import com.netease.iplay.adapter.GiftListAdapter;
import com.netease.iplay.api.ApiResult;
import com.netease.iplay.base.PermissionCallback;
import com.netease.iplay.boon.adapter.BoonPicAdapter;
import com.netease.iplay.boon.entity.ExchangeInfo;
import com.netease.iplay.common.AppLog;
import com.netease.iplay.common.AppSettings;
import com.netease.iplay.common.DeviceInfo;
import com.netease.iplay.common.MyApplication;
import com.netease.iplay.common.RequestSigner;
import com.netease.iplay.common.Toaster;
import com.netease.iplay.constants.Requests;
import com.netease.iplay.dialog.AlertDialogImpl;
import com.netease.iplay.dialog.DialogHelper;
import com.netease.iplay.entity.GameEntity;
import com.netease.iplay.entity.GotGiftPackageEntity;
import com.netease.iplay.entity.OtherCardOfThisGameEntity;
import com.netease.iplay.entity.TaoHaoEntity;
import com.netease.iplay.entity.TaskEntity;
import com.netease.iplay.entity.TermDetailEntity;
import com.netease.iplay.util.AppPrefs;
import com.netease.iplay.util.EventMessage;
import com.netease.iplay.util.HtmlUtils;
import com.netease.iplay.util.NetworkUtils;
import com.netease.iplay.util.UrlRouter;
import com.netease.iplay.leaf.lib.util.AdapterUtil;
import com.netease.iplay.leaf.lib.util.JsonUtil;
import com.netease.iplay.leaf.lib.widget.MyListView;
import com.netease.iplay.widget.CircularProgressBar;
import com.netease.iplay.widget.LazyFragment;
import com.netease.iplay.widget.loadingview.LoadingView;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

@SuppressLint("ClickableViewAccessibility")
public class CardDetailFragment extends LazyFragment {

    /**
     * Permission-to-hint map passed to requestPermissions before a claim or taohao request. It is
     * static and filled in the static block, so it is built once, when the class loads, and
     * MyApplication.getInstance() must already exist at that point.
     */
    private static final Map<String, String> permissionHints = new HashMap<>();

    static {
        permissionHints.put(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                MyApplication.getInstance().getApplicationContext().getString(R.string.giftPermissionHint));
        permissionHints.put(Manifest.permission.READ_PHONE_STATE, "");
    }

    private RecyclerView picsView;
    private BoonPicAdapter picsAdapter;
    private GiftListAdapter sameGameAdapter;
    private View gameLayout;
    private TextView giftDetailText;
    private TextView moreGiftText;
    /**
     * Set to 1 by the 403, 404 and 405 cases of updateStatusView. The code here never sets it back
     * to 0.
     */
    private int statusFlag = 0;
    /**
     * Credit balance last parsed by loadCredit. onYaohaoClick checks it against count *
     * first_credit before it submits.
     */
    private int credit;
    /**
     * Total length in ms of the ring fill animation started for statuses 301 and 302. The tick
     * interval is derived from it in updateStatusView.
     */
    private int progressDuration = 700;
    /**
     * Makes onLazyLoad do its work only once per fragment instance, even if the lazy hook fires
     * again.
     */
    boolean loaded = false;


    /**
     * Inflates card_fragment, binds every view field and sets up the picture list, progress ring,
     * retry action and input touch handling. It also registers with EventBus, and onDestroy undoes
     * that. The scroll content stays hidden here until showDetail has filled it.
     */
    @Override
    public View onInitView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.card_fragment, null);
        picsView = (RecyclerView) root.findViewById(R.id.picsRecyclerView);
        // Pictures scroll sideways in one row, as set by the HORIZONTAL LinearLayoutManager.
        picsView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        picsAdapter = new BoonPicAdapter(getActivity());
        picsView.setAdapter(picsAdapter);
        gameLayout = root.findViewById(R.id.lineargame);
        // Giving gameLayout focus in touch mode keeps the initial focus off timesInput.
        gameLayout.setFocusable(true);
        gameLayout.setFocusableInTouchMode(true);
        gameLayout.requestFocus();

        sameGameList = (MyListView) root.findViewById(R.id.myListView);
        progressBar = (CircularProgressBar) root.findViewById(R.id.circlePb);
        cardNameText = (TextView) root.findViewById(R.id.cardName);
        cardTypeText = (TextView) root.findViewById(R.id.cardType);
        leftPercentText = (TextView) root.findViewById(R.id.leftPercent);
        deadLineText = (TextView) root.findViewById(R.id.deadLine);
        giftDescriptionText = (TextView) root.findViewById(R.id.giftDescription);
        guideText = (TextView) root.findViewById(R.id.textViewGuid);
        needCodeText = (TextView) root.findViewById(R.id.needCode);
        statusBtn = (TextView) root.findViewById(R.id.statusBtn);
        yaohaoLayout = (LinearLayout) root.findViewById(R.id.linearYaohao);
        timesInput = (EditText) root.findViewById(R.id.times);
        needCodeHint = (TextView) root.findViewById(R.id.textViewNeedCode);
        scrollView = (ScrollView) root.findViewById(R.id.scrollview);
        dragGrid = (GridView) root.findViewById(R.id.dragGrid);
        delayText = (TextView) root.findViewById(R.id.delayTime);
        statusLayout = (RelativeLayout) root.findViewById(R.id.linearStatus);
        canYaohaoView = root.findViewById(R.id.canYuYaoHao);
        linghaoLayout = (RelativeLayout) root.findViewById(R.id.linghaoArea);
        startLinghaoLayout = (RelativeLayout) root.findViewById(R.id.startLinghaoArea);
        receiveArea = (RelativeLayout) root.findViewById(R.id.rlReceive);
        receiveText = (TextView) root.findViewById(R.id.tvReceive);
        resultArea = (RelativeLayout) root.findViewById(R.id.rlResult);
        personArea = (RelativeLayout) root.findViewById(R.id.rlPerson);
        numText = (TextView) root.findViewById(R.id.tvNum);
        personText = (TextView) root.findViewById(R.id.tvPerson);
        lotteryArea = (RelativeLayout) root.findViewById(R.id.rlLottery);
        publishArea = (RelativeLayout) root.findViewById(R.id.rlPublish);
        hourText = (TextView) root.findViewById(R.id.time1);
        minuteText = (TextView) root.findViewById(R.id.time2);
        secondText = (TextView) root.findViewById(R.id.time3);
        startTipText = (TextView) root.findViewById(R.id.tvStart);
        timeArea = (RelativeLayout) root.findViewById(R.id.rlTime1);
        bottomArea = (FrameLayout) root.findViewById(R.id.bottomArea);
        moreLayout = (LinearLayout) root.findViewById(R.id.linearMore);
        creditText1 = (TextView) root.findViewById(R.id.textCridet1);
        creditText2 = (TextView) root.findViewById(R.id.textCridet2);
        statusLqText = (TextView) root.findViewById(R.id.statusLq);
        // Hidden until showDetail has rendered the term. The loading view stays on screen until
        // then.
        scrollView.setVisibility(View.GONE);
        loadingView = (LoadingView) root.findViewById(R.id.loadView);
        timesInput.setSelection(timesInput.length());
        // A max of 100 lets updateStatusView feed the term's percent straight in as progress.
        progressBar.setMax(100);
        progressBar.setPrimaryColor(Color.parseColor("#ee4b62"));
        progressBar.setBackgroundColor(Color.parseColor("#222222"));
        progressBar.setCircleWidth(5f);
        giftDetailText = (TextView) root.findViewById(R.id.giftDetail);
        moreGiftText = (TextView) root.findViewById(R.id.moreGift);
        // Retry reloads both the credit and the detail. Unlike onLazyLoad, it does not check the
        // login state before loadCredit.
        loadingView.setOnRetryListener(new LoadingView.RetryListener() {
            @Override
            public void onRetry() {
                loadCredit();
                loadDetail();
            }
        });
        // Returning false lets the EditText handle the touch as usual. The listener only decides
        // focus: with Wi-Fi the field takes focus, without it the soft keyboard is hidden.
        timesInput.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                if (NetworkUtils.isWifiConnected(getActivity())) {
                    timesInput.setFocusable(true);
                    timesInput.requestFocus();
                }
                else inputMethodManager.hideSoftInputFromWindow(timesInput.getWindowToken(), 0);
                return false;
            }
        });
        // Registration lets onEvent receive EventMessage posts. It must be paired with the
        // unregister in onDestroy, or the bus keeps a reference to the destroyed fragment.
        EventBus.getDefault().register(this);
        return root;
    }

    @Override
    protected void onLazyLoad() {
        if (!loaded) {
            loaded = true;
            Bundle bundle = getArguments();
            if (bundle != null) {
                termId = bundle.getString("termId");
                termDetail = (TermDetailEntity) bundle.getSerializable("termDetailEntity");
                cardPosition = bundle.getInt("position", 0);
            }
            if (AppSettings.isLoggedIn()) {
                loadCredit();
            }
            loadDetail();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        cancelTimers();
    }

    /**
     * Either timer may still be null if no counting status has been rendered yet.
     */
    private void cancelTimers() {
        if (countdownTimer != null) countdownTimer.cancel();
        if (refreshTimer != null) refreshTimer.cancel();
    }

    /**
     * The term currently shown. It comes from the arguments, the host activity cache or the
     * network, and every render and click handler reads it.
     */
    private TermDetailEntity termDetail;
    /**
     * Filled only by fetchDetail for a welfare SUBSTANTIAL_BOON term in status 405. It is handed
     * to the winning-info dialog and may be null.
     */
    private ExchangeInfo exchangeInfo;

    /**
     * Plain load that reuses the cached entity when one exists. The timers, handleRequestError and
     * retry call it.
     */
    void loadDetail() {
        fetchDetail(false);
    }

    /**
     * When refresh is false, an entity that is already known skips the network and is simply
     * written back to the host. When refresh is true, card_detail is always requested by termId. A
     * non-zero reply code leaves success false, which shows the error view. On a refresh, the old
     * termDetail object stays in the field in that case.
     */
    void fetchDetail(boolean refresh) {
        if (termDetail == null) {
            // The host is cast to CardDetailActivity2, so this fragment only works inside that
            // activity. Once the activity is finishing, the method returns without rendering
            // anything.
            if (isActivityFinished()) {
                return;
            }
            termDetail = ((CardDetailActivity2) getActivity()).getTermDetail(cardPosition);
        }
        boolean success = false;
        if (termDetail == null || refresh) {
            ApiResult result = Requests.card_detail.executeGet("term_id", termId);
            // Only code 0 counts as success. The parsed bean is stored back in the host so other
            // pages for the same position can reuse it.
            switch (result.code) {
                case 0:
                    termDetail = (TermDetailEntity) JsonUtil.toBean(result.info, TermDetailEntity.class);
                    if (isActivityFinished()) {
                        return;
                    }
                    ((CardDetailActivity2) getActivity()).putTermDetail(cardPosition, termDetail);
                    success = true;
            }
        } else {
            if (isActivityFinished()) {
                return;
            }
            ((CardDetailActivity2) getActivity()).putTermDetail(cardPosition, termDetail);
            success = true;
        }
        // A second request runs only for a welfare term of type SUBSTANTIAL_BOON in status 405
        // with non-empty data. Its exchange code is the first space-separated token, so data "AB12
        // x" queries "AB12". A failure here turns the whole load into an error, even though the
        // detail itself loaded.
        if (termDetail != null && termDetail.is_welfare() && TermDetailEntity.SUBSTANTIAL_BOON.equals(termDetail.getCard_type())
                && termDetail.getStatus() == 405 && !TextUtils.isEmpty(termDetail.getData())) {
            String exchangeCode = termDetail.getData().split(" ")[0];
            ApiResult result = Requests.query_exchange_info.executeGet("exchange_code", exchangeCode);
            switch (result.code) {
                case 0:
                    exchangeInfo = (ExchangeInfo) JsonUtil.toBean(result.info, ExchangeInfo.class);
                    break;
                default:
                    success = false;
                    break;
            }
        }
        // The success flag alone picks the view: the full render, or the loading view's error
        // state with its retry.
        if (success) {
            showDetail();
            return;
        } else {
            showError();
        }
    }

    protected void showError() {
        loadingView.showError();
    }

    /**
     * Same pair of loads as the retry listener: credit without a login check, then the
     * cached-first detail load.
     */
    protected void refresh() {
        loadCredit();
        loadDetail();
    }

    /**
     * Only reply code 0 is handled. If the credit text does not parse as an integer, the exception
     * is swallowed and credit keeps its previous value, 0 at first. No error view is shown for a
     * failed credit request.
     */
    protected void loadCredit() {
        ApiResult result = Requests.credit_task.executeGet();
        switch (result.code) {
            case 0: {
                TaskEntity entity = JsonUtil.toBean((JSONObject) result.info, TaskEntity.class);
                if (entity != null) {
                    try {
                        credit = Integer.valueOf(entity.getCredit());
                        showCredit(credit);
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    /**
     * Both labels get the same text. Which of them is visible is decided by showDetail and
     * updateStatusView.
     */
    protected void showCredit(int credit) {
        creditText1.setText("剩" + credit + "积分");
        creditText2.setText("剩" + credit + "积分");
    }

    /**
     * Renders the whole page from termDetail. Welfare terms get the boon labels and picture strip,
     * other terms the gift labels. It then fills the delay note, the same-game list, the names and
     * the status bar, converts the two HTML blocks, fills the sequence grid and finally reveals
     * scrollView.
     */
    protected void showDetail() {
        if (isActivityFinished()) return;
        if (AppSettings.isLoggedIn()) {
            creditText2.setVisibility(View.VISIBLE);
        } else {
            creditText2.setVisibility(View.GONE);
        }
        loadingView.showContent();
        // Fallback to the host cache. If the entity is still null, the calls below fail, so
        // callers reach this point only after a successful fetch.
        if (termDetail == null) {
            termDetail = ((CardDetailActivity2) getActivity()).getTermDetail(cardPosition);
        }
        bottomArea.setVisibility(View.VISIBLE);
        if (termDetail.is_welfare()) {
            moreGiftText.setText(R.string.moreSimilarBoon);
            giftDetailText.setText(R.string.boonDetail);
            statusLqText.setText(R.string.getBoon);
            // A null or empty picture list hides the strip. Otherwise the adapter gets the
            // pictures, their set id and the card name as alt text.
            if (termDetail.getPics() == null || termDetail.getPics().isEmpty()) {
                picsView.setVisibility(View.GONE);
            } else {
                picsView.setVisibility(View.VISIBLE);
                picsAdapter.setPics(termDetail.getPics(), termDetail.getPic_set_id());
                picsAdapter.setImgAlt(termDetail.getCard_name());
            }
        } else {
            moreGiftText.setText(R.string.moreGameGift);
            giftDetailText.setText(R.string.giftDetail);
            statusLqText.setText(R.string.getGift);
            picsView.setVisibility(View.GONE);
        }

        String taohao_delay = termDetail.getTaohao_delay();
        // The delay value is inserted twice into the note. An empty value hides the note
        // completely.
        if (!TextUtils.isEmpty(taohao_delay)) {
            delayText.setText("*请在" + taohao_delay + "内进行激活，" + taohao_delay + "后该卡会自动公开");
        } else delayText.setVisibility(View.GONE);
        List sameGameArray = termDetail.getCards_with_same_game();
        // A fresh GiftListAdapter is built on each render, so repeated loads replace the list
        // instead of appending to it.
        if (sameGameArray == null || sameGameArray.size() == 0) {
            moreLayout.setVisibility(View.GONE);
        } else {
            moreLayout.setVisibility(View.VISIBLE);
            sameGameAdapter = new GiftListAdapter(getActivity(), termDetail.is_welfare());
            AdapterUtil.addItems(sameGameAdapter, sameGameArray);
            sameGameList.setAdapter(sameGameAdapter);
        }
        // Welfare terms leave the game-name line blank. Only gift terms show the game name there.
        if (!termDetail.is_welfare()) {
            cardNameText.setText(termDetail.getGame_name());
        } else {
            cardNameText.setText("");
        }
        cardTypeText.setText(termDetail.getCard_name());
        updateStatusView();
        Float percentFloat = termDetail.getCard_rate();
        if (percentFloat == null)
            percentFloat = 0f;

        // After the HTML is parsed, every URLSpan is copied onto a new builder as a LinkSpan over
        // the same range, so a tap goes through UrlRouter.openLegacyUrl and not the default URL
        // handling. clearSpans strips every span from the copy, so only the re-added LinkSpans
        // remain in the text that is shown.
        String result = HtmlUtils.formatHtml(termDetail.getCard_detail_info());
        giftDescriptionText.setText("");
        giftDescriptionText.setText(Html.fromHtml(result));
        giftDescriptionText.setMovementMethod(LinkMovementMethod.getInstance());
        CharSequence current = giftDescriptionText.getText();
        // The span copy runs only when the TextView holds Spannable text. Otherwise the parsed
        // HTML stays as set above.
        if (current instanceof Spannable) {
            int end = current.length();
            Spannable sx = (Spannable) giftDescriptionText.getText();
            URLSpan[] urls = sx.getSpans(0, end, URLSpan.class);
            SpannableStringBuilder style = new SpannableStringBuilder(current);
            style.clearSpans();
            for (URLSpan url : urls) {
                LinkSpan myURLSpan = new LinkSpan(getActivity(), url.getURL());
                style.setSpan(myURLSpan, sx.getSpanStart(url), sx.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            giftDescriptionText.setText(style);
        }

        // Same HTML-to-LinkSpan conversion as the description, applied to the guide text.
        result = HtmlUtils.formatHtml(termDetail.getCard_guide_info());
        guideText.setText("");
        guideText.setText(Html.fromHtml(result));
        guideText.setMovementMethod(LinkMovementMethod.getInstance());
        current = guideText.getText();
        if (current instanceof Spannable) {
            int end = current.length();
            Spannable sx = (Spannable) guideText.getText();
            URLSpan[] urls = sx.getSpans(0, end, URLSpan.class);
            SpannableStringBuilder style = new SpannableStringBuilder(current);
            style.clearSpans();
            for (URLSpan url : urls) {
                LinkSpan myURLSpan = new LinkSpan(getActivity(), url.getURL());
                style.setSpan(myURLSpan, sx.getSpanStart(url), sx.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            guideText.setText(style);
        }

        // The user's own sequence numbers from the term are parsed into a list for the grid. An
        // empty value hides the grid.
        String seqs = termDetail.getUser_yaohao_seqs();
        if (TextUtils.isEmpty(seqs)) {
            dragGrid.setVisibility(View.GONE);
        } else {
            dragGrid.setVisibility(View.VISIBLE);
            List list1 = AppSettings.parseStringArrayList(seqs);

            CardDetailGridAdapter adapter = new CardDetailGridAdapter(getActivity());
            adapter.addAll(list1);
            dragGrid.setAdapter(adapter);
        }

        // The content view is shown again, and scrollView appears only here, after every section
        // is filled.
        loadingView.showContent();
        scrollView.setVisibility(View.VISIBLE);

    }

    /**
     * Returns early when termDetail is null. Otherwise it cancels the stored timers first, so a
     * re-render never leaves an old countdown running. It then resets the shared views to defaults
     * (status bar shown, lottery input hidden, deadline shown, cost label and credit label
     * hidden), and each status case changes only what differs. A status with no case keeps just
     * those defaults. The Integer status is unboxed by the switch, so the term must carry a
     * status.
     */
    protected void updateStatusView() {
        if (termDetail == null)
            return;
        cancelTimers();
        String mySeqs = termDetail.getUser_yaohao_seqs();
        Integer status = termDetail.getStatus();
        String beginStr = termDetail.getBegin_time();
        String endStr = termDetail.getExpire_time();
        String expireStr = termDetail.getEnd_time();
        // Seconds until the start, turned into text, e.g. 3600 becomes "3600". The 300 and 400
        // cases parse it back and multiply by 1000 to get milliseconds.
        String left = termDetail.getBegin_time_left() + "";
        String yaohaoEndTime = termDetail.getYaohao_end_time_estimated();
        Integer person = termDetail.getCard_key_amount();
        String times = termDetail.getPerson_time();
        Integer percent = termDetail.getPercent();
        statusLayout.setVisibility(View.VISIBLE);
        yaohaoLayout.setVisibility(View.GONE);
        deadLineText.setVisibility(View.VISIBLE);
        needCodeText.setVisibility(View.GONE);
        creditText1.setVisibility(View.GONE);

        switch (status) {
            // Status 301 shows the claim area with the cost label. A first_credit of 0 shows the
            // free-first text with its own background and hides creditText1. Any other value shows
            // the cost, and creditText1 is made visible in both the logged-in and the logged-out
            // branch.
            case 301:
                statusLqText.setVisibility(View.VISIBLE);
                statusBtn.setVisibility(View.GONE);
                startLinghaoLayout.setVisibility(View.GONE);
                linghaoLayout.setVisibility(View.VISIBLE);
                receiveArea.setVisibility(View.GONE);
                resultArea.setVisibility(View.GONE);
                needCodeText.setVisibility(View.VISIBLE);
                statusLayout.setBackgroundResource(R.color.main_color_red);
                Integer needCredit = termDetail.getFirst_credit();
                if (AppSettings.isLoggedIn()) {
                    if (needCredit == 0) {
                        creditText1.setVisibility(View.GONE);
                        needCodeText.setText("首次免积分");
                        needCodeText.setBackgroundResource(R.drawable.input1_bbs_pgcard_details);
                    } else {
                        needCodeText.setText("消耗" + needCredit + "积分");
                        creditText1.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (needCredit == 0) {
                        creditText1.setVisibility(View.GONE);
                        needCodeText.setText("首次免积分");
                        needCodeText.setBackgroundResource(R.drawable.input1_bbs_pgcard_details);
                    } else {
                        needCodeText.setText("消耗" + needCredit + "积分");
                        creditText1.setVisibility(View.VISIBLE);
                    }
                }
                // The remaining percent is wrapped in a span colored #fbb92c for the left-percent
                // label.
                String needCode = "<span>剩余&#160;&#160;<span style=color:#fbb92c>" + percent + "%</span></span>";
                if (TextUtils.isEmpty(endStr)) {
                    deadLineText.setText("无使用期限");
                } else {
                    deadLineText.setText(Html.fromHtml("有效期至&#160;&#160;" + endStr));
                }
                // The ring restarts at 0. ProgressTimer then ticks every progressDuration /
                // max(percent, 1) ms and adds 1 per tick. For percent 35 the interval is 700 / 35
                // = 20 ms, which gives about 35 ticks, and onFinish sets exactly 35. The max
                // avoids dividing by zero when percent is 0. This timer is not stored, so
                // cancelTimers never stops it; it ends after progressDuration.
                progressBar.setProgress(0);
                new ProgressTimer(progressDuration, progressDuration / Math.max(percent, 1), progressBar, percent).start();
                leftPercentText.setText(Html.fromHtml(needCode));
                break;
            // Status 302 is laid out like 301, but the cost comes from not_first_credit, with no
            // free-first branch, and creditText1 is shown only to logged-in users.
            case 302:
                statusLqText.setVisibility(View.VISIBLE);
                statusBtn.setVisibility(View.GONE);
                startLinghaoLayout.setVisibility(View.GONE);
                linghaoLayout.setVisibility(View.VISIBLE);
                receiveArea.setVisibility(View.GONE);
                resultArea.setVisibility(View.GONE);
                if (AppSettings.isLoggedIn()) {
                    creditText1.setVisibility(View.VISIBLE);
                } else {
                    creditText1.setVisibility(View.GONE);
                }
                needCodeText.setVisibility(View.VISIBLE);
                statusLayout.setBackgroundResource(R.color.main_color_red);
                needCodeText.setText("消耗" + termDetail.getNot_first_credit() + "积分");
                if (TextUtils.isEmpty(endStr)) {
                    deadLineText.setText("无使用期限");
                } else {
                    deadLineText.setText(Html.fromHtml("有效期至&#160;&#160;" + endStr));
                }
                leftPercentText.setText(Html.fromHtml("剩&#160;&#160;<span style='color:#fbb92c'>" + percent + "%</span>"));
                progressBar.setProgress(0);
                new ProgressTimer(progressDuration, progressDuration / Math.max(percent, 1), progressBar, percent).start();
                break;
            // Status 400 shows the start countdown area and the start time. The countdown's
            // onFinish reloads the detail so the next status is rendered.
            case 400:
                statusLqText.setVisibility(View.GONE);
                statusBtn.setVisibility(View.VISIBLE);
                startLinghaoLayout.setVisibility(View.VISIBLE);
                linghaoLayout.setVisibility(View.GONE);
                receiveArea.setVisibility(View.GONE);
                resultArea.setVisibility(View.GONE);
                publishArea.setVisibility(View.GONE);
                lotteryArea.setVisibility(View.GONE);
                statusLayout.setBackgroundResource(R.color.status_bottom_color_grey);
                statusBtn.setTextColor(defaultTextColor);
                statusBtn.setText("即将开始摇号");
                deadLineText.setText(Html.fromHtml("开始时间&#160;&#160;" + beginStr));
                leftPercentText.setText("即将开始");
                if (left != null) {
                    // The 1000L literal makes the product a long, so large second counts cannot
                    // overflow int. For example, 3,000,000 s is 3,000,000,000 ms, which is above
                    // Integer.MAX_VALUE.
                    long millisinfuture = Integer.valueOf(left) * 1000L;
                    // Stored in countdownTimer so that cancelTimers (called on every re-render and
                    // in onDestroy) can stop it.
                    countdownTimer = new CountdownTimer(millisinfuture, 1000, hourText, minuteText, secondText).start();
                    // The digit count of the whole hours left picks the calendar background: two
                    // digits uses calendar1, three uses calendar3, and any other length keeps the
                    // current one. E.g. left "36000" gives 10 hours, which is two digits.
                    String hour = (millisinfuture / 1000 / 3600) + "";
                    if (hour.length() == 2) {
                        timeArea.setBackgroundResource(R.drawable.calendar1_pgcard);
                    } else if (hour.length() == 3) {
                        timeArea.setBackgroundResource(R.drawable.calendar3_pgcard);
                    }
                }
                startTipText.setText("后开始摇号");
                break;
            // Status 401 hides the status bar and shows the lottery input row instead. The hint
            // starts at first_credit for one entry, and onTimesChanged later rewrites it to count
            // * first_credit. The result area shows card_key_amount and person_time.
            case 401:
                statusLqText.setVisibility(View.GONE);
                statusBtn.setVisibility(View.VISIBLE);
                startLinghaoLayout.setVisibility(View.GONE);
                linghaoLayout.setVisibility(View.GONE);
                receiveArea.setVisibility(View.GONE);
                resultArea.setVisibility(View.VISIBLE);
                personArea.setVisibility(View.VISIBLE);
                publishArea.setVisibility(View.GONE);
                lotteryArea.setVisibility(View.GONE);
                statusLayout.setVisibility(View.GONE);
                yaohaoLayout.setVisibility(View.VISIBLE);
                needCodeHint.setText("次摇号排队，共" + termDetail.getFirst_credit() + "积分");
                deadLineText.setText(Html.fromHtml("截止时间&#160;&#160;" + expireStr));
                numText.setText(person + "");
                personText.setText(times + "人次");
                // Milliseconds from now until end_time, parsed by AppPrefs.parseTime. If that time
                // has already passed, the value is zero or negative, and CountDownTimer.start then
                // calls onFinish at once, which reloads the detail.
                long endTime = AppPrefs.parseTime(expireStr) - System.currentTimeMillis();
                refreshTimer = new RefreshTimer(endTime, 1000).start();
                break;
            // Status 404 makes the red status bar clickable and shows the publish area. Logged-in
            // users with sequence numbers get the second button text; everyone else gets the
            // first. onStatusClick sends this status to submitTaohao.
            case 404:
                statusFlag = 1;
                statusLqText.setVisibility(View.GONE);
                statusBtn.setVisibility(View.VISIBLE);
                startLinghaoLayout.setVisibility(View.GONE);
                linghaoLayout.setVisibility(View.GONE);
                receiveArea.setVisibility(View.GONE);
                resultArea.setVisibility(View.VISIBLE);
                personArea.setVisibility(View.GONE);
                publishArea.setVisibility(View.VISIBLE);
                lotteryArea.setVisibility(View.GONE);
                statusLayout.setClickable(true);
                statusLayout.setBackgroundResource(R.color.main_color_red);
                statusBtn.setTextColor(statusTextColor);
                if (AppSettings.isLoggedIn()) {
                    if (TextUtils.isEmpty(mySeqs)) {
                        statusBtn.setText("未参与，可淘号");
                    } else {
                        statusBtn.setText("未摇中，可淘号");
                    }
                } else {
                    statusBtn.setText("未参与，可淘号");
                }
                if (TextUtils.isEmpty(endStr)) {
                    deadLineText.setText("无使用期限");
                } else {
                    deadLineText.setText(Html.fromHtml("有效期至&#160;&#160;" + endStr));
                }
                break;
            // Status 403 uses a white bar with grey text. The bar is clickable only for a
            // logged-in user who has sequence numbers; in the other two branches it is set not
            // clickable.
            case 403:
                statusFlag = 1;
                statusLqText.setVisibility(View.GONE);
                statusBtn.setVisibility(View.VISIBLE);
                startLinghaoLayout.setVisibility(View.GONE);
                linghaoLayout.setVisibility(View.VISIBLE);
                receiveArea.setVisibility(View.GONE);
                resultArea.setVisibility(View.VISIBLE);
                personArea.setVisibility(View.GONE);
                publishArea.setVisibility(View.VISIBLE);
                lotteryArea.setVisibility(View.GONE);
                if (AppSettings.isLoggedIn()) {
                    if (TextUtils.isEmpty(mySeqs)) {
                        statusLayout.setBackgroundResource(R.color.white);
                        statusLayout.setClickable(false);
                        statusBtn.setText("未参与，暂无淘号");
                        statusBtn.setTextColor(Color.parseColor("#919191"));
                    } else {
                        statusLayout.setBackgroundResource(R.color.white);
                        statusBtn.setText("未摇中，暂无淘号");
                        statusBtn.setTextColor(Color.parseColor("#919191"));
                        statusLayout.setClickable(true);
                    }
                } else {
                    statusLayout.setBackgroundResource(R.color.white);
                    statusLayout.setClickable(false);
                    statusBtn.setText("未参与，暂无淘号");
                    statusBtn.setTextColor(Color.parseColor("#919191"));
                }
                if (TextUtils.isEmpty(endStr)) {
                    deadLineText.setText("无使用期限");
                } else {
                    deadLineText.setText(Html.fromHtml("有效期至&#160;&#160;" + endStr));
                }
                break;
            // Status 300 follows the same countdown pattern as 400, with the claim-start texts and
            // a grey, inactive-looking bar.
            case 300:
                statusLqText.setVisibility(View.GONE);
                statusBtn.setVisibility(View.VISIBLE);
                statusLayout.setBackgroundResource(R.color.white);
                statusBtn.setText("即将开始···");
                statusBtn.setTextColor(Color.parseColor("#919191"));
                deadLineText.setText(Html.fromHtml("开始时间&#160;&#160;" + beginStr));
                leftPercentText.setText("即将开始领号");
                startLinghaoLayout.setVisibility(View.VISIBLE);
                linghaoLayout.setVisibility(View.GONE);
                receiveArea.setVisibility(View.GONE);
                resultArea.setVisibility(View.GONE);
                if (left != null) {
                    long millisinfuture = Integer.valueOf(left) * 1000L;
                    // The hour text is computed before the timer starts, but it depends only on
                    // millisinfuture, so the order makes no difference to the chosen background.
                    String hour = (millisinfuture / 1000 / 3600) + "";
                    countdownTimer = new CountdownTimer(millisinfuture, 1000, hourText, minuteText, secondText).start();
                    if (hour.length() == 2) {
                        timeArea.setBackgroundResource(R.drawable.calendar1_pgcard);
                    } else if (hour.length() == 3) {
                        timeArea.setBackgroundResource(R.drawable.calendar3_pgcard);
                    }
                }
                startTipText.setText("后开始领号");
                break;
            // Status 303 shows the receive area with the finished text and a white bar.
            // onStatusClick has no case for this status, so a click only re-enables the bar.
            case 303:
                statusLqText.setVisibility(View.GONE);
                statusBtn.setVisibility(View.VISIBLE);
                startLinghaoLayout.setVisibility(View.GONE);
                linghaoLayout.setVisibility(View.GONE);
                receiveArea.setVisibility(View.VISIBLE);
                resultArea.setVisibility(View.GONE);
                statusLayout.setBackgroundResource(R.color.white);
                statusBtn.setText("已领完，暂无淘号");
                statusBtn.setTextColor(Color.parseColor("#919191"));
                if (TextUtils.isEmpty(endStr)) {
                    deadLineText.setText("无使用期限");
                } else {
                    deadLineText.setText(Html.fromHtml("有效期至&#160;&#160;" + endStr));
                }
                receiveText.setText("已领完");
                receiveText.setTextColor(getResources().getColor(R.color.finish));
                break;
            // Status 304 looks like 303 but with a red bar and white-on-red text. onStatusClick
            // sends it to submitTaohao, and it skips the Wi-Fi check there.
            case 304:
                statusLqText.setVisibility(View.GONE);
                statusBtn.setVisibility(View.VISIBLE);
                startLinghaoLayout.setVisibility(View.GONE);
                linghaoLayout.setVisibility(View.GONE);
                receiveArea.setVisibility(View.VISIBLE);
                resultArea.setVisibility(View.GONE);
                statusLayout.setBackgroundResource(R.color.main_color_red);
                statusBtn.setText("已领完，可淘号");
                statusBtn.setTextColor(statusTextColor);
                if (TextUtils.isEmpty(endStr)) {
                    deadLineText.setText("无使用期限");
                } else {
                    deadLineText.setText(Html.fromHtml("有效期至&#160;&#160;" + endStr));
                }
                receiveText.setText("已领完");
                receiveText.setTextColor(getResources().getColor(R.color.finish));
                break;
            // Status 305 hides the status bar, the deadline, the lottery row and the lottery area,
            // and shows the receive area with the expired text and its own background.
            case 305:
                statusLqText.setVisibility(View.GONE);
                statusBtn.setVisibility(View.VISIBLE);
                startLinghaoLayout.setVisibility(View.GONE);
                linghaoLayout.setVisibility(View.GONE);
                receiveArea.setVisibility(View.VISIBLE);
                receiveArea.setBackgroundResource(R.drawable.cir3_pgcard3);
                statusLayout.setVisibility(View.GONE);
                deadLineText.setVisibility(View.GONE);
                yaohaoLayout.setVisibility(View.GONE);
                lotteryArea.setVisibility(View.GONE);
                // All scrollView margins are set to 0. No other case restores them, so the change
                // stays for later renders of this fragment.
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) scrollView.getLayoutParams();
                params.setMargins(0, 0, 0, 0);
                scrollView.setLayoutParams(params);
                receiveText.setText("已过期");
                receiveText.setTextColor(getResources().getColor(R.color.overdate));
                break;
            // Status 405 shows a red bar. onStatusClick opens the winning-info dialog with
            // termDetail and the exchangeInfo fetched for this status.
            case 405:
                statusFlag = 1;
                statusLqText.setVisibility(View.GONE);
                statusBtn.setVisibility(View.VISIBLE);
                startLinghaoLayout.setVisibility(View.GONE);
                linghaoLayout.setVisibility(View.GONE);
                receiveArea.setVisibility(View.GONE);
                resultArea.setVisibility(View.VISIBLE);
                personArea.setVisibility(View.GONE);
                publishArea.setVisibility(View.VISIBLE);
                lotteryArea.setVisibility(View.GONE);
                statusLayout.setBackgroundResource(R.color.main_color_red);
                statusBtn.setText("查看我的中奖卡号");
                statusBtn.setTextColor(statusTextColor);
                if (TextUtils.isEmpty(endStr)) {
                    deadLineText.setText("无使用期限");
                } else {
                    deadLineText.setText(Html.fromHtml("有效期至&#160;&#160;" +
                            endStr));
                }
                break;
            // Status 402 shows the lottery area with the estimated publish time and the same
            // counts as 401. onStatusClick has no case for it.
            case 402:
                statusLqText.setVisibility(View.GONE);
                statusBtn.setVisibility(View.VISIBLE);
                startLinghaoLayout.setVisibility(View.GONE);
                linghaoLayout.setVisibility(View.GONE);
                receiveArea.setVisibility(View.GONE);
                resultArea.setVisibility(View.VISIBLE);
                personArea.setVisibility(View.GONE);
                lotteryArea.setVisibility(View.VISIBLE);
                publishArea.setVisibility(View.GONE);
                statusLayout.setBackgroundResource(R.color.white);
                statusBtn.setText("摇号中");
                statusBtn.setTextColor(Color.parseColor("#919191"));
                deadLineText.setText(Html.fromHtml("公布时间&#160;&#160;" + yaohaoEndTime));
                numText.setText(person + "");
                personText.setText(times + "人次");
                break;
        }
    }

    /**
     * Opens the winners list for this term, passing termId under TERM_ID.
     */
    protected void openWinnersList() {
        startActivity(new Intent(getActivity(), WinnersListActivity_.class).putExtra("TERM_ID", termId));
    }

    /**
     * Statuses 304 and 404 skip the Wi-Fi check; any other status returns silently when not on
     * Wi-Fi. The bar is then disabled to block repeat taps. Permission denial or cancel re-enables
     * it, as do the 405 and default branches; after a request, handleRequestError and
     * reloadAfterLogin re-enable it. The status is read before the null fallback below, so
     * termDetail must already be set.
     */
    protected void onStatusClick() {
        int status = termDetail.getStatus();
        boolean anonymousPermission = status == 304 || status == 404;
        if ((!anonymousPermission) && !NetworkUtils.isWifiConnected(getActivity())) {
            return;
        }
        AppLog.info("linearStatus clicked");
        statusLayout.setEnabled(false);
        AppLog.info("linearStatus enabled false");
        if (termDetail == null) {
            termDetail = ((CardDetailActivity2) getActivity()).getTermDetail(cardPosition);
        }
        switch (status) {
            case 301:
            case 302:
                // 301 and 302 request the mapped permissions. Only once they are granted is the
                // event tracked, the button relabelled and submitLinghao sent.
                requestPermissions(permissionHints, new PermissionCallback() {
                    @Override
                    public void onGranted() {
                        Analytics.getInstance().trackEvent("GetCard");
                        statusBtn.setText("领取中···");
                        submitLinghao();
                    }

                    @Override
                    public void onDenied(List<String> neverAsk) {
                        statusLayout.setEnabled(true);
                    }

                    @Override
                    public void onCancel() {
                        statusLayout.setEnabled(true);
                    }
                });
                break;
            case 304:
            case 404:
                // 304 and 404 use the same permission gate, then send submitTaohao.
                requestPermissions(permissionHints, new PermissionCallback() {
                    @Override
                    public void onGranted() {
                        Analytics.getInstance().trackEvent("RollCard");
                        statusBtn.setText("淘号中···");
                        submitTaohao();
                    }

                    @Override
                    public void onDenied(List<String> neverAsk) {
                        statusLayout.setEnabled(true);
                    }

                    @Override
                    public void onCancel() {
                        statusLayout.setEnabled(true);
                    }
                });
                break;
            case 405:
                // The dialog receives exchangeInfo as it is. It stays null unless fetchDetail
                // loaded it for a welfare SUBSTANTIAL_BOON term.
                if (termDetail != null) {
                    DialogHelper.showWinningInfo(getActivity(), termDetail, exchangeInfo);
                }
                statusLayout.setEnabled(true);
                AppLog.info("linearStatus enabled true");
                break;
            default:
                statusLayout.setEnabled(true);
                AppLog.info("linearStatus enabled true");
                break;
        }
    }

    /**
     * Runs only on Wi-Fi, and only status 401 submits anything. The count comes from timesInput.
     * If count > 0 costs more than the current credit, the user is offered the affordable count or
     * a points-task tip, and nothing is sent. For credit 250, first_credit 100 and count 3: 300 >
     * 250, so the dialog offers 250 / 100 = 2, and confirming writes "2" into the field. A count
     * of 0 or less skips the check and is submitted as typed.
     */
    protected void onYaohaoClick() {
        if (NetworkUtils.isWifiConnected(getActivity())) {
            Analytics.getInstance().trackEvent("LotteryCard");
            AppLog.info("canYuYaoHaoClicked");
            canYaohaoView.setEnabled(false);
            AppLog.info("canYuYaoHao enabled false");

            switch (termDetail.getStatus()) {
                case 401:
                    String yaohao = timesInput.getText().toString().trim();
                    final int firstCredit = termDetail.getFirst_credit();
                    if (!TextUtils.isEmpty(yaohao)) {
                        int count = Integer.valueOf(yaohao);
                        if (count > 0 && credit < count * firstCredit) {
                            if ((credit / firstCredit) > 0) {
                                String alternative = (credit / firstCredit) + "";
                                new AlertDialogImpl.AlertBuilder(getActivity())
                                        .setMessage(Html.fromHtml("当前积分只能参与<br><font color='#cf2b28' >" + alternative + "</font>次摇号排队"))
                                        .setPositiveButton("确定", new AlertDialogImpl.PrimaryClickListener() {
                                            @Override
                                            public void onClick2(AlertDialogImpl dialog) {
                                                timesInput.setText((credit / firstCredit) + "");
                                                timesInput.setSelection(timesInput.length());
                                                dialog.dismiss();
                                            }
                                        })
                                        .show();
                            } else {
                                DialogHelper.showPointsTaskTip(getActivity());
                            }
                            canYaohaoView.setEnabled(true);
                            AppLog.info("canYuYaoHao enabled true");
                            break;
                        }
                        // Before the request, the bar switches back from the input row to the red
                        // status bar with the queueing text.
                        statusLayout.setBackgroundResource(R.color.main_color_red);
                        statusLayout.setVisibility(View.VISIBLE);
                        yaohaoLayout.setVisibility(View.GONE);
                        statusBtn.setText("正在排队···");
                        submitYaohao("" + yaohao);
                    }
                    break;
                default:
                    canYaohaoView.setEnabled(true);
                    AppLog.info("canYuYaoHao enabled true");
                    break;
            }
        }
    }

    /**
     * Sends the signed lottery request with the entry count. The user name falls back to the
     * account when it is empty. The same timestamp value goes into both the signed string and the
     * request, so the two match. For example, term "7" and amount "2" start the string with
     * "term_id=7&amount=2&urs=". Code 0 is parsed as a GotGiftPackageEntity; every other code goes
     * to handleRequestError.
     */
    protected void submitYaohao(String amount) {
        long timestamp = System.currentTimeMillis();
        String deviceUuid = DeviceInfo.getDeviceUuid();
        String urs = AppSettings.getUserInfo().getUsername();
        if (TextUtils.isEmpty(urs)) {
            urs = AppSettings.getUserInfo().getAccount();
        }
        if (termDetail.is_welfare())
            Analytics.getInstance().trackEvent("LotteryCardNumOfWelfare");
        String extraInfo = DeviceInfo.getExtraInfoJson();
        // The signature covers the same parameters that are sent with the request
        String signForm = "term_id=" + termId + "&amount=" + amount +
                "&urs=" + urs +
                "&device_id=" + deviceUuid +
                "&timestamp=" + timestamp +
                "&extraDeviceInfo=" + extraInfo;
        String sign = RequestSigner.sign(signForm);
        AppLog.info("sign = "+sign);
        ApiResult result = Requests.yaohaoSecurity.executeGet(
                "term_id", termId,
                "amount", amount,
                "urs", urs,
                "device_id", deviceUuid,
                "timestamp", String.valueOf(timestamp),
                "extraDeviceInfo", extraInfo,
                "sign", sign);
        switch (result.code) {
            case 0:
                handleLotteryResult((GotGiftPackageEntity) JsonUtil.toBean(result.info, GotGiftPackageEntity.class), null);
                break;
            default:
                handleRequestError(result);
                break;
        }
    }

    /**
     * Same signed flow as submitYaohao without the amount parameter, sent to linghaoSecurity, with
     * the welfare-only event tracked first.
     */
    protected void submitLinghao() {
        long timestamp = System.currentTimeMillis();
        String deviceUuid = DeviceInfo.getDeviceUuid();
        String urs = AppSettings.getUserInfo().getUsername();
        if (TextUtils.isEmpty(urs)) {
            urs = AppSettings.getUserInfo().getAccount();
        }
        if (termDetail.is_welfare())
            Analytics.getInstance().trackEvent("GetCardNumOfWelfare");
        String extraInfo = DeviceInfo.getExtraInfoJson();
        // The signature covers the same parameters that are sent with the request
        String signForm = "term_id=" + termId +
                "&urs=" + urs +
                "&device_id=" + deviceUuid +
                "&timestamp=" + timestamp +
                "&extraDeviceInfo=" + extraInfo;
        String sign = RequestSigner.sign(signForm);
        ApiResult result = Requests.linghaoSecurity.executeGet(
                "term_id", termId,
                "urs", urs,
                "device_id", deviceUuid,
                "timestamp", String.valueOf(timestamp),
                "extraDeviceInfo", extraInfo,
                "sign", sign);
        switch (result.code) {
            case 0:
                handleLotteryResult((GotGiftPackageEntity) JsonUtil.toBean(result.info, GotGiftPackageEntity.class), null);
                break;
            default:
                handleRequestError(result);
                break;
        }
    }

    /**
     * Unsigned request that carries only the term id. A code 0 reply is parsed as a TaoHaoEntity
     * and sent down the taohao branch of handleLotteryResult.
     */
    protected void submitTaohao() {
        ApiResult result = Requests.taohao.executeGet("term_id", termId);
        switch (result.code) {
            case 0:
                handleLotteryResult(null, JsonUtil.toBean((JSONObject) result.info, TaoHaoEntity.class));
                break;
            default:
                handleRequestError(result);
                break;
        }
    }

    /**
     * Re-renders the status from the current termDetail (no refetch), then opens a result page.
     * Null data or non-empty seqs choose the lottery success page. Otherwise the plain success
     * page opens with the taohao delay. Game, package, card and term fields go into extras, and
     * the page is started with request code 0.
     */
    protected void openSuccessPage(GotGiftPackageEntity entity) {
        updateStatusView();
        if (entity != null) {
            Intent intent = new Intent();
            if (entity.getData() == null || !TextUtils.isEmpty(entity.getSeqs())) {
                intent.setClass(getActivity(), ShowYaohaoSuccessActivity_.class);
            } else {
                intent.setClass(getActivity(), ShowSuccessActivity_.class);
                intent.putExtra("delay", termDetail.getTaohao_delay());
            }
            GameEntity game = new GameEntity();
            game.setCover_pic_url(termDetail.getGame_pic_url());
            game.setId(termDetail.getGame_id());
            game.setName(termDetail.getGame_name());
            game.setIs_mobile_game(termDetail.getIs_mobile_game());
            intent.putExtra("GAME", game);
            intent.putExtra("GOT_GIFTPACKAGE", entity);
            intent.putExtra("CARD_NAME", termDetail.getCard_name());
            intent.putExtra("CARD_ID", termDetail.getCard_id());
            intent.putExtra("TERM_ID", termId);
            intent.putExtra("is_welfare", termDetail.is_welfare());
            intent.putExtra("welfare_type", termDetail.getCard_type());
            startActivityForResult(intent, 0);
        }
    }

    /**
     * Re-renders the status, then opens TaohaoActivity_ with the entity, term id and welfare
     * fields. A null entity opens nothing.
     */
    protected void openTaohaoPage(TaoHaoEntity entity) {
        updateStatusView();
        if (entity != null) {
            Intent intent = new Intent(getActivity(), TaohaoActivity_.class);
            intent.putExtra("TAOHAO", entity);
            intent.putExtra("TERM_ID", termId);
            intent.putExtra("is_welfare", termDetail.is_welfare());
            intent.putExtra("welfare_type", termDetail.getCard_type());
            startActivityForResult(intent, 0);
        }
    }

    /**
     * The package result is checked first, so a non-null package wins. If both are null, nothing
     * happens and the status bar stays disabled.
     */
    protected void handleLotteryResult(GotGiftPackageEntity packageEntity, TaoHaoEntity taoHaoEntity) {
        if (packageEntity != null) {
            openSuccessPage(packageEntity);
        } else if (taoHaoEntity != null) {
            openTaohaoPage(taoHaoEntity);
        }
    }

    /**
     * Maps each error code to feedback: toasts, the points-task tip, the login page, or (code 112)
     * a dialog offering the affordable count. Any unlisted code toasts result.info when present
     * and reloads the detail. Every path then re-enables both click targets and re-renders the
     * status.
     */
    protected void handleRequestError(ApiResult result) {
        switch (result.code) {
            case -112:
                Toaster.showNetworkFailTextToast(getActivity(), getString(R.string.emulator));
                break;
            case 103:
                if (termDetail.is_welfare())
                    Toaster.showNetworkFailTextToast(getActivity(), getString(R.string.boonExhausted));
                else
                    Toaster.showNetworkFailTextToast(getActivity(), getString(R.string.giftExhausted));
                break;
            case 102:
                DialogHelper.showPointsTaskTip(getActivity());
                break;
            case 112:
                final Object alternative = result.info;
                // For code 112, result.info must read as an integer, e.g. 3. A value above 0 opens
                // the dialog, and confirming writes "3" into timesInput; 0 or less shows the
                // points-task tip.
                if (Integer.valueOf(alternative.toString()) > 0) {
                    final String showText = String.valueOf(alternative);
                    new AlertDialogImpl.AlertBuilder(getActivity())
                            .setMessage(Html.fromHtml("当前积分只能参与<br><font color='#cf2b28' >" + showText + "</font>次摇号排队"))
                            .setPositiveButton("确定", new AlertDialogImpl.PrimaryClickListener() {
                                @Override
                                public void onClick2(AlertDialogImpl dialog) {
                                    timesInput.setText(alternative.toString());
                                    timesInput.setSelection(timesInput.length());
                                    dialog.dismiss();
                                }
                            })
                            .show();
                } else {
                    DialogHelper.showPointsTaskTip(getActivity());
                }
                break;
            case 113:
                if (termDetail.is_welfare())
                    Toaster.showNetworkFailTextToast(getActivity(), getString(R.string.alreadyGotBoonYao));
                else
                    Toaster.showNetworkFailTextToast(getActivity(), getString(R.string.alreadyGotGiftYao));
                break;
            case 1001:
            case 1002:
                Toaster.showNetworkFailToast(getActivity());
                break;
            case -201:
                startActivity(new Intent(getActivity(), LoginActivity_.class));
                break;
            default:
                if (result.info != null) {
                    Toaster.showNetworkFailTextToast(getActivity(), result.info.toString());
                }
                loadDetail();
                break;
        }
        // This runs after every branch of the switch, so the bar and the lottery view become
        // tappable again whatever the error was.
        statusLayout.setEnabled(true);
        canYaohaoView.setEnabled(true);
        AppLog.info("canYuYaoHao enabled true");
        updateStatusView();
    }

    /**
     * A forced network fetch, so the logged-in view of the term replaces the cached one. Credit is
     * loaded only when a login is now present.
     */
    protected void reloadAfterLogin() {
        fetchDetail(true);
        if (AppSettings.isLoggedIn()) loadCredit();
        statusLayout.setEnabled(true);
        canYaohaoView.setEnabled(true);
        AppLog.info("canYuYaoHao enabled true");
        AppLog.info("linearStatus enabled true");
    }

    /**
     * Opens a new detail activity for another term of the same game, keyed by TERM_ID.
     */
    public void openOtherCard(OtherCardOfThisGameEntity other) {
        startActivity(new Intent(getActivity(), CardDetailActivity2_.class).putExtra("TERM_ID", other.getTerm_id()));
    }

    /**
     * Caps the count at 9999 and rewrites the hint with count * first_credit. Typing 12345 resets
     * the field to "9999"; with first_credit 50, a count of 12 shows 600. Empty or non-numeric
     * text counts as 0, which shows a cost of 0.
     */
    protected void onTimesChanged(Editable text) {
        int num = getTimesValue();
        if(num > 9999){
            timesInput.setText("9999");
            num = 9999;
        }
        if (termDetail != null) {
            int requiredScore = termDetail.getFirst_credit();
            int needCredit = requiredScore * num;
            needCodeHint.setText("次摇号排队，共" + needCredit + "积分");
        }
    }

    /**
     * Parse failures, including an empty field, return 0 instead of throwing.
     */
    private int getTimesValue() {
        int num = 0;
        try {
            num = Integer.parseInt(timesInput.getText().toString());
        } catch (Exception e) {
        }
        return num;
    }

    /**
     * EventBus delivers posted EventMessage objects to this onEvent method. Any such event clears
     * focus from timesInput and makes it non-focusable; the touch listener makes it focusable
     * again on Wi-Fi.
     */
    public void onEvent(EventMessage eventMessage) {
        timesInput.clearFocus();
        timesInput.setFocusable(false);
    }

    protected TextView startTipText;
    protected TextView personText;
    protected TextView numText;
    protected TextView secondText;
    protected TextView creditText1;
    protected TextView creditText2;
    TextView needCodeHint;
    protected TextView hourText;
    protected RelativeLayout lotteryArea;
    protected RelativeLayout resultArea;
    protected RelativeLayout publishArea;
    protected RelativeLayout personArea;
    protected RelativeLayout timeArea;
    protected RelativeLayout receiveArea;
    FrameLayout bottomArea;
    protected RelativeLayout linghaoLayout;
    protected RelativeLayout startLinghaoLayout;

    EditText timesInput;
    protected TextView receiveText;
    protected TextView minuteText;
    protected InputMethodManager inputMethodManager;
    protected float circleWidth;
    private View canYaohaoView;
    /**
     * Term id used by every request and passed on to each page this fragment opens.
     */
    protected String termId;
    /**
     * Index of this term in the host activity's cache. It comes from the position argument,
     * default 0.
     */
    private int cardPosition;

    MyListView sameGameList;
    CircularProgressBar progressBar;
    TextView cardNameText;
    TextView cardTypeText;
    TextView leftPercentText;
    TextView deadLineText;
    TextView giftDescriptionText;
    TextView guideText;
    TextView needCodeText;
    TextView statusBtn;
    LinearLayout yaohaoLayout;
    protected LinearLayout moreLayout;
    RelativeLayout statusLayout;
    ScrollView scrollView;
    LoadingView loadingView;
    GridView dragGrid;
    TextView delayText;
    private TextView statusLqText;
    int statusTextColor;
    int defaultTextColor;
    /**
     * Kept in fields so that cancelTimers can stop them before a re-render or on destroy.
     */
    private CountDownTimer countdownTimer;
    private CountDownTimer refreshTimer;

    /**
     * Shows the remaining time as zero-padded hours, minutes and seconds in the three labels. When
     * it runs out, it reloads the detail so the next status is shown.
     */
    class CountdownTimer extends CountDownTimer {
        TextView hourText;
        TextView minuteText;
        TextView secondText;

        public CountdownTimer(long millisInFuture, long countDownInterval, TextView hourText, TextView minuteText, TextView secondText) {
            super(millisInFuture, countDownInterval);
            this.hourText = hourText;
            this.minuteText = minuteText;
            this.secondText = secondText;
        }

        @Override
        public void onFinish() {
            loadDetail();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Whole seconds left, with the ms remainder dropped. For 3,725,000 ms: 3725 s gives
            // hours 1, shown as "01"; minutes 3725 % 3600 / 60 = 2, shown as "02"; seconds 125 %
            // 60 = 5, shown as "05". Hours of 100 or more are printed in full, e.g. "120".
            long time = millisUntilFinished / 1000;
            int temp = (int) (time / 3600);
            if (temp == 0) {
                hourText.setText("00");
            } else if (temp < 10) {
                hourText.setText("0" + temp);
            } else {
                hourText.setText(String.valueOf(temp));
            }
            temp = (int) (time % 3600 / 60);
            if (temp == 0) {
                minuteText.setText("00");
            } else if (temp < 10) {
                minuteText.setText("0" + temp);
            } else {
                minuteText.setText(String.valueOf(temp));
            }
            temp = (int) (time % 3600 % 60);
            if (temp == 0) {
                secondText.setText("00");
            } else if (temp < 10) {
                secondText.setText("0" + temp);
            } else {
                secondText.setText(String.valueOf(temp));
            }
        }
    }

    /**
     * Fills the ring by 1 per tick. Because the interval is progressDuration / max(percent, 1),
     * the tick count lands near maxProgress, and onFinish snaps it to exactly maxProgress.
     */
    class ProgressTimer extends CountDownTimer {
        CircularProgressBar progressBar;
        private int tickCount = 0;
        private int maxProgress;

        public ProgressTimer(long millisInFuture, long countDownInterval, CircularProgressBar progressBar, int maxProgress) {
            super(millisInFuture, countDownInterval);
            this.progressBar = progressBar;
            this.maxProgress = maxProgress;
        }

        @Override
        public void onFinish() {
            progressBar.setProgress(maxProgress);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            tickCount++;
            progressBar.setProgress(tickCount);
        }
    }

    /**
     * Does nothing per tick. It exists only to call loadDetail once its time runs out.
     */
    class RefreshTimer extends CountDownTimer {
        public RefreshTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            loadDetail();
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }
    }

    /**
     * Clickable span that opens its URL through UrlRouter.openLegacyUrl with the context given
     * when it was built. showDetail uses it in place of each URLSpan in the description and the
     * guide.
     */
    public static class LinkSpan extends ClickableSpan {
        private Context context;
        private String url;

        public LinkSpan(Context context, String url) {
            this.url = url;
            this.context = context;
        }

        @Override
        public void onClick(View widget) {
            UrlRouter.openLegacyUrl(context, url);
        }

    }
}
