package com.netease.iplay.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.netease.iplay.LoginActivity_;
import com.netease.iplay.WebViewActivity;
import com.netease.iplay.base.BaseFragment;
import com.netease.iplay.common.AppSettings;
import com.netease.iplay.common.DeviceInfo;
import com.netease.iplay.login.TicketExchangeTask;
import com.netease.iplay.util.NetworkUtils;
import com.netease.iplay.util.UrlRouter;

public class WebViewFragment
    extends BaseFragment
{

    protected WebView webView = null;
    protected View progressView = null;
    protected View errorView = null;

    /**
     * Reports the share outcome to the page by calling __newsapp_share_done with the string 'true'
     * or 'false'.
     */
    private void shareDone(boolean success) {
        String js;
        if (success) {
            js = "javascript:__newsapp_share_done('true')";
        } else {
            js = "javascript:__newsapp_share_done('false')";
        }
        if (!TextUtils.isEmpty(js))
            loadUrlOnUiThread(js);
    }

    /**
     * The first URL passed to loadUrl. It is not changed afterwards, and its host is the reference
     * for the login and same-host checks.
     */
    protected String url;

    /**
     * Requires webView and progressView to be assigned; WebViewFragment_.onViewChanged sets them
     * before calling this.
     */
    protected void initWebView() {
        WebSettings settings = webView.getSettings();
        settings.setBuiltInZoomControls(true);
        settings.setSupportZoom(true);
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        webView.setWebChromeClient(new MyWebChromeClient());
        // Appends " iplay-" and the app version name to the default user agent.
        webView.getSettings().setUserAgentString(
            webView.getSettings().getUserAgentString()
                + " iplay-" + DeviceInfo.getAppVersionName(getContext()));
        webView.getSettings().setDisplayZoomControls(false);
        // Exposes this fragment to page scripts under the name InnateWebView. setWebInfo is the
        // only method here marked @JavascriptInterface.
        webView.addJavascriptInterface(this, "InnateWebView");
        webView.getSettings().setSupportZoom(false);
        webView.setWebViewClient(new PageViewClient());
        // Downloads are handed to another app through an ACTION_VIEW intent for the URL.
        webView.setDownloadListener(new DownloadListener() {
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype, long contentLength) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
        // onPageUrl is called with the starting URL before it loads; its body here is empty.
        if (!TextUtils.isEmpty(url)) {
            onPageUrl(url);
            loadUrl(url);
        }
    }

    /**
     * Posts the load to the WebView's own queue, because page and task callbacks can arrive off
     * the UI thread and the WebView must be used on the UI thread.
     */
    protected void loadUrlOnUiThread(final String url) {
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(url);
            }
        });
    }

    /**
     * Called by page script on a JavaScript bridge thread. It stores the title, description,
     * thumbnail and URL on the activity, and casts it to WebViewActivity without checking.
     */
    @JavascriptInterface
    public void setWebInfo(String title, String desc, String thumb, String url) {
        ((WebViewActivity) getActivity()).setOverrideUrl(url);
        ((WebViewActivity) getActivity()).setDesc(desc);
        ((WebViewActivity) getActivity()).setImageUrl(thumb);
        ((WebViewActivity) getActivity()).setTitle(title);
    }

    public void reload() {
        webView.reload();
    }

    @Override
    public void onPause() {
        super.onPause();
        webView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
    }

    public void onPageUrl(String url) {
    }

    @Override
    public void onDestroy() {
        // Clears cookies, then destroys the view, then cancels any running ticket task.
        clearCookies();
        webView.destroy();
        if (loginTask != null) {
            loginTask.cancel(true);
            loginTask = null;
        }
        super.onDestroy();
    }

    /**
     * Goes back in WebView history when it can and returns true. Otherwise it finishes the
     * activity and returns false.
     */
    public boolean goBack() {
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        getActivity().finish();
        return false;
    }

    /**
     * CookieManager is process-wide, so this removes every WebView cookie in the app, then syncs
     * the change to storage.
     */
    private void clearCookies() {
        CookieManager cookieManager = CookieManager.getInstance();
        if (cookieManager != null && cookieManager.hasCookies()) {
            cookieManager.removeAllCookie();
            CookieSyncManager.getInstance().sync();
        }
    }

    private class MyWebChromeClient
        extends WebChromeClient
    {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Hides progressView at 100%; loadUrl with hasCookie true is the only place here that
            // shows it again.
            if (newProgress == 100) {
                progressView.setVisibility(View.GONE);
            }
            super.onProgressChanged(view, newProgress);
        }

        /**
         * These openFileChooser overloads are not overrides; older WebView versions find them by
         * signature. Each stores the callback and opens a chooser under ACTION_PHOTO_FILE_CHOOSER,
         * and handleActivityResult delivers the picked Uri.
         */
        public void openFileChooser(ValueCallback<Uri> uploadFile) {
            fileCallback = uploadFile;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
            getActivity().startActivityForResult(
                    Intent.createChooser(i, "File Chooser"), ACTION_PHOTO_FILE_CHOOSER);
        }

        /**
         * This overload requests any MIME type; the other two request images.
         */
        public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
            fileCallback = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("*/*");
            getActivity().startActivityForResult(
                    Intent.createChooser(i, "File Browser"), ACTION_PHOTO_FILE_CHOOSER);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            fileCallback = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
            getActivity().startActivityForResult(
                    Intent.createChooser(i, "File Chooser"), ACTION_PHOTO_FILE_CHOOSER);

        }

        //For Android 5.0+
        @Override
        public boolean onShowFileChooser(
                WebView webView, ValueCallback<Uri[]> filePathCallback,
                WebChromeClient.FileChooserParams fileChooserParams) {

            // Answers a pending earlier request with null before storing the new callback, so that
            // request gets a value.
            if (fileCallbackMulti != null) {
                fileCallbackMulti.onReceiveValue(null);
            }
            fileCallbackMulti = filePathCallback;
            Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
            contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
            contentSelectionIntent.setType("image/*");

            Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
            chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
            chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
            // An empty array adds no extra choices beyond the content intent.
            Intent[] intentArray = new Intent[0];
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);

            getActivity().startActivityForResult(chooserIntent, ACTION_PHOTO_FILE_CHOOSER_MULTI);
            // Returning true tells the WebView the result will come through the stored callback.
            return true;
        }
    }

    private class PageViewClient
        extends WebViewClient
    {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Clears the activity's page fields as a new page starts, so values from the previous
            // page are not kept.
            if (getActivity() instanceof WebViewActivity)
                ((WebViewActivity) getActivity()).clearFields();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl)
        {

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (getActivity() instanceof WebViewActivity) {
                ((WebViewActivity) getActivity()).setTitleText(view.getTitle());
                ((WebViewActivity) getActivity()).setDefaultTitle(view.getTitle());
                ((WebViewActivity) getActivity()).setOverrideUrl(view.getUrl());
            }
            lastUrl = url;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // handleSpecialUrl gets the first chance at each URL. Every branch below except the
            // last returns true, so the WebView does not load those URLs itself; UrlRouter's
            // return value decides for all other URLs.
            if (AppSettings.handleSpecialUrl(getActivity(), url)) {
                return true;
            }
            if (url.endsWith("back.html")) {
                getActivity().finish();
            } else if (url.endsWith("login.html")) {
                startActivity(new Intent(getActivity(), LoginActivity_.class));
            } else if (url.startsWith("ilogin://")) {
                // view.getUrl() is the page that made the request. A ticket is requested only if
                // its host matches the first URL's host.
                if (isSameHost(view.getUrl(), WebViewFragment.this.url))
                    requestLogin(false);
            } else if (url.startsWith("ilogindia://")) {
                if (isSameHost(view.getUrl(), WebViewFragment.this.url))
                    requestLogin(true);
            } else if (url.startsWith("ishare://")) {
                // The share dialog result comes back with code ACTION_SHARE_FOR_RESULT through
                // handleActivityResult to shareDone.
                if (!isActivityFinished() && getActivity() instanceof WebViewActivity) {
                    ((WebViewActivity) getActivity()).showShareDialog(ACTION_SHARE_FOR_RESULT);
                }
            } else {
                return UrlRouter.openUrlInFragment(getContext(), url, WebViewFragment.this);
            }
            return true;
        }

    }

    private String lastUrl;

    /**
     * Whether the current page is on the host of the first page the screen loaded: only such a
     * page gets the user's login ticket or account.
     */
    static boolean isSameHost(String current, String opened) {
        // If either side is null the result is false. Hosts are compared exactly, so a subdomain
        // does not match its parent domain.
        return current != null && opened != null
            && TextUtils.equals(Uri.parse(current).getHost(), Uri.parse(opened).getHost());
    }

    private ValueCallback<Uri> fileCallback;
    private ValueCallback<Uri[]> fileCallbackMulti;

    /**
     * The three request codes are distinct so handleActivityResult can route each result.
     */
    protected static final int ACTION_PHOTO_FILE_CHOOSER = 18;
    protected static final int ACTION_SHARE_FOR_RESULT = 17;
    protected static final int ACTION_PHOTO_FILE_CHOOSER_MULTI = 19;

    private TicketExchangeTask loginTask;

    /**
     * Records which login a request was for; loginListener reads it to choose the page function.
     */
    private boolean isIndia = false;

    /**
     * Sends the ticket into the page through __newsapp_logindia_done for that login type or
     * __newsapp_login_done otherwise. onFailure reuses onSuccess with an empty ticket, so a failed
     * exchange also gets an answer.
     */
    private TicketExchangeTask.TicketCallback loginListener = new TicketExchangeTask.TicketCallback() {
        @Override
        public void onSuccess(String ticket) {
            String js;
            if (isIndia) {
                js = "javascript:__newsapp_logindia_done('" + ticket + "')";
            } else {
                js = "javascript:__newsapp_login_done('" + ticket + "')";
            }
            if (!TextUtils.isEmpty(js))
                loadUrlOnUiThread(js);
        }

        @Override
        public void onFailure() {
            onSuccess("");
        }
    };

    public void requestLogin(boolean isIndia) {
        this.isIndia = isIndia;
        // needExchange is true only when the user is logged in for the requested type.
        boolean needExchange;
        if(isIndia) {
            needExchange = NetworkUtils.isIndiaLoggedIn(getContext());
        } else {
            needExchange = AppSettings.isLoggedIn();
        }
        if (needExchange) {
            // A new task starts only when none exists or the last one has finished; a request made
            // while a task runs starts no second task.
            if (loginTask == null || loginTask.getStatus() == AsyncTask.Status.FINISHED) {
                loginTask = new TicketExchangeTask(getContext());
                loginTask.setCallback(loginListener);
                loginTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        } else {
            //未登录,直接回调空票据
            if(!isIndia && loginListener!=null) {
                loginListener.onFailure();
            }
        }
    }

    public void loadUrl(String url) {
        loadUrl(url, false);
    }

    public void loadUrl(String url, boolean hasCookie) {
        // The first call fixes this.url. hasCookie true shows progressView until progress reaches
        // 100.
        if (TextUtils.isEmpty(this.url))
            this.url = url;
        if (hasCookie)
            progressView.setVisibility(View.VISIBLE);
        webView.loadUrl(url);
    }

    /**
     * The host activity must call this. A share returning RESULT_OK reports true, -2 reports
     * false, and any other code reports nothing.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == ACTION_SHARE_FOR_RESULT) {
            if (resultCode == Activity.RESULT_OK)
                shareDone(true);
            else if (resultCode == -2)
                shareDone(false);
            return;
        } else if (requestCode == ACTION_PHOTO_FILE_CHOOSER) {
            if (fileCallback != null) {
                // Null is delivered when the chooser was cancelled or returned no data. The
                // callback is cleared so a later result is not delivered twice.
                Uri result = data == null || resultCode != Activity.RESULT_OK ? null : data.getData();
                fileCallback.onReceiveValue(result);
                fileCallback = null;
            }
        } else if (requestCode == ACTION_PHOTO_FILE_CHOOSER_MULTI) {
            if (fileCallbackMulti != null) {
                Uri[] results = null;
                // Builds a one-element array from the returned data string, or delivers null if
                // there is none.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    String dataString = data.getDataString();
                    if (dataString != null) {
                        results = new Uri[]{Uri.parse(dataString)};
                    }
                }
                fileCallbackMulti.onReceiveValue(results);
                fileCallbackMulti = null;
            }
        }
    }
}
