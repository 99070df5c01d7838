/*
 * Lists the user's welfare cards page by page and opens the matching detail page on tap. loadCards
 * fetches a page, then processCards collects the key numbers of cards whose type contains the
 * substantialBoon string and batch-queries their exchange records, copying status and end time
 * onto the cards before showCards adds them. Pages without such cards skip the second request.
 * pageNum is shared by the refresh gestures, the failure rollback and showCards, and onItemClick
 * uses the copied status to choose between GiftStateActivity_ and CardDetailActivity2_.
 */
package com.netease.iplay.boon;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.iplay.CardDetailActivity2_;
import com.netease.iplay.R;
import com.netease.iplay.api.ApiClient;
import com.netease.iplay.api.JsonResponseCallback;
import com.netease.iplay.base.BaseRetainFragment;
import com.netease.iplay.boon.adapter.GiftCardAdapter;
import com.netease.iplay.boon.entity.CodeEntity;
import com.netease.iplay.boon.entity.ExchangeInfo;
import com.netease.iplay.boon.entity.MyCardEntity;
import com.netease.iplay.leaf.lib.util.AdapterUtil;
import com.netease.iplay.leaf.lib.widget.pullrefresh.PullToRefreshBase;
import com.netease.iplay.widget.loadingview.LoadingView;
import com.netease.iplay.widget.pull_to_refresh.CardPullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class MyBoonFragment extends BaseRetainFragment implements
        AdapterView.OnItemClickListener {
    protected CardPullToRefreshListView listView;
    protected LoadingView loadingView;
    private TextView exchangeBoon;
    private GiftCardAdapter adapter;
    /**
     * One-based page; raised before a pull-up request and lowered again when the list request for
     * a later page fails.
     */
    private int pageNum = 1;

    @Override
    public View onInitView(LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {
        // Inflated without a parent; the fragment returns it from onInitView.
        View view = inflater.inflate(R.layout.fragment_boon, null);
        listView = (CardPullToRefreshListView) view.findViewById(R.id.myPullToRefreshListView);
        loadingView = (LoadingView) view.findViewById(R.id.loadingview);
        exchangeBoon = (TextView) view.findViewById(R.id.ExchangeBoon);
        exchangeBoon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ExchangeActivity.class);
                startActivity(intent);
            }
        });
        loadingView.setNoContentTxt(getResources().getString(R.string.noBoon));
        listView.setPullRefreshEnabled(true);
        listView.setScrollLoadEnabled(true);
        ListView ls = listView.getRefreshableView();
        ls.setScrollBarStyle(ListView.SCROLLBARS_OUTSIDE_OVERLAY);
        // Row taps go to onItemClick.
        ls.setOnItemClickListener(this);
        adapter = new GiftCardAdapter(getActivity());
        listView.getRefreshableView().setAdapter(adapter);
        loadingView.setOnRetryListener(new LoadingView.RetryListener() {
            @Override
            public void onRetry() {
                // Retry restarts from page 1.
                pageNum = 1;
                loadCards();
            }
        });

        listView.setOnRefreshListener(new PullToRefreshBase.RefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageNum = 1;
                loadCards();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageNum++;
                loadCards();
            }
        });
        // The first page is requested as soon as the view is built.
        loadCards();
        return view;
    }

    protected void loadCards() {
        ApiClient.getInstance().getWelfareCardList("" + pageNum,
                new JsonResponseCallback<List<MyCardEntity>>() {
                    @Override
                    public void onSuccess(List<MyCardEntity> response) {
                        // The refresh indicators are closed inside processCards on each of its
                        // paths, not here.
                        processCards(response);
                    }

                    @Override
                    public void onFailure(Exception exception,
                                          String errorMessage) {
                        listView.onPullDownRefreshComplete();
                        listView.onPullUpRefreshComplete();
                        // Only a failed first page shows the error view; a later page steps
                        // pageNum back so the next pull-up asks for it again.
                        if (pageNum == 1) {
                            loadingView.showError();
                        } else {
                            pageNum--;
                        }
                    }
                });
    }

    protected void processCards(final List<MyCardEntity> cards) {
        final ArrayList<String> ids = new ArrayList<String>();
        final int count;
        count = cards.size();
        // An empty page skips the code query; showCards then shows the no-content text on page 1
        // or stops further loading on later pages.
        if (count == 0) {
            listView.onPullDownRefreshComplete();
            listView.onPullUpRefreshComplete();
            showCards(cards);
            return;
        } else {
            for (int i = 0; i < count; i++) {
                // Matching uses contains on the localized string, so any type that includes it
                // counts.
                if (cards.get(i).getType().contains(getResources().getString(R.string.substantialBoon))) {
                    ids.add(cards.get(i).getKey_no() + "");
                }
            }
        }
        // ids is never null here; when no card on the page matched, the cards are shown as
        // returned.
        if (ids == null || ids.size() == 0) {
            listView.onPullDownRefreshComplete();
            listView.onPullUpRefreshComplete();
            showCards(cards);
            return;
        }
        // Only the collected key numbers are queried, but results are applied to any card on the
        // page whose key matches.
        ApiClient.getInstance().batchQueryCodes(ids, new JsonResponseCallback<CodeEntity>() {
            @Override
            public void onSuccess(CodeEntity response) {
                listView.onPullDownRefreshComplete();
                listView.onPullUpRefreshComplete();
                List<ExchangeInfo> codeRecords = response.getResults();
                // Each card is compared with each result, so 20 cards and 5 results take 100
                // comparisons; when several results share a code, the last one's values stay.
                for (int i = 0; i < count; i++) {
                    for (int j = 0; j < codeRecords.size(); j++) {
                        // TextUtils.equals compares the card's key with the record's exchange code
                        // without failing on null.
                        if (TextUtils.equals(cards.get(i).getKey_no(), codeRecords.get(j).getExchange_code())) {
                            cards.get(i).setStatus(codeRecords.get(j).getStatus());
                            cards.get(i).setEnd_time(codeRecords.get(j).getLast_exchange_time());
                        }
                    }
                }
                showCards(cards);
            }

            @Override
            public void onFailure(Exception exception,
                                  String errorMessage) {
                listView.onPullDownRefreshComplete();
                listView.onPullUpRefreshComplete();
                // On this failure the fetched cards are not added to the list.
                loadingView.showError();
            }
        });
    }

    protected void showCards(List<MyCardEntity> cards) {
        // Page 1 clears the adapter so a refresh replaces the rows.
        if (pageNum == 1) {
            adapter.clear();
        }

        if (pageNum == 1 && (cards == null || cards.size() == 0)) {
            loadingView.showNoContent();
        } else {
            // Fewer than 20 cards marks the last page; 12 cards, for example, stop pull-up
            // loading.
            if (cards == null || cards.size() < 20) {
                listView.setHasMoreData(false);
            }
            loadingView.showContent();
            AdapterUtil.addItems(adapter, cards);
            adapter.notifyDataSetChanged();
            listView.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MyCardEntity card = (MyCardEntity) parent.getItemAtPosition(position);
        // Statuses 2, 3 and 4 open the gift state page for the card's key with the close-button
        // flag set; any other status opens the card detail page with the card id as a string.
        if (card.getStatus() == 2 || card.getStatus() == 3 || card.getStatus() == 4) {
            Intent intent = new Intent(getContext(), GiftStateActivity_.class);
            intent.putExtra("exchange_code", card.getKey_no());
            intent.putExtra("is_not_show_iknow", true);
            getContext().startActivity(intent);
        } else {
            Intent intent = new Intent(getContext(), CardDetailActivity2_.class);
            intent.putExtra("TERM_ID", card.getId() + "");
            startActivity(intent);
        }
    }
}
