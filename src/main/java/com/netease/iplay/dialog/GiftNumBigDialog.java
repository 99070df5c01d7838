/*
 * Shows a gift code and, when supplied, a password, and closes on a tap on its root layout. The
 * static factories store the values in the fragment's argument bundle, onCreate reads them back
 * into fields, and onCreateView fills the text views from those fields. Keeping the values in
 * arguments rather than only in fields lets them come back when the system recreates the fragment.
 */
package com.netease.iplay.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.iplay.R;

public class GiftNumBigDialog extends DialogFragment {

    public static final String TAG = GiftNumBigDialog.class.getSimpleName();

    private static final String KEY_NUM_TITLE = "num_title";
    private static final String KEY_NUM = "key_num";
    private static final String KEY_PWD_TITLE = "pwd_title";
    private static final String KEY_PWD = "key_pwd";
    private View rootLayout;
    private String numTitle;
    private String numValue;
    private String pwdTitle;
    private String pwdValue;
    private TextView numTitleView;
    private TextView numView;
    private TextView pwdTitleView;
    private TextView pwdView;

    /**
     * Stores no password keys, so the password views keep the visibility the layout gives them.
     */
    public static GiftNumBigDialog newInstance(String title, String num) {

        GiftNumBigDialog fragment = new GiftNumBigDialog();
        Bundle args = new Bundle();
        args.putString(KEY_NUM_TITLE, title);
        args.putString(KEY_NUM, num);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * The password views are shown only if both pwdTitle and pwd turn out non-empty.
     */
    public static GiftNumBigDialog newInstance(String title, String num, String pwdTitle, String pwd) {

        GiftNumBigDialog fragment = new GiftNumBigDialog();
        Bundle args = new Bundle();
        args.putString(KEY_NUM_TITLE, title);
        args.putString(KEY_NUM, num);
        args.putString(KEY_PWD_TITLE, pwdTitle);
        args.putString(KEY_PWD, pwd);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // No title bar, with the platform Holo Light theme.
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Light);

        Bundle bundle = getArguments();
        // Without arguments all four fields stay null, so the text views are later set to show
        // nothing.
        if (null != bundle) {
            numTitle = bundle.getString(KEY_NUM_TITLE, null);
            numValue = bundle.getString(KEY_NUM, null);
            pwdTitle = bundle.getString(KEY_PWD_TITLE, null);
            pwdValue = bundle.getString(KEY_PWD, null);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.dialog_gift_num, container, false);
        rootLayout = view.findViewById(R.id.rl_dialog);
        // A tap on the root layout closes the dialog.
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        numTitleView = (TextView) view.findViewById(R.id.tv_title_gift_num);
        numTitleView.setText(numTitle);
        numView = (TextView) view.findViewById(R.id.tv_gift_num);
        numView.setText(numValue);

        pwdTitleView = (TextView) view.findViewById(R.id.tv_title_gift_pwd);
        pwdView = (TextView) view.findViewById(R.id.tv_gift_pwd);

        // Requires both title and value; if either is empty, both password views keep whatever
        // visibility the layout gives them.
        if (!TextUtils.isEmpty(pwdTitle) && !TextUtils.isEmpty(pwdValue)) {
            pwdTitleView.setVisibility(View.VISIBLE);
            pwdTitleView.setText(pwdTitle);

            pwdView.setVisibility(View.VISIBLE);
            pwdView.setText(pwdValue);
        }

        return view;
    }
}
