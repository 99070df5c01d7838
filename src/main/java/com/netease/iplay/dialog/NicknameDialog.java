/*
 * Shows a greeting with the user's nickname and avatar plus the kid and pid nicknames, all read
 * from the UserInfoEntity in userInfo. refresh binds the views from userInfo and then fetches the
 * kid and pid nicknames from the server, writing them into userInfo and saving it through
 * AppSettings. The view fields and userInfo must be filled by a subclass before refresh runs,
 * since this class only binds and loads.
 */
package com.netease.iplay.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.iplay.R;
import com.netease.iplay.api.ApiResult;
import com.netease.iplay.common.AppSettings;
import com.netease.iplay.constants.Requests;
import com.netease.iplay.entity.KeinUserEntity;
import com.netease.iplay.entity.UserEntity;
import com.netease.iplay.entity.UserInfoEntity;
import com.netease.iplay.leaf.lib.util.HtmlUtil;
import com.netease.iplay.leaf.lib.util.JsonUtil;
import com.netease.iplay.util.image.ImageLoader;

import org.json.JSONObject;

public class NicknameDialog extends DialogFragment {


    ImageView avatarView;
    TextView welcomeView;
    TextView kidNicknameView;
    TextView pidNicknameView;
    View kidLayout;
    View pidLayout;

    UserInfoEntity userInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.common_dialog);
    }

    protected void refresh() {
        // Binding runs before the fetch, so nicknames loaded here reach the screen only on a later
        // bind.
        bindUserInfo();
        loadExtraNicknames();
    }

    private void bindUserInfo() {
        // Base greeting "欢迎你！" with the nickname appended when present; with no userInfo only the
        // greeting shows.
        StringBuilder welcomMsg = new StringBuilder("欢迎你！");
        if (userInfo != null) {
            if (!TextUtils.isEmpty(userInfo.getNickname()))
                welcomMsg.append(userInfo.getNickname());
            if (!HtmlUtil.isBlank(userInfo.getSmall_logo_url())) {
                ImageLoader.getInstance().display(userInfo.getSmall_logo_url(),
                        avatarView, R.drawable.defult_photo110);
            }
            // The kid and pid rows are made visible only when their nickname is non-empty;
            // otherwise they keep the layout's visibility.
            if (!TextUtils.isEmpty(userInfo.getKidNickname())) {
                kidLayout.setVisibility(View.VISIBLE);
                kidNicknameView.setText(userInfo.getKidNickname());
            }
            if (!TextUtils.isEmpty(userInfo.getPidNickname())) {
                pidLayout.setVisibility(View.VISIBLE);
                pidNicknameView.setText(userInfo.getPidNickname());
            }
        }
        welcomeView.setText(welcomMsg);
    }

    protected void loadExtraNicknames() {
        // Only result code 0 is handled; any other code leaves the pid nickname unchanged, and the
        // same holds for the second request.
        ApiResult pidRs = Requests.comment_userexp.executeGetReplaceParams("account", userInfo.getAccount());
        switch (pidRs.code) {
            case 0:
                UserEntity pidUser = JsonUtil.toBean((JSONObject) pidRs.info, UserEntity.class);
                if (pidUser != null) {
                    userInfo.setPidNickname(pidUser.getNickName());
                }
        }
        ApiResult kidRs = Requests.forum_info.executeGet();
        switch (kidRs.code) {
            case 0:
                KeinUserEntity userEntity = JsonUtil.toBean((JSONObject) kidRs.info, KeinUserEntity.class);
                if (userEntity != null) {
                    userInfo.setKidNickname(userEntity.getNickname());
                }
        }
        // Saves userInfo even when both requests returned a non-zero code, keeping whatever
        // nicknames it already had.
        AppSettings.saveUserInfo(userInfo);
    }
}
