/*
 * Lets a user sign in with an account that AccountManager reports as already logged in. afterViews
 * reads those accounts, registers a handler with LoginManager and lays out either a single-account
 * quick-login view or a selectable list. quickLogin and selectAccount ask LoginManager for a token
 * exchange and keep the returned request id in pendingRequest. The handler then either starts a
 * LoginTask through doLogin or restores the buttons. loginCallback and onActivityResult end the
 * activity with RESULT_OK on success, and onDestroy unregisters the handler and cancels the task.
 */
package com.netease.iplay;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.iplay.adapter.AccountAdapter;
import com.netease.iplay.base.BaseActivity;
import com.netease.iplay.common.AppSettings;
import com.netease.iplay.common.Toaster;
import com.netease.iplay.util.AccountManager;
import com.netease.iplay.util.image.ImageLoader;
import com.netease.iplay.login.LoginTask;
import com.netease.iplay.widget.AutoAnimImageView;
import com.netease.loginapi.LoginAccount;
import com.netease.loginapi.LoginManager;

import java.util.List;

/**
 * Offers login with an account already signed in elsewhere. A subclass binds the views and then
 * calls afterViews, which needs them bound.
 */
public class ShareLoginActivity extends BaseActivity {

    protected LinearLayout registerButton;
    protected  TextView promptTextView;
    protected LinearLayout quickLoginBtn;
    protected TextView accountName;
    protected TextView shareLoginPrompt;
    protected ImageView otherAppImage;
    protected ImageView ownAppImage;
    protected LinearLayout arrowLayout;
    protected ImageView accountHeaderImage;
    protected LinearLayout shareLoginTopView;
    protected  LinearLayout otherAccountLogin;
    protected TextView quickLoginText;
    protected LinearLayout totalView;
    protected ListView accountList;
    protected LinearLayout footView;
    protected AutoAnimImageView progressBar;

    private List<LoginAccount> accounts;
    private LoginAccount selectedAccount;
    private LoginAccount currentAccount;
    private LoginTask loginTask;
    /**
     * Id returned by the last exchangeToken call, or -1 when none is awaited. The handler clears
     * it on every message.
     */
    private int pendingRequest = -1;
    /**
     * Set by selectAccount and cleared only in resetLoginState. While it is true, startLogin and
     * selectAccount do nothing.
     */
    private Boolean loginInProgress = false;

    private LoginTask.LoginStateListener loginCallback = new LoginTask.LoginStateListener() {

        @Override
        public void onLoginResult(LoginTask.STATE state) {
            // NO_NICKNAME opens AddHeadPicActivity under request code 1, and onActivityResult
            // turns its OK result into this activity finishing. States other than these two are
            // ignored.
            if (state == LoginTask.STATE.NO_NICKNAME) {
                startActivityForResult(new Intent(ShareLoginActivity.this, AddHeadPicActivity.class)
                                       .putExtra("USER_INFO", AppSettings.getUserInfo()), 1);
            } else if (state == LoginTask.STATE.LOGIN_SUCCESS) {
                setResult(RESULT_OK);
                Toaster.showNetworkFailTextToast(ShareLoginActivity.this, getString(R.string.loginSuccess));
                finish();
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 1 comes from AddHeadPicActivity and code 2 from LoginActivity_. An OK result from
        // either is passed on to this activity's caller.
        if ((requestCode == 1 || requestCode == 2) && resultCode == RESULT_OK) {
            this.setResult(RESULT_OK);
            finish();
        }
    }

    public void afterViews() {
        accounts = (List) AccountManager.getLoggedInAccounts();

        // With no account list there is nothing to offer, so the activity closes before the
        // handler is registered.
        if (accounts == null) {
            finish();
        } else {
            // Registered before any exchangeToken call can be made, so that the replies reach
            // handler.
            LoginManager.getInstance().registerHandler(handler);

            if (accounts.size() == 1) {
                /**
                 * 显示单个用户
                 */
                currentAccount = accounts.get(0);
                quickLoginBtn.setBackgroundResource(R.drawable.btn_red);
                promptTextView.setVisibility(View.GONE);
                accountName.setText(currentAccount.getAccountName());
                ImageLoader.getInstance().display(currentAccount.getAvatarUrl(), accountHeaderImage, R.drawable.my_photo_default);
                ImageLoader.getInstance().display(currentAccount.getAppIconUrl(), otherAppImage, R.drawable.default_app_icon);
            } else if (accounts.size() > 1) {
                shareLoginTopView.setBackgroundColor(getResources().getColor(R.color.multi_account_bg));
                quickLoginBtn.setVisibility(View.GONE);
                accountHeaderImage.setVisibility(View.GONE);
                arrowLayout.setVisibility(View.GONE);
                accountName.setVisibility(View.GONE);
                accountList.setVisibility(View.VISIBLE);

                AccountAdapter accountAdapter = new AccountAdapter(ShareLoginActivity.this, accounts);
                accountList.setAdapter(accountAdapter);

                accountList.setBackgroundColor(getResources().getColor(R.color.multi_account_bg));
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // setMargins takes pixel values, so these margins do not scale with screen
                // density.
                layoutParams.setMargins(0, 40, 0, 48);

                shareLoginPrompt.setText("检测到您在云帆产品中登录了！\n 点击登录，无需输入登录密码!");
                shareLoginPrompt.setGravity(Gravity.CENTER_HORIZONTAL);
                shareLoginPrompt.setLayoutParams(layoutParams);

                LinearLayout.LayoutParams footlayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                footlayoutParams.setMargins(11, 14, 11, 0);
                otherAccountLogin.setLayoutParams(footlayoutParams);
            } else {
                // An empty list leaves the layout as inflated and only logs.
                Log.e(this.toString(), "error happen");
            }
        }
    }

    protected void close() {
        finish();
    }

    protected void startLogin() {
        if (!loginInProgress) {
            startActivityForResult(new Intent(this, LoginActivity_.class), 2);
        }
    }

    protected void quickLogin() {
        progressBar.setVisibility(View.VISIBLE);
        quickLoginText.setText("登录中");
        quickLoginBtn.setEnabled(false);
        otherAccountLogin.setEnabled(false);
        // Uses currentAccount, which only the single-account branch of afterViews sets, so this
        // path belongs to that layout.
        pendingRequest = LoginManager.getInstance().exchangeToken(currentAccount.getLoginId());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistered here so LoginManager stops delivering replies once the activity is gone.
        LoginManager.getInstance().unregisterHandler(handler);
        handler = null;

        // A LoginTask that still exists is cancelled so it cannot report into the destroyed
        // activity.
        if (this.loginTask != null) {
            loginTask.cancel(true);
            loginTask = null;
        }
    }

    protected void selectAccount(int position) {
        if (!loginInProgress) {
            loginInProgress = true;
            selectedAccount = accounts.get(position);
            // The request id is stored so that the handler can match a 501 reply against it.
            pendingRequest = LoginManager.getInstance().exchangeToken(selectedAccount.getLoginId());
        }
    }

    Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(final Message msg) {
            Log.v(this.toString(), "handle call back happen");
            // The pending id is read and cleared before dispatch, so each reply is matched at most
            // once. Example: exchangeToken returned 7; a 501 with arg2 7 resets the buttons, while
            // a 501 with arg2 3 is ignored and still clears the 7.
            int request = pendingRequest;
            pendingRequest = -1;

            switch (msg.what) {
            // 110 is the only code that proceeds to login. Every other code, except an unmatched
            // 501, restores the buttons.
            case 110:
                doLogin();
                break;
            case 410:
                resetLoginState();
                break;
            case 501:
                if (msg.arg2 == request)
                    resetLoginState();
                break;
            case 502:
                resetLoginState();
                break;
            default:
                resetLoginState();
                break;
            }
            // Returning false lets Handler also run its own handleMessage, which does nothing by
            // default.
            return false;
        }
    });

    protected void doLogin() {
        // A new task is built only when none is running. A finished or pending task is cancelled
        // and replaced.
        if (loginTask == null || loginTask.getStatus() != AsyncTask.Status.RUNNING) {
            if (this.loginTask != null) {
                loginTask.cancel(true);
                loginTask = null;
            }
            String token = null;
            // Uses the single-account choice first, then the list choice. With neither set, the
            // token stays null.
            if (currentAccount != null) {
                token = currentAccount.getAccountName();
            } else if (selectedAccount != null) {
                token = selectedAccount.getAccountName();
            }
            loginTask = new LoginTask(this, token, null);
            loginTask.setLoginListener(loginCallback);
            loginTask.isContextFinished();
        }
    }

    private void resetLoginState() {
        // Undoes what quickLogin changed and clears loginInProgress, so the buttons and the list
        // accept input again.
        progressBar.setVisibility(View.GONE);
        quickLoginText.setText("登录");
        quickLoginBtn.setEnabled(true);
        otherAccountLogin.setEnabled(true);
        loginInProgress = false;
    }

    protected void openRegister() {
        AppSettings.openWebView(this, "https://register.example/reg/mobile/mobileRegister.do", "注册");
    }
}
