/*
 * Drives a game search screen made of a text box, a list of recent keywords and a result list
 * backed by an attention adapter. afterViews fills the adapter from AttentionCache, loads the
 * stored keywords and wires history taps, retry and the editor action; it needs the view fields
 * and inputMethodManager set first. A search starts from submitSearch or onEditorAction, which
 * skip empty text, or from a history tap; each sets keyword and then calls loadSearchResults,
 * which queries the server and hands the answer to showResults or showError. onInputChanged
 * switches back to the history view when the box is emptied, and refreshFromEvent reloads the
 * adapter's attention list.
 */
package com.netease.iplay;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.analytics.Analytics;
import com.netease.iplay.adapter.GameAttentionAdapter2;
import com.netease.iplay.adapter.KeywordHistoryAdapter;
import com.netease.iplay.api.ApiResult;
import com.netease.iplay.base.BaseActivity;
import com.netease.iplay.cache2.AttentionCache;
import com.netease.iplay.cache2.SearchCache;
import com.netease.iplay.constants.Requests;
import com.netease.iplay.entity.AttentionEntity;
import com.netease.iplay.entity.SearchEntity;
import com.netease.iplay.leaf.lib.util.JsonUtil;
import com.netease.iplay.widget.loadingview.LoadingView;

import java.util.List;

import org.json.JSONArray;

public class SearchGameActivity extends BaseActivity implements TextView.OnEditorActionListener {

    /**
     * These protected fields are never assigned in this class; a subclass must fill them before
     * afterViews runs.
     */
    protected InputMethodManager inputMethodManager;
    protected ListView historyList;
    protected ListView resultList;

    protected RelativeLayout clearButton;
    protected EditText keywordInput;
    protected LoadingView loadingView;
    protected TextView cancelButton;

    /**
     * Created in afterViews; showResults, showError, onInputChanged and refreshFromEvent all
     * dereference it, so none of them may run before afterViews.
     */
    private GameAttentionAdapter2 attentionAdapter;

    protected LinearLayout historyLayout;

    protected void afterViews() {
        loadingView.hide();
        loadingView.setNoContentTxt("没有找到你要的游戏");
        keywordInput.requestFocus();
        inputMethodManager.showSoftInput(keywordInput, InputMethodManager.SHOW_FORCED);
        attentionAdapter = new GameAttentionAdapter2(this);
        //绑定Adapter
        List<AttentionEntity> list = AttentionCache.findByMobileGame(null);
        attentionAdapter.setAttentionList(list);
        resultList.setAdapter(attentionAdapter);

        keywordInput.setOnEditorActionListener(this);

        // The type tag "1" is the same one passed by submitSearch, onEditorAction, onInputChanged
        // and clearHistory, so saved, listed and deleted keywords stay in one group.
        searchHistory = SearchCache.findRecent("1");
        // With no stored history, historyAdapter stays null here and onInputChanged creates it
        // later when history first appears.
        if (searchHistory.size() > 0) {
            historyLayout.setVisibility(View.VISIBLE);
            historyAdapter = new KeywordHistoryAdapter(this, searchHistory);
            historyList.setAdapter(historyAdapter);
        }
        historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                loadingView.showLoading();
                // Setting the text fires the text watcher with non-empty text, so onInputChanged
                // also shows the clear button and recolours the cancel text; the cursor is then
                // moved to the end of the keyword.
                keywordInput.setText(searchHistory.get(position).getKeywords());
                keywordInput.setSelection(searchHistory.get(position).getKeywords().length());
                keyword = searchHistory.get(position).getKeywords();
                historyLayout.setVisibility(View.GONE);
                clearButton.setVisibility(View.VISIBLE);

                // The keyword came from stored history, so this path loads results without saving
                // it again.
                loadSearchResults();
            }
        });

        loadingView.setOnRetryListener(new LoadingView.RetryListener() {
            @Override
            public void onRetry() {
                // Retries with whatever keyword was last set, not the current text of the box.
                loadSearchResults();
            }
        });
        keywordInput
                .setOnEditorActionListener((TextView.OnEditorActionListener) this);
    }

    List<SearchEntity> searchHistory;
    KeywordHistoryAdapter historyAdapter;

    /**
     * Broadcasts whose EVENT_FROM extra equals this object's runtime simple class name are
     * skipped; for a SearchGameActivity_ instance that name is SearchGameActivity_. A missing
     * extra gives null, which never equals the name, so the list is reloaded.
     */
    protected void refreshFromEvent(Intent intent) {
        if (!this.getClass().getSimpleName().equals(intent.getStringExtra("EVENT_FROM"))) {
            List<AttentionEntity> list = AttentionCache.findByMobileGame(null);
            attentionAdapter.setAttentionList(list);
            attentionAdapter.notifyDataSetChanged();
        }
    }

    protected void submitSearch() {
        // Trimmed first, so text of only spaces counts as empty and starts nothing.
        keyword = keywordInput.getText().toString().trim();
        if (!TextUtils.isEmpty(keyword)) {
            Analytics.getInstance().onEvent("SearchGameAndCard");
            loadingView.showLoading();
            resultList.setVisibility(View.GONE);
            historyLayout.setVisibility(View.GONE);

            //保存到本地
            if (!SearchCache.exists(keyword.toString(), "1")) {
                // saveSearch is reached only when exists finds no entry for this keyword and type,
                // so a repeated search adds no second entry.
                SearchEntity search = new SearchEntity();
                search.setKeywords(keyword.toString());
                search.setType("1");

                SearchCache.saveSearch(search);
            }

            loadSearchResults();
        }
    }

    protected void clearInput() {
        keywordInput.setText("");
    }

    protected void retrySearch() {
        loadSearchResults();
    }

    /**
     * Waits for executeGet's result with keyword as the query parameter, which is why the subclass
     * runs it on a background executor. Code 0 means success and r.info is read as a JSONArray of
     * attention entities; every other code goes to showError.
     */
    protected void loadSearchResults() {

        ApiResult r = Requests.search_game
                .executeGet("keyword", keyword);
        switch (r.code) {
            case 0:
                showResults(JsonUtil.toList((JSONArray) r.info, AttentionEntity.class));
                break;
            default:
                showError(r);
        }
    }

    /**
     * An empty or null list shows the no-content view and clears the adapter while leaving the
     * keyboard open; a non-empty one hides the keyboard and loading view and replaces the
     * adapter's items. The adapter is notified in both cases.
     */
    protected void showResults(List<AttentionEntity> list) {
        resultList.setVisibility(View.VISIBLE);
        historyLayout.setVisibility(View.GONE);

        if (list == null || list.size() == 0) {
            loadingView.showNoContent();
            attentionAdapter.clear();
        } else {
            inputMethodManager.hideSoftInputFromWindow(keywordInput.getWindowToken(), 0);
            loadingView.hide();
            attentionAdapter.replaceEntities(list);

        }
        attentionAdapter.notifyDataSetChanged();
    }

    protected void showError(ApiResult r) {
        // Codes 1001 and 1002 show the error view, whose retry listener calls loadSearchResults
        // again; any other code clears the results, shows no content and pops up the server's
        // message.
        switch (r.code) {
            case 1001:
                loadingView.showError();
                break;
            case 1002:
                loadingView.showError();
                break;
            default:
                loadingView.showNoContent();
                attentionAdapter.clear();
                attentionAdapter.notifyDataSetChanged();
                alert(r.getMsg());
                break;
        }
    }

    /**
     * Deletes stored keywords under the same type tag used when saving, so the history list stays
     * hidden until a new search is saved.
     */
    protected void clearHistory() {
        SearchCache.deleteByType("1");
        historyLayout.setVisibility(View.GONE);
    }

    protected void finishActivity() {
        finish();
    }

    /**
     * Last keyword searched or picked; loadSearchResults and the retry paths read it, so a retry
     * repeats that search even after the box is edited.
     */
    private CharSequence keyword;

    /**
     * Called from the text watcher with the new text. Empty text resets the screen: results are
     * hidden and cleared, and stored history is read again so keywords saved since the last read
     * appear. Any other text only shows the clear button and changes the cancel colour.
     */
    void onInputChanged(CharSequence s, TextView theTextResult,
                        int before, int start, int count) {
        if (TextUtils.isEmpty(s)) {
            cancelButton.setTextColor(Color.parseColor("#919191"));
            resultList.setVisibility(View.GONE);
            loadingView.hide();
            attentionAdapter.clear();
            attentionAdapter.notifyDataSetChanged();
            clearButton.setVisibility(View.GONE);
            searchHistory = SearchCache.findRecent("1");
            if (searchHistory.size() == 0) {
                historyLayout.setVisibility(View.GONE);
            } else {
                historyLayout.setVisibility(View.VISIBLE);
                // historyAdapter is still null when there was no history at afterViews time, so it
                // is created and attached here the first time history appears.
                if (historyAdapter == null) {
                    historyAdapter = new KeywordHistoryAdapter(this, searchHistory);
                    historyList.setAdapter(historyAdapter);
                } else {
                    historyAdapter.setSearchList(searchHistory);
                }
            }
        } else {
            // EditText框的内容
            cancelButton.setTextColor(Color.parseColor("#ee4b62"));
            clearButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Handles the keyboard's send action and a hardware Enter key; event may be null when only
        // an action id is sent, hence the null check.
        if ((actionId == EditorInfo.IME_ACTION_SEND)
                || ((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
            inputMethodManager.showSoftInput(keywordInput, InputMethodManager.SHOW_FORCED);
            keyword = keywordInput.getText().toString().trim();
            if (TextUtils.isEmpty(keyword)) {
                // Returning true even for empty text consumes the action, so nothing else reacts
                // to it.
                return true;
            }
            loadingView.showLoading();
            resultList.setVisibility(View.GONE);
            historyLayout.setVisibility(View.GONE);

            //保存到本地
            if (!SearchCache.exists(keyword.toString(), "1")) {
                SearchEntity search = new SearchEntity();
                search.setKeywords(keyword.toString());
                search.setType("1");

                SearchCache.saveSearch(search);
            }

            loadSearchResults();
            // true marks the action as handled; any other action returns false and gets default
            // handling.
            return true;
        }
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(
            MotionEvent ev) {
        // Only a press can hide the keyboard; the touch is still dispatched normally afterwards.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            // isTouchOutside is true only for a non-null focused EditText, so v is never null when
            // its window token is read.
            if ((isTouchOutside(v, ev)) && (this.inputMethodManager != null))
                this.inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
            return super.dispatchTouchEvent(ev);
        }

        // Other actions go to the window first and fall back to onTouchEvent, the same order
        // Activity itself uses.
        return getWindow().superDispatchTouchEvent(ev) ? true : onTouchEvent(ev);
    }

    /**
     * Returns true only when v is an EditText and the touch lies outside its window rectangle;
     * bounds are strict, so a touch exactly on an edge counts as outside. Example: an EditText at
     * (100, 200) that is 300 wide and 80 high covers x 100 to 400 and y 200 to 280; a touch at
     * (150, 300) lies below 280, so the result is true.
     */
    public boolean isTouchOutside(View v,
                                  MotionEvent event) {
        boolean ret = false;
        if (v != null) {
            if (v instanceof EditText) {
                int[] leftTop = {0, 0};
                v.getLocationInWindow(leftTop);
                int left = leftTop[0];
                int top = leftTop[1];
                int bottom = top + v.getHeight();
                int right = left + v.getWidth();
                if ((event.getX() > left)
                        && (event.getX() < right)
                        && (event.getY() > top)
                        && (event.getY() < bottom))
                ;
                else {
                    ret = true;
                }
            }
        }
        return ret;
    }
}
