package com.netease.iplay.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.netease.analytics.Analytics;
import com.netease.filepicker.UploadCallback;
import com.netease.iplay.CardViewActivity_;
import com.netease.iplay.MessageNewActivity;
import com.netease.iplay.MyAttentionActivity_;
import com.netease.iplay.MyCollectActivity_;
import com.netease.iplay.MyTaskActivity_;
import com.netease.iplay.R;
import com.netease.iplay.SelectPicDialogActivity_;
import com.netease.iplay.SettingActivity_;
import com.netease.iplay.api.ApiClient;
import com.netease.iplay.api.ApiResult;
import com.netease.iplay.api.JsonResponseCallback;
import com.netease.iplay.base.BaseRetainFragment;
import com.netease.iplay.boon.BoonActivity_;
import com.netease.iplay.boon.CardActivity_;
import com.netease.iplay.boon.MyBoonExchangeRecordActivity_;
import com.netease.iplay.common.AppSettings;
import com.netease.iplay.constants.Requests;
import com.netease.iplay.constants.Tasks;
import com.netease.iplay.entity.MsgItemEntity;
import com.netease.iplay.entity.TaskEntity;
import com.netease.iplay.entity.UserInfoEntity;
import com.netease.iplay.entity.bbs.BbsResponseEntity;
import com.netease.iplay.entity.bbs.NoteEntity;
import com.netease.iplay.exception.IplayException;
import com.netease.iplay.leaf.lib.widget.LoadingDialog;
import com.netease.iplay.retrofit.API;
import com.netease.iplay.retrofit.ApiCallback;
import com.netease.iplay.task.ImageUploadTask;
import com.netease.iplay.util.AppPrefs;
import com.netease.iplay.util.NetworkUtils;
import com.netease.iplay.util.image.ImageLoader;
import com.netease.iplay.util.image.RoundedTransformation;
import com.netease.iplay.widget.loadingview.LoadingView;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MeFragment extends BaseRetainFragment {
    private View loginView;
    private View afterLoginLayout;

    private ImageView avatarImage;
    private TextView usernameText;
    private TextView newsVersionText;
    private ImageView newsVersionImg;

    private TextView taskFlagText;

    private ImageView msgDropImage;
    private TextView msgSubtitleText;

    private int unreadLibaoNum;
    private int unreadBbsNum;
    private LoadingView loadingView;

    private UserInfoEntity userInfo;
    private final int defaultTab = 1;

    private ArrayList<NoteEntity> noteList = new ArrayList<NoteEntity>();

    @Override
    public View onInitView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
        View root = LayoutInflater.from(getActivity()).inflate(
                R.layout.fragment_me, null);

        loadingView = (LoadingView) root.findViewById(R.id.loadingView1);
        loadingView.setOnRetryListener(new LoadingView.RetryListener() {
            @Override
            public void onRetry() {
                loginFromMine();
                postRunnableDelay(new Runnable() {
                    @Override
                    public void run() {
                        loadingView.showContent();
                    }
                }, 50);
            }
        });
        loadingView.showContent();//初始化时，默认显示网络正常的状态

        loginView = root.findViewById(R.id.loginView);
        afterLoginLayout = root.findViewById(R.id.framelayoutAfterlogin);

        avatarImage = (ImageView) root.findViewById(R.id.imageViewMyphoto);
        usernameText = (TextView) root.findViewById(R.id.textViewUsename);
        newsVersionText = (TextView) root.findViewById(R.id.NewsVersionText);
        newsVersionImg = (ImageView) root.findViewById(R.id.NewsVersionImg);

        taskFlagText = (TextView) root.findViewById(R.id.task_flag);

        msgDropImage = (ImageView) root.findViewById(R.id.myMsgDrop);
        msgSubtitleText = (TextView) root.findViewById(R.id.msg_subtitle);

        if (!AppSettings.isLoggedIn()) {
            msgDropImage.setVisibility(View.GONE);
        }
        return root;
    }


    /**
     * 根据当前是否已经登录来刷新界面的展示
     */
    protected void refreshAll() {
        refreshLoginState();
        loadTaskInfo();
        if (AppPrefs.hasNewVersion(getContext())) {
            newsVersionText.setVisibility(View.VISIBLE);
            newsVersionImg.setVisibility(View.VISIBLE);
        } else {
            newsVersionText.setVisibility(View.INVISIBLE);
            newsVersionImg.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 刷新已登录/未登录 界面的显示
     */
    protected void refreshLoginState() {
        userInfo = AppSettings.getUserInfo();
        if (AppSettings.isLoggedIn() && userInfo != null) {
            loginView.setVisibility(View.GONE);
            afterLoginLayout.setVisibility(View.VISIBLE);
            fillUserInfo();
            loadMessageCount();
            loadBbsPromptCount();
        } else {
            loginView.setVisibility(View.VISIBLE);
            afterLoginLayout.setVisibility(View.GONE);
            msgDropImage.setVisibility(View.GONE);
            taskFlagText.setVisibility(View.GONE);
        }
    }

    protected void refreshNewsVersion() {
        loadTaskInfo();
        if (newsVersionText != null && newsVersionImg != null) {
            if (AppPrefs.hasNewVersion(getContext())) {
                newsVersionText.setVisibility(View.VISIBLE);
                newsVersionImg.setVisibility(View.VISIBLE);
            } else {
                newsVersionText.setVisibility(View.INVISIBLE);
                newsVersionImg.setVisibility(View.INVISIBLE);
            }
        }

    }


    protected void hideMsgDrop() {
        msgDropImage.setVisibility(View.GONE);
    }

    protected void showMsgDrop() {
        msgDropImage.setVisibility(View.VISIBLE);
    }

    protected void fillUserInfo() {
        usernameText.setText(userInfo.getNickname());

        String url = userInfo.getLarge_logo_url();
        if (TextUtils.isEmpty(url)) {
            url = userInfo.getMiddle_logo_url();
        }
        if (TextUtils.isEmpty(url)) {
            url = userInfo.getSmall_logo_url();
        }
        ImageLoader.getInstance().display(url, avatarImage, R.drawable.pic_pgmy,
                new RoundedTransformation(AppPrefs.dip2px(getActivity(), 5f), 0));
    }

    protected void loadTaskInfo() {//读取积分任务的基本信息
        UserInfoEntity userInfo = AppSettings.getUserInfo();
        if (userInfo != null && !TextUtils.isEmpty(userInfo.getNickname())) {
            ApiClient.getInstance()
                    .getCreditTasks(new JsonResponseCallback<TaskEntity>() {

                        @Override
                        public void onError(Exception error, String msg) {

                        }

                        @Override
                        public void onSuccess(TaskEntity taskInfo) {
                            if (taskInfo != null) {
                                showTaskCredit(taskInfo);
                            }
                        }
                    });
        }
    }

    protected void loadMessageCount() {
        API.enqueueCall(com.netease.iplay.retrofit.ApiClient.getApiService().getMessageNum(AppSettings.getLastSysMessage()), new ApiCallback<Map<String, MsgItemEntity>>() {
            @Override
            public void onSuccess(Map<String, MsgItemEntity> result) {
                if (!isDetached()) {
                    int libaoMsg = result.get("1").getNotReadNum();
                    int messageMsg = result.get("2").getNotReadNum();
                    int systemMsg = result.get("3").getNotReadNum();
                    unreadLibaoNum = libaoMsg + messageMsg + systemMsg;
                    updateMsgDrop();
                }
            }

            @Override
            public void onError(IplayException e) {
                unreadLibaoNum = 0;
                updateMsgDrop();
            }

        });
    }

    /**
     * 获取bbs论坛的未读消息提示数字
     */
    private void loadBbsPromptCount() {
        ApiClient.getInstance().getMyComments(1, null);

        API.enqueueBbsCall(com.netease.iplay.retrofit.ApiClient.getApiService().getBbsPromptCount(), new ApiCallback<BbsResponseEntity>() {
            @Override
            public void onSuccess(BbsResponseEntity bbsResponseEntity) {
                if (!isDetached()) {
                    unreadBbsNum = bbsResponseEntity.getVariables().getPost().getCount();
                    updateMsgDrop();
                }
            }

            @Override
            public void onError(IplayException e) {
                unreadBbsNum = 0;
                updateMsgDrop();
            }
        });
    }


    protected void updateMsgDrop() {
        if (unreadLibaoNum > 0 || unreadBbsNum > 0) {
            msgDropImage.setVisibility(View.VISIBLE);
        } else {
            msgDropImage.setVisibility(View.GONE);
            msgSubtitleText.setVisibility(View.GONE);
        }
    }


    /**
     * 根据任务信息显示积分和完成任务信息
     */
    protected void showTaskCredit(TaskEntity taskInfo) {

        if (taskInfo.getCredit() != 0) {
            taskFlagText.setVisibility(View.VISIBLE);

            int doneNum = 0;
            if (taskInfo.getDone_task_ids() != null) {
                List<Integer> taskIds = taskInfo.getDone_task_ids();
                if (taskIds.contains(Tasks.first_reply_bbs.getId()) && taskIds.contains(Tasks.second_reply_bbs.getId()) && taskIds.contains(Tasks.third_reply_bbs.getId())) {
                    doneNum += 1;
                }
                if (taskIds.contains(Tasks.first_click_share.getId()) && taskIds.contains(Tasks.second_click_share.getId()) && taskIds.contains(Tasks.third_click_share.getId())) {
                    doneNum += 1;
                }
                if (taskIds.contains(Tasks.share_for_card.getId())) {
                    doneNum += 1;
                }
                if (taskIds.contains(Tasks.start_app.getId())) {
                    doneNum += 1;
                }
                if (taskIds.contains(Tasks.read_three_news.getId())) {
                    doneNum += 1;
                }
                if (taskIds.contains(Tasks.reply_news.getId())) {
                    doneNum += 1;
                }
            }
            final int totalNum = 6;
            if (doneNum < totalNum) {
                taskFlagText.setText(taskInfo.getCredit() + "积分|"
                        + (totalNum - doneNum) + "个任务可完成");
            } else {
                taskFlagText.setText(taskInfo.getCredit() + "积分");
            }

        }else{
            taskFlagText.setVisibility(View.GONE);
        }

    }


    /* click handlers */

    protected void openSetting() {
        Analytics.getInstance().trackEvent("MySettingClick");
        Intent intent = new Intent(getActivity(), SettingActivity_.class);

        startActivity(intent);
    }

    protected void loginFromMine() {
        Analytics.getInstance().trackEvent("LoginFromMine");
        NetworkUtils.setLoginListener(new NetworkUtils.LoginListener() {
            @Override
            public void onStart() {
                loadingView.showError();
            }

            @Override
            public void onFinish() {
                loadingView.showContent();
            }
        });
        NetworkUtils.checkLogin(getActivity());
    }

    protected void openCard() {
        Analytics.getInstance().trackEvent("CardClickInMine");
        Intent intent = new Intent(getActivity(), CardViewActivity_.class);
        startActivity(intent);
    }

    protected void openWelfare() {
        Analytics.getInstance().trackEvent("WelfareClickInMine");
        Intent intent = new Intent(getActivity(), BoonActivity_.class);
        startActivity(intent);
    }

    protected void openMessages() {
        if (NetworkUtils.checkLogin(getActivity())) {
            Analytics.getInstance().trackEvent("MyMessageClick");

            final Intent intent = new Intent(getActivity(), MessageNewActivity.class);
            intent.putExtra("unread_libao", unreadLibaoNum);
            intent.putExtra("unread_bbs", unreadBbsNum);
            startActivity(intent);
        }
    }

    protected void openTasks() {
        if (NetworkUtils.checkLogin(getActivity())) {
            Analytics.getInstance().trackEvent("MyTaskClick");
            Intent intent = new Intent(getActivity(), MyTaskActivity_.class);
            startActivity(intent);
        }
    }

    protected void openFavorites() {
        Analytics.getInstance().trackEvent("MyFavoriteClick");
        Intent intent = new Intent(getActivity(), MyCollectActivity_.class);
        startActivity(intent);
    }

    protected void openMyCard() {
        if (NetworkUtils.checkLogin(getActivity())) {
            Analytics.getInstance().trackEvent("MyCardClick");
            Intent intent = new Intent(getActivity(), CardActivity_.class);
            startActivity(intent);
        }
    }

    protected void openMyBoon() {
        if (NetworkUtils.checkLogin(getActivity())) {
            Analytics.getInstance().trackEvent("MyBoonClick");
            Intent intent = new Intent(getActivity(), MyBoonExchangeRecordActivity_.class);
            startActivity(intent);
        }
    }

    protected void openFocus() {
        if (NetworkUtils.checkLogin(getActivity())) {
            Analytics.getInstance().trackEvent("MyFocusClick");
            final Intent intent = new Intent(getActivity(),
                    MyAttentionActivity_.class);
            startActivity(intent);
        }
    }

    /* avatar selector */

    protected void selectAvatarPic() {
        startActivityForResult(new Intent(getActivity(),
                SelectPicDialogActivity_.class), 1);
    }

    private void cropAvatar(File file, File outputFile) {
        File newFile = file;
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        String imgPath = file.getAbsolutePath();

        // 文件名是gif但实际不是gif时，按真实类型修正扩展名
        bmOptions.inJustDecodeBounds = true; // 只读取图片信息，不生成Bitmap
        BitmapFactory.decodeFile(file.getAbsolutePath(),
                bmOptions);
        String type = bmOptions.outMimeType;
        if (type != null && !type.contains("gif") && !type.contains("GIF")
                && (imgPath.endsWith(".gif") || imgPath.endsWith(".GIF"))) {
            String extension = type.substring(type.indexOf("/") + 1);
            int index = imgPath.lastIndexOf(".");
            if (index == -1) {
                index = imgPath.length();
            }
            String newPath = imgPath.substring(0, index) + "." + extension;
            File renamedFile = new File(newPath);
            if (file.renameTo(renamedFile)) {
                newFile = renamedFile;
                if (!isActivityFinished()) {
                    try {
                        MediaStore.Images.Media.insertImage(getActivity().getContentResolver(),
                                newFile.getAbsolutePath(), "", ""); // 保存在相册
                        //通知媒体库刷新数据
                        getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                Uri.parse("file://" + newFile.getAbsolutePath())));
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
        }



        Uri origin = Uri.fromFile(newFile);
        Uri desUri = Uri.fromFile(outputFile);
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(origin, "image/*");
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 180);
        intent.putExtra("outputY", 180);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, desUri);
        intent.putExtra("return-data", false);
        startActivityForResult(intent, 2);
    }

    protected void onAvatarPicked(int resultCode, final Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            final File fileCropped = new File(Environment.getExternalStorageDirectory(),
                    "/iplay/avatar.jpg");
            if (fileCropped.exists() && fileCropped.isFile()) {
                final LoadingDialog dlg = showLoading("操作中", true, true);
                final ImageUploadTask uploadTask = new ImageUploadTask(
                        fileCropped.getAbsolutePath(), new UploadCallback() {
                    @Override
                    public void onSuccess(int id, String result) {
                        super.onSuccess(id, result);
                        uploadAvatar(result);
                    }

                    @Override
                    public void onFailure(int id, String result) {
                        super.onFailure(id, result);
                        dismissLoading();
                        alert("上传失败");
                    }
                }
                );

                dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        uploadTask.cancel(true);
                    }
                });
                uploadTask.execute();
            }
        }

    }

    protected void onCropResult(int resultCode, Intent data) {
        switch (resultCode) {
            case Activity.RESULT_OK:
                String path = data
                        .getStringExtra("KEY_PHOTO_PATH");
                File fileCropped = null;
                if (Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED)) {
                    fileCropped = new File(Environment.getExternalStorageDirectory(),
                            "/iplay/avatar.jpg");
                } else {
                    fileCropped = new File(
                            Environment.getExternalStorageDirectory()
                                    + "/iplay/", "avatar.jpg");
                }
                new File(Environment.getExternalStorageDirectory()
                        + "/iplay/").mkdirs();
                cropAvatar(new File(path), fileCropped);
                break;

            default:
                break;
        }
    }

    protected void uploadAvatar(String uploadImgUrl) {
        UserInfoEntity userInfo = AppSettings.getUserInfo();

        userInfo.setLarge_logo_url(uploadImgUrl);
        userInfo.setMiddle_logo_url(uploadImgUrl
                + "?fop=imageView/0/w/120/h/120");
        userInfo.setSmall_logo_url(uploadImgUrl
                + "?fop=imageView/0/w/48/h/48");

        ApiResult result = Requests.user_info.executePost(
                "large_logo_url", userInfo.getLarge_logo_url(),
                "middle_logo_url", userInfo.getMiddle_logo_url(),
                "small_logo_url", userInfo.getSmall_logo_url());
        switch (result.code) {
            case 0: {
                AppSettings.saveUserInfo(userInfo);
                refreshAfterUpload();
                ImageLoader.getInstance().invalidate(uploadImgUrl);
                BitmapUtils bitmapUtils=new BitmapUtils(getContext());
                bitmapUtils.clearMemoryCache(uploadImgUrl);
                File file=bitmapUtils.getBitmapFileFromDiskCache(uploadImgUrl);
                if (file != null) {
                    file.delete();
                }
                break;
            }
            default: {
                onUploadError(result);
                break;
            }
        }
    }

    protected void refreshAfterUpload() {
        dismissLoading();
        fillUserInfo();
    }

    protected void onUploadError(ApiResult result) {
        dismissLoading();
        alert(result.getMsg());
    }

}
