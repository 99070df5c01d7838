/*
 * Subclass that wires the login screen. Before super.onCreate it registers itself for view
 * changes, fetches the keyboard service and reads the "forResult" extra. Inflating the layout then
 * fires onViewChanged, which binds the eight view fields, attaches the click, focus, item-click
 * and text-change listeners that call into LoginActivity, and finally calls afterViews. It also
 * re-reads the extra when a new intent is set, and passes activity results with request code 1 to
 * handleResult.
 */
package com.netease.iplay;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.iplay.widget.AutoAnimImageView;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LoginActivity_ extends LoginActivity
    implements HasViews, OnViewChangedListener
{
    /**
     * Per-activity notifier that each setContentView overload fires after changing the layout.
     */
    private final OnViewChangedNotifier injectionHelper = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static registration in initInjection lands on whichever notifier is current, so
        // injectionHelper is installed first and the previous notifier is restored after
        // super.onCreate.
        OnViewChangedNotifier previousViewHelper = OnViewChangedNotifier.replaceNotifier(injectionHelper);
        initInjection(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousViewHelper);
        // Inflating here fires onViewChanged, which binds fields and then calls afterViews.
        setContentView(R.layout.activity_login);
    }

    private void initInjection(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // The keyboard service is fetched before onCreate, so it is ready when afterViews
        // runs from onViewChanged.
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Reads the extra before super.onCreate, so resultRequested is set before any view
        // callback can run.
        loadForResultExtra();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        injectionHelper.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        injectionHelper.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        injectionHelper.notifyViewChanged(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Below SDK level 5 the first, non-repeated back press also calls onBackPressed; the key
        // then goes through normal handling either way.
        if ((SdkVersionHelper.getSdkInt() < 5) && (keyCode == KeyEvent.KEYCODE_BACK)&& (event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Fields are bound before any listener is attached because the null checks and callbacks
        // below use them; an id that is not found leaves its field null.
        loadingIndicator = ((AutoAnimImageView) hasViews.findViewById(R.id.progressBar1));
        loginText = ((TextView) hasViews.findViewById(R.id.loginText));
        clearPasswordButton = ((ImageView) hasViews.findViewById(R.id.imageViewPWDelete));
        accountSuggestList = ((ListView) hasViews.findViewById(R.id.listView));
        passwordInput = ((EditText) hasViews.findViewById(R.id.passwordEditText));
        accountInput = ((EditText) hasViews.findViewById(R.id.accountEditText));
        loginButton = hasViews.findViewById(R.id.loginBtn);
        clearAccountButton = ((ImageView) hasViews.findViewById(R.id.imageViewAccountDelete));
        View view_textViewForgetPW = hasViews.findViewById(R.id.textViewForgetPW);
        if (view_textViewForgetPW != null) {
            view_textViewForgetPW.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LoginActivity_.this.openForgetPassword();
                }
            });
        }
        View view_closeBtn = hasViews.findViewById(R.id.closeBtn);
        if (view_closeBtn != null) {
            view_closeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LoginActivity_.this.closeActivity();
                }
            });
        }
        View view_registerBtn = hasViews.findViewById(R.id.registerBtn);
        if (view_registerBtn!= null) {
            view_registerBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LoginActivity_.this.openRegister();
                }
            });
        }
        // The clear buttons and the login button reuse the bound fields, so a layout that lacks
        // one simply gets no listener for it.
        if (clearAccountButton!= null) {
            clearAccountButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LoginActivity_.this.clearAccount();
                }
            });
        }
        if (loginButton!= null) {
            loginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LoginActivity_.this.attemptLogin();
                }
            });
        }
        if (clearPasswordButton!= null) {
            clearPasswordButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LoginActivity_.this.clearPassword();
                }
            });
        }
        // Both focus listeners ignore hasFocus and fire on focus gain and loss alike.
        if (accountInput!= null) {
            accountInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    LoginActivity_.this.onAccountFocusChange();
                }
            });
        }
        if (passwordInput!= null) {
            passwordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    LoginActivity_.this.onPasswordFocusChange();
                }
            });
        }
        if (accountSuggestList!= null) {
            // The list position is passed on as the index into the adapter's matched suffixes.
            accountSuggestList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    LoginActivity_.this.selectSuggestion(position);
                }
            });
        }
        // The same id is looked up again as a TextView; onTextChanged runs after every edit,
        // including the setText calls in clearAccount and selectSuggestion, so the button colour
        // and suggestions stay in step with the text.
        TextView view_accountEditText = ((TextView) hasViews.findViewById(R.id.accountEditText));
        if (view_accountEditText != null) {
            view_accountEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                    LoginActivity_.this.updateAccountInput();
                }

                @Override
                public void afterTextChanged(Editable s) {
                }

                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                }
            });
        }
        // Password edits, including clearPassword and the reset after a failed login, recompute
        // the clear button and the login button colour.
        TextView view_passwordEditText = ((TextView) hasViews.findViewById(R.id.passwordEditText));
        if (view_passwordEditText != null) {
            view_passwordEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                    LoginActivity_.this.updatePasswordInput();
                }

                @Override
                public void afterTextChanged(Editable s) {
                }

                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                }
            });
        }
        // Runs last because it needs accountSuggestList, accountInput and inputMethodManager to be
        // set.
        afterViews();
    }

    /**
     * Missing extras or a missing key leave resultRequested at false; a present value is cast to
     * Boolean, so the stored value must be a Boolean.
     */
    private void loadForResultExtra() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey("forResult")) {
                super.resultRequested = ((Boolean) extras_.getSerializable("forResult"));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Re-reading after setIntent keeps resultRequested in line with the latest intent.
        super.setIntent(newIntent);
        loadForResultExtra();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1, used for the nickname screen, is handled; other codes are ignored
        // here once the superclass has seen them.
        switch (requestCode) {
            case 1:
                handleResult(resultCode, data);
                break;
        }
    }
}
