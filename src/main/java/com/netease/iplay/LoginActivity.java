/*
 * Login screen: the account and password fields drive live UI state, and a submit validates input,
 * locks the form and runs a LoginTask whose state callback unlocks it and acts on the outcome.
 * Both text-change handlers recompute the shared canLogin flag, which only turns the login button
 * red when both fields are non-empty; attemptLogin does not read it. When the login needs a
 * nickname, another screen opens with request code 1, and an OK result from it ends this screen
 * with OK as well.
 */
package com.netease.iplay;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.iplay.adapter.EmailSuffixAdapter;
import com.netease.iplay.base.BaseActivity;
import com.netease.iplay.common.AppSettings;
import com.netease.iplay.common.Toaster;
import com.netease.iplay.dialog.AlertDialogImpl;
import com.netease.iplay.login.LoginTask;
import com.netease.iplay.util.InputValidator;
import com.netease.iplay.widget.AutoAnimImageView;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LoginActivity extends BaseActivity {
	protected AutoAnimImageView loadingIndicator;
	protected TextView loginText;
	protected ImageView clearPasswordButton;
	protected ListView accountSuggestList;
	protected EditText passwordInput;
	protected EditText accountInput;
	protected View loginButton;
	protected ImageView clearAccountButton;

	protected InputMethodManager inputMethodManager;// 输入法

	String account;// 账号
	/**
	 * Filled by the generated subclass from the "forResult" intent extra.
	 */
	protected Boolean resultRequested = false;
	
	private EmailSuffixAdapter suggestAdapter;
	private boolean canLogin = false;// 是否可登录，控制登录按钮颜色
	private LoginTask loginTask;
	/**
	 * Every outcome first re-enables the form and restores the button text, undoing what
	 * attemptLogin locked; states not listed below do only that.
	 */
	private LoginTask.LoginStateListener loginCallback = new LoginTask.LoginStateListener() {
		@Override
		public void onLoginResult(LoginTask.STATE state) {
			loadingIndicator.setVisibility(View.GONE);
			loginText.setText(R.string.btn_login);
			loginButton.setEnabled(true);
			accountInput.setEnabled(true);
			passwordInput.setEnabled(true);
			if (state == LoginTask.STATE.LOGIN_SUCCESS) {
				setResult(RESULT_OK);
				Toaster.showNetworkFailTextToast(LoginActivity.this, getString(R.string.loginSuccess));
				finish();
			}else if(state==LoginTask.STATE.NO_NICKNAME){
				// Request code 1 is matched in the subclass's onActivityResult, which passes the
				// result to handleResult.
				startActivityForResult(
						new Intent(LoginActivity.this,
								AddHeadPicActivity.class).putExtra("USER_INFO",
								AppSettings.getUserInfo()), 1);
			} else if (state == LoginTask.STATE.LOGIN_ERROR) {
				new AlertDialogImpl.AlertBuilder(LoginActivity.this).setMessage(getString(R.string.loginFail))
						.setPositiveButton(getString(R.string.assure), new AlertDialogImpl.PrimaryClickListener() {
							@Override
							public void onClick2(AlertDialogImpl impl) {
								impl.dismiss();
								// Only the password is cleared after a failed login, so the
								// account stays for another try.
								passwordInput.setText("");
							}
						}).show();
			} else if (state == LoginTask.STATE.NETWORK_ERROR) {
				Toaster.showNetworkFailToast(LoginActivity.this);
			}
		}
	};

	/**
	 * Attaches the suggestion adapter, focuses the account field
	 * and forces the keyboard open, so the views must already be bound.
	 */
	protected void afterViews() {
		suggestAdapter = new EmailSuffixAdapter(this);
		accountSuggestList.setAdapter(suggestAdapter);
		accountInput.requestFocus();
		inputMethodManager.showSoftInput(accountInput, InputMethodManager.SHOW_FORCED);
	}

	@Override
	protected void onDestroy() {
		// Cancels any login still in flight and drops the reference before teardown.
		if (loginTask != null) {
			loginTask.cancel(true);
			loginTask = null;
		}
		super.onDestroy();
	}

	protected void closeActivity() {
		finish();
	}

	protected void openRegister() {
		AppSettings.openWebView(this, "https://accounts.example/reg/mobile/mobileRegister.do", "注册");
	}

	protected void clearAccount() {
		accountInput.setText("");
	}

	protected void clearPassword() {
		passwordInput.setText("");
	}

	protected void openForgetPassword() {
		AppSettings.openWebView(this, "https://accounts.example/getpasswd/RetakePassword.jsp", "忘记密码");
	}

	protected void attemptLogin() {
		// The account is lowercased and kept in the field; the account is validated first, so when
		// both inputs are invalid only the account tip shows.
		account = accountInput.getText().toString().toLowerCase();
		String password = passwordInput.getText().toString();
		if (!InputValidator.isValidAccount(account))
			Toaster.showNetworkFailTextToast(this, getString(R.string.tip_type_account_error));
		else if (!InputValidator.isValidPassword(password))
			Toaster.showNetworkFailTextToast(this, getString(R.string.tip_type_passwd_err));
		else {
			loginButton.setEnabled(false);
			accountInput.setEnabled(false);
			passwordInput.setEnabled(false);
			loadingIndicator.setVisibility(View.VISIBLE);
			loginText.setText(R.string.logining);
			// A previous task is cancelled before it is replaced, so at most one task is
			// referenced at a time.
			if (loginTask != null)
				loginTask.cancel(true);
			loginTask = new LoginTask(this, account, password);
			loginTask.setLoginListener(loginCallback);
			loginTask.startLoginThread();
		}
	}

	protected void handleResult(int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}

	protected void selectSuggestion(int position) {
		List<String> suggests = suggestAdapter.getMatchedSuffixes();
		String input = accountInput.getText().toString();
		input.indexOf("@");
		// The chosen suffix is appended to the whole current text; then the list and the account
		// clear button hide and focus moves to the password field.
		String suffix = suggests.get(position);
		accountInput.setText(input + suffix);
		accountSuggestList.setVisibility(View.GONE);
		clearAccountButton.setVisibility(View.GONE);
		passwordInput.requestFocus();

	}

	protected void updatePasswordInput() {
		// The password clear button shows only while the password is non-empty; canLogin also
		// needs a non-empty account, e.g. password "x" with an empty account gives a gray button.
		if (!TextUtils.isEmpty(passwordInput.getText().toString())) {
			clearPasswordButton.setVisibility(View.VISIBLE);
			if (!TextUtils.isEmpty(accountInput.getText())) {
				canLogin = true;
			} else {
				canLogin = false;
			}
		} else {
			clearPasswordButton.setVisibility(View.GONE);
			canLogin = false;
		}
		if (canLogin) {
			loginButton.setBackgroundResource(R.drawable.btn_red);
		} else {
			loginButton.setBackgroundResource(R.drawable.btn_gray);
		}
	}

	protected void updateAccountInput() {
		String input = accountInput.getText().toString();
		if (TextUtils.isEmpty(input)) {
			clearAccountButton.setVisibility(View.GONE);
			accountSuggestList.setVisibility(View.GONE);
			canLogin = false;
		} else {
			clearAccountButton.setVisibility(View.VISIBLE);
			Pattern pattern = Pattern.compile("[a-zA-Z]");
			Matcher match = pattern.matcher(input);
			if (input.endsWith(".com") || input.endsWith(".net")) {
				accountSuggestList.setVisibility(View.GONE);
			} else if (input.contains("@") || match.find()) {
				accountSuggestList.setVisibility(View.VISIBLE);
				suggestAdapter.setInputText(input);
				suggestAdapter.notifyDataSetChanged();
			} else {
				accountSuggestList.setVisibility(View.INVISIBLE);
			}
			if (!TextUtils.isEmpty(passwordInput.getText())) {
				canLogin = true;
			} else {
				canLogin = false;
			}
		}
		if (canLogin) {
			loginButton.setBackgroundResource(R.drawable.btn_red);
		} else {
			loginButton.setBackgroundResource(R.drawable.btn_gray);
		}
	}

	/**
	 * The focus listeners do not pass hasFocus, so this runs both when the account field gains
	 * focus and when it loses it; it always hides the password clear button.
	 */
	protected void onAccountFocusChange() {
		if (!TextUtils.isEmpty(accountInput.getText())) {
			clearAccountButton.setVisibility(View.VISIBLE);
		} else {
			clearAccountButton.setVisibility(View.GONE);
		}
		clearPasswordButton.setVisibility(View.GONE);
	}

	/**
	 * Mirror of onAccountFocusChange for the password field, and likewise run on both focus gain
	 * and focus loss.
	 */
	protected void onPasswordFocusChange() {
		if (!TextUtils.isEmpty(passwordInput.getText())) {
			clearPasswordButton.setVisibility(View.VISIBLE);
		} else {
			clearPasswordButton.setVisibility(View.GONE);
		}
		clearAccountButton.setVisibility(View.GONE);
	}
}
