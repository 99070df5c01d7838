/*
 * Drives a search screen that finds gift cards and games by keyword. A history tap, the editor
 * action or doSearch stores the query in the keyword field, and searchGameCard then fetches
 * results and routes them to showResult or showError. showResult feeds the inner
 * SearchResultAdapter, which always has two rows: row 0 holds the card list and row 1 the game
 * list, each under its own sticky header. onKeywordChanged switches back to the saved history
 * whenever the box becomes empty. dispatchTouchEvent and isTouchOutside hide the keyboard when a
 * press lands outside the focused EditText.
 */
package com.netease.iplay;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.iplay.adapter.CardAdapter;
import com.netease.iplay.adapter.GameAttentionAdapter2;
import com.netease.iplay.adapter.KeywordHistoryAdapter;
import com.netease.iplay.api.ApiResult;
import com.netease.iplay.base.BaseActivity;
import com.netease.iplay.cache2.AttentionCache;
import com.netease.iplay.cache2.SearchCache;
import com.netease.iplay.constants.Requests;
import com.netease.iplay.entity.AttentionEntity;
import com.netease.iplay.entity.CGEntity;
import com.netease.iplay.entity.CardEntity;
import com.netease.iplay.entity.SearchEntity;
import com.netease.iplay.leaf.lib.util.AdapterUtil;
import com.netease.iplay.leaf.lib.util.JsonUtil;
import com.netease.iplay.leaf.lib.widget.MyListView;
import com.netease.iplay.widget.loadingview.LoadingView;
import com.netease.iplay.widget.stickylistheaders.StickyListHeadersAdapter;
import com.netease.iplay.widget.stickylistheaders.StickyListHeadersListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Search screen for gift cards and games. While the box is empty it shows the saved keyword
 * history; after a search it shows a two-section sticky list of results. Views and
 * inputMethodManager must be assigned before afterViews runs.
 */
public class SearchGiftPacActivity extends BaseActivity implements TextView.OnEditorActionListener {

    protected StickyListHeadersListView stickyListView ;
    LoadingView loadingView;
    TextView cancelView;
    protected EditText searchEditText;
    protected RelativeLayout deleteLayout;
    protected LinearLayout searchResultLayout;
    protected ListView historyListView;

    protected InputMethodManager inputMethodManager;
    /**
     * Backs historyListView; the item click handler indexes into this list, so it must hold the
     * same entries the history adapter shows.
     */
    List<SearchEntity> searchHistory;
    KeywordHistoryAdapter historyAdapter;
    private SearchResultAdapter resultAdapter;
    private CardAdapter gameCardAdapter;
    private GameAttentionAdapter2 gameListAdapter;
    /**
     * Replaced by showResult with the games of each successful response.
     */
    List<AttentionEntity> games = new ArrayList<>();
    /**
     * Query read by searchGameCard; every path sets it before calling, and a retry reuses the last
     * value.
     */
    private CharSequence keyword;

    protected void afterViews(){
        loadingView.showContent();
        // Message shown by showNoContent when a search finds nothing or fails with an unlisted
        // code.
        loadingView.setNoContentTxt("\u6ca1\u6709\u627e\u5230\u4f60\u8981\u7684\u793c\u5305\u3001\u6fc0\u6d3b\u7801");
        searchEditText.requestFocus();
        inputMethodManager.showSoftInput(searchEditText, InputMethodManager.SHOW_FORCED);

        // The history layout is only made visible here when at least one type "0" entry exists.
        searchHistory = SearchCache.findRecent("0");
        if (searchHistory.size()>0){
            searchResultLayout.setVisibility(View.VISIBLE);
            historyAdapter = new KeywordHistoryAdapter(this, searchHistory);
            historyListView.setAdapter(historyAdapter);
        }

        historyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // setText below fires the text watcher, so onKeywordChanged runs its non-empty
                // branch before the search starts.
                loadingView.showLoading();
                searchEditText.setText(searchHistory.get(position).getKeywords());
                // Puts the caret after the filled-in keyword.
                searchEditText.setSelection(searchHistory.get(position).getKeywords().length());
                stickyListView.setVisibility(View.GONE);
                // Must be set before searchGameCard, which reads the field rather than taking an
                // argument.
                keyword = searchHistory.get(position).getKeywords();
                searchResultLayout.setVisibility(View.GONE);
                deleteLayout.setVisibility(View.VISIBLE);
                searchGameCard();
            }
        });
        loadingView.setOnRetryListener(new LoadingView.RetryListener() {
            @Override
            public void onRetry() {
                // Reruns the search with the stored keyword after the error view's retry.
                searchGameCard();
            }
        });
        searchEditText.setOnEditorActionListener(this);
    }

    /**
     * Sends a GET with the keyword parameter; code 0 parses info into a CGEntity for showResult,
     * and any other code goes to showError.
     */
    protected void searchGameCard() {
        ApiResult result = Requests.search_card_game.executeGet(
                "keyword", keyword);
        switch (result.code) {
            case 0:
                // The cast assumes a successful response always carries a JSON object in info.
                showResult(JsonUtil.toBean((JSONObject) result.info, CGEntity.class));
                break;
            default:
                showError(result);
                break;
        }
    }

    /**
     * Shows the list only when at least one section has items. Example: 3 cards and 0 games builds
     * the adapter, with headers of 3 and 0; a null entity, or 0 and 0, shows the no-content view.
     */
    protected void showResult(CGEntity entity){
        loadingView.showContent();
        if (null != entity) {
            List<CardEntity> terms = entity.getTerms();
            games = entity.getGames();
            // Both lists are dereferenced, so a non-null entity must carry non-null terms and
            // games.
            if (terms.size() == 0 && games.size() == 0) {
                loadingView.showNoContent();
            } else {
                // The adapter is built once and bound to the list; later searches swap its lists
                // through updateData.
                if (resultAdapter == null){
                    resultAdapter = new SearchResultAdapter(this,games,terms);
                    stickyListView.setAdapter(resultAdapter);
                }else {
                    resultAdapter.updateData(games,terms);
                }
                stickyListView.setVisibility(View.VISIBLE);
            }
        }else {
            loadingView.showNoContent();
        }
    }

    /**
     * Codes 1001 and 1002 show the error view, whose retry listener reruns the search; every other
     * code shows no content and alerts the server message.
     */
    protected void showError(ApiResult result){
        switch (result.code) {
            case 1001:
            case 1002:
                loadingView.showError();
                break;
            default:
                loadingView.showNoContent();
                alert(result.getMsg());
                break;
        }
    }

    /**
     * Deletes every type "0" entry and hides the history; historyAdapter keeps its old list until
     * onKeywordChanged reloads it.
     */
    protected void clearHistory(){
        SearchCache.deleteByType("0");
        searchResultLayout.setVisibility(View.GONE);
    }

    protected void closePage(){
        finish();
    }

    /**
     * Runs the same steps as onEditorAction except hiding the keyboard; blank or whitespace-only
     * input does nothing.
     */
    protected void doSearch(){
        keyword = searchEditText.getText().toString().trim();
        if (!TextUtils.isEmpty(keyword)){
            loadingView.showLoading();
            // The exists check keeps a repeated keyword from being stored twice.
            if (!SearchCache.exists(keyword.toString(), "0")) {
                SearchEntity entity = new SearchEntity();
                entity.setKeywords(keyword.toString());
                entity.setType("0");
                SearchCache.saveSearch(entity);
            }
            deleteLayout.setVisibility(View.VISIBLE);
            // Hides the history and the old results so only the loading view shows while the query
            // runs.
            searchResultLayout.setVisibility(View.GONE);
            stickyListView.setVisibility(View.GONE);
            searchGameCard();
        }
    }

    /**
     * Only text is read. An empty box restores the history view, and non-empty text shows the
     * clear button.
     */
    void onKeywordChanged(CharSequence text, TextView hello, int before,
                          int start, int count) {
        if (TextUtils.isEmpty(text)){
            cancelView.setTextColor(Color.parseColor("#919191"));
            loadingView.showContent();
            stickyListView.setVisibility(View.GONE);
            deleteLayout.setVisibility(View.GONE);
            // Reloads the history so keywords saved by earlier searches appear.
            searchHistory = SearchCache.findRecent("0");
            if (searchHistory.size() == 0){
                searchResultLayout.setVisibility(View.GONE);
            }else {
                searchResultLayout.setVisibility(View.VISIBLE);
                // The adapter is created on first use and refreshed afterwards, as in showResult.
                if (historyAdapter == null){
                    historyAdapter = new KeywordHistoryAdapter(this, searchHistory);
                    historyListView.setAdapter(historyAdapter);
                }else {
                    historyAdapter.updateData(searchHistory);
                }
            }
        }else {
            deleteLayout.setVisibility(View.VISIBLE);
            // Switches cancelView from the grey used for an empty box to the accent color.
            cancelView.setTextColor(Color.parseColor("#ee4b62"));
        }
    }

    protected void clearInput(){
        // The empty text fires onKeywordChanged, which brings back the history view.
        searchEditText.setText("");
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Handles the Send IME action or any Enter key event; the null check matters because
        // soft-keyboard actions can arrive without an event.
        if (actionId == EditorInfo.IME_ACTION_SEND || event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            inputMethodManager.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
            keyword = searchEditText.getText().toString().trim();
            if (!TextUtils.isEmpty(keyword)){
                loadingView.showLoading();
                if (!SearchCache.exists(keyword.toString(), "0")) {
                    SearchEntity entity = new SearchEntity();
                    entity.setKeywords(keyword.toString());
                    entity.setType("0");
                    SearchCache.saveSearch(entity);
                }
                deleteLayout.setVisibility(View.VISIBLE);
                searchResultLayout.setVisibility(View.GONE);
                stickyListView.setVisibility(View.GONE);
                searchGameCard();
            }
            // Consumes Send and Enter even when the keyword is blank, so the editor takes no
            // default action.
            return true;
        }
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On a press, the keyboard is hidden if the touch lands outside the focused EditText;
        // other actions run the window dispatch and then onTouchEvent, as
        // Activity.dispatchTouchEvent does.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // Hide the keyboard when touching outside the focused input field
            View v = getCurrentFocus();
            // isTouchOutside returns false for a null or non-EditText view, so v is non-null when
            // getWindowToken is reached.
            if (isTouchOutside(v, ev) && inputMethodManager != null) {
                inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
            return super.dispatchTouchEvent(ev);
        }
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    /**
     * Compares the event's x and y with the view's bounds in window coordinates, using strict
     * inequalities so edge pixels count as outside. Example: an EditText at (20,100), sized
     * 300x50: a touch at (150,120) returns false, and one at (150,200) returns true.
     */
    public boolean isTouchOutside(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = { 0, 0 };
            v.getLocationInWindow(leftTop);
            int left = leftTop[0], top = leftTop[1], bottom = top
                    + v.getHeight(), right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Two fixed rows with header ids equal to their positions, so each row gets its own sticky
     * header; it keeps references to the lists it is given.
     */
    class SearchResultAdapter extends BaseAdapter implements StickyListHeadersAdapter {
        private final Context context;
        private LayoutInflater inflater;
        private List<CardEntity> cards;
        private List<AttentionEntity> games;

        public SearchResultAdapter(Context context,List<AttentionEntity> games, List<CardEntity> cards) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
            this.games = games;
            this.cards = cards;
        }

        /**
         * Swaps the list references and notifies, so both getView and getHeaderView rerun with the
         * new counts.
         */
        public void updateData(List<AttentionEntity> games, List<CardEntity> cards){
            this.games = games;
            this.cards = cards;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Always two sections, even when one is empty; empty sections are handled in getView
            // and getHeaderView.
            return 2;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the holder stored in the tag so recycled rows skip inflation and lookups.
            GameCardHolder holder;
            if (convertView == null) {
                holder = new GameCardHolder();
                convertView = inflater.inflate(R.layout.search_gift_lv_item,
                        parent, false);
                holder.cardList = (MyListView)convertView
                        .findViewById(R.id.myLv);
                holder.noCardView = (LinearLayout) convertView.findViewById(R.id.noCard);
                convertView.setTag(holder);
            } else {
                holder = (GameCardHolder) convertView.getTag();
            }
            if (position == 0) {
                // An empty card list shows noCardView instead of the nested list.
                if (cards.size() == 0) {
                    holder.cardList.setVisibility(View.GONE);
                    holder.noCardView.setVisibility(View.VISIBLE);
                }else {
                    holder.cardList.setVisibility(View.VISIBLE);
                    holder.noCardView.setVisibility(View.GONE);
                    // gameCardAdapter is an activity field, so it is created and attached once,
                    // then cleared and refilled on later calls.
                    if (gameCardAdapter == null) {
                        gameCardAdapter = new CardAdapter(context, 1,false);
                        holder.cardList.setAdapter(gameCardAdapter);
                        AdapterUtil.addItems(gameCardAdapter, cards);
                        gameCardAdapter.notifyDataSetChanged();
                    } else {
                        gameCardAdapter.clear();
                        AdapterUtil.addItems(gameCardAdapter, cards);
                        gameCardAdapter.notifyDataSetChanged();
                    }
                    // cards is read when the item is clicked, so after updateData the click uses
                    // the current list; the id is sent as a string extra.
                    holder.cardList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            Intent intent = new Intent(context, CardDetailActivity2_.class);
                            intent.putExtra("TERM_ID", cards.get(position).getId() + "");
                            startActivity(intent);
                        }
                    });
                }
            } else {
                // Row 1 is the game list; the attention list from AttentionCache is loaded only
                // when gameListAdapter is first created.
                if (gameListAdapter == null) {
                    gameListAdapter = new GameAttentionAdapter2(context);
                    holder.cardList.setAdapter(gameCardAdapter);
                    // The Boolean cast selects that overload for a null argument.
                    List<AttentionEntity> list = AttentionCache.findByMobileGame((Boolean) null);
                    gameListAdapter.setAttentionList(list);
                    holder.cardList.setAdapter(gameListAdapter);
                    // Clears before adding so the game adapter ends up holding exactly the
                    // response's games.
                    gameListAdapter.clear();
                    AdapterUtil.addItems(gameListAdapter, games);
                    gameListAdapter.notifyDataSetChanged();
                } else {
                    gameListAdapter.clear();
                    AdapterUtil.addItems(gameListAdapter, games);
                    gameListAdapter.notifyDataSetChanged();
                }
            }
            return convertView;
        }

        class GameCardHolder {
            MyListView cardList;
            LinearLayout noCardView;
        }

        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent) {
            HeaderHolder holder;
            if (convertView == null) {
                holder = new HeaderHolder();
                convertView = inflater.inflate(R.layout.search_gift_head,parent, false);
                holder.numView = (TextView)convertView.findViewById(R.id.tvNum);
                holder.typeView = (TextView)convertView.findViewById(R.id.tvType);
                holder.gameView = (TextView)convertView.findViewById(R.id.tvGame);
                holder.gameLayout = (LinearLayout)convertView.findViewById(R.id.llGame);
                convertView.setTag(holder);
            } else {
                holder = (HeaderHolder) convertView.getTag();
            }
            if (position == 0) {
                holder.numView.setText(""+cards.size());
                holder.typeView.setText("\u4e2a\u76f8\u5173\u793c\u5305");
                holder.gameView.setVisibility(View.GONE);
                if (cards.size()==0){
                    holder.gameLayout.setVisibility(View.GONE);
                }else {
                    holder.gameLayout.setVisibility(View.VISIBLE);
                }
            }else {
                holder.numView.setText(""+games.size());
                holder.typeView.setText("\u4e2a\u76f8\u5173\u6e38\u620f");
                holder.gameView.setVisibility(View.VISIBLE);
                if (games.size()==0){
                    holder.gameLayout.setVisibility(View.GONE);
                }else {
                    holder.gameLayout.setVisibility(View.VISIBLE);
                }
            }
            return convertView;
        }

        class HeaderHolder {
            TextView numView;
            TextView typeView;
            TextView gameView;
            LinearLayout gameLayout;
        }

        @Override
        public long getHeaderId(int position) {
            return position;
        }
    }
}
