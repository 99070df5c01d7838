/*
 * Base activity that sets up analytics on create, forwards resume and pause to both analytics
 * libraries, and owns a lazily built loading dialog. It also runs runtime permission requests for
 * itself and for BaseFragment. A request stores one callback, checks the current grants, and
 * either reports success at once or asks the system, possibly after a rationale dialog.
 * onRequestPermissionsResult then reports the outcome for request code 1 and clears the stored
 * callbacks.
 */
package com.netease.iplay.base;

import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.widget.Toast;

import com.netease.analytics.Analytics;
import com.netease.iplay.R;
import com.netease.iplay.common.AppLog;
import com.netease.iplay.common.Toaster;
import com.netease.iplay.dialog.ConfirmDialogImpl;
import com.netease.iplay.leaf.lib.util.AppInfoUtils;
import com.netease.iplay.leaf.lib.widget.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BaseActivity extends AppCompatActivity implements DialogInterface.OnDismissListener {
    /**
     * Static and volatile, so every activity instance shares it. Once it holds a non-empty value,
     * later onCreate calls skip the manifest lookup.
     */
    public static volatile String channelName;
    public final int launchMode = 1;
    /**
     * At most one of the two callback slots is set by a request, selected by the isFragment flag
     * in requestPermissions.
     */
    private PermissionCallback activityCallback;
    private PermissionCallback fragmentCallback;
    /**
     * True from onSaveInstanceState until the next onCreate resets it.
     */
    public boolean stateSaved = false;
    private LoadingDialog loadingDialog;
    private boolean destroyed = false;
    private boolean initialized = false;
    private boolean created = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        created = false;
        super.onCreate(savedInstanceState);
        stateSaved = false;
        // The lookup repeats on every create while the value is empty, for example when meta-data
        // is missing or has no "UMENG_CHANNEL" entry.
        if (TextUtils.isEmpty(channelName)) {
            try {
                ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
                if (appInfo.metaData != null) {
                    channelName = appInfo.metaData.getString("UMENG_CHANNEL");
                    AppLog.info("channel is " + channelName);
                }

            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

        }
        // Analytics is initialised on every create. An empty channel is reported as "netease".
        Analytics.init(this, "YOUR_ANALYTICS_APP_KEY", AppInfoUtils.getAppVersion(this), TextUtils.isEmpty(channelName) ? "netease" : channelName);
    }

    public boolean isActivityDestroyed() {
        return destroyed;
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        Analytics.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        Analytics.getInstance().onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        stateSaved = true;
    }

    @Override
    protected void onDestroy() {
        // This is set before super.onDestroy, so isActivityDestroyed already returns true while
        // teardown runs.
        destroyed = true;
        super.onDestroy();
    }

    protected void alert(String errorMsg) {
        Toaster.showNetworkFailTextToast(this, errorMsg);
    }

    /**
     * One dialog per activity, created on first use and reused by every showLoading call. This
     * activity is its dismiss listener.
     */
    private LoadingDialog getLoadingDialog() {

        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
            loadingDialog.setOnDismissListener(this);
        }
        return loadingDialog;
    }

    public void showLoading(String mes, boolean canceledOnTouchOutside, boolean canCanceled) {
        LoadingDialog loadingDialog = getLoadingDialog();
        // The first flag goes to setCancelable and the second to setCanCancel.
        loadingDialog.setCancelable(canceledOnTouchOutside);
        loadingDialog.setCanCancel(canCanceled);
        loadingDialog.setMessage(mes);
        loadingDialog.show();
    }

    public void dismissLoading() {
        // If no dialog was ever created, this does nothing.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        // empty
    }

    public void toast2(String msg) {
        Toast.makeText(BaseActivity.this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Keys are permission names and values are rationale texts. Returns false for a null or empty
     * map, or while the activity is finishing.
     */
    private boolean checkAllPermissionsGranted(Map<String, String> mapPermissions) {
        if (mapPermissions == null || mapPermissions.size() == 0 || isFinishing()) {
            return false;
        }
        boolean allGranted = true;
        for (Map.Entry<String, String> entry : mapPermissions.entrySet()) {
            if (ActivityCompat.checkSelfPermission(this, entry.getKey())
                    != PackageManager.PERMISSION_GRANTED) {
                allGranted = false;
            }
        }
        return allGranted;
    }

    /**
     * Returns without requesting anything for a null or empty map, or while finishing; in that
     * case no callback is called.
     */
    private void requestMissingPermissions(final Map<String, String> mapPermissions) {
        if (mapPermissions == null || mapPermissions.size() == 0 || isFinishing()) {
            return;
        }

        // 进行分组，确定出没有授权的权限以及需要显示理由的权限
        final List<String> permissionsNotGranted = new ArrayList<>();
        for (Map.Entry<String, String> entry : mapPermissions.entrySet()) {
            if (ActivityCompat.checkSelfPermission(this, entry.getKey())
                    != PackageManager.PERMISSION_GRANTED) {  // 没有授权
                permissionsNotGranted.add(entry.getKey());
            }
        }
        StringBuffer buffer = new StringBuffer();
        boolean needRationaleAlert = false;
        // A rationale line is added only when the system asks for one and the map holds a
        // non-empty text for that permission. For example, with {CAMERA: "need camera", STORAGE:
        // ""} both denied and both flagged by the system, the title is "need camera\n" and both
        // permissions are requested on confirm.
        for (String permission : permissionsNotGranted) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)
                    && !TextUtils.isEmpty(mapPermissions.get(permission))) {  // 需要显示理由
                needRationaleAlert = true;
                buffer.append(mapPermissions.get(permission) + "\n");
            }
        }
        // 如果需要显示理由则直接显示
        if (needRationaleAlert) {
            // The dialog cannot be cancelled, so the user must choose. Confirm requests every
            // ungranted permission, not only those with rationale text. Cancel reports onCancel to
            // whichever callback is set.
            new ConfirmDialogImpl.ConfirmBuilder(this)
                    .setTitle(buffer)
                    .setPositiveButton(getString(R.string.dialog_ensure), new ConfirmDialogImpl.ConfirmClickListener() {
                        @Override
                        public void onClick(ConfirmDialogImpl builder) {
                            builder.dismiss();
                            // Request code 1 must match the check in onRequestPermissionsResult,
                            // or the result is ignored.
                            ActivityCompat.requestPermissions(BaseActivity.this, permissionsNotGranted.toArray(new String[]{}), 1);
                        }
                    })
                    .setNegativeButton(getString(R.string.dialog_cancel), new ConfirmDialogImpl.ConfirmClickListener() {
                        @Override
                        public void onClick(ConfirmDialogImpl builder) {
                            builder.dismiss();
                            if (activityCallback != null) {
                                activityCallback.onCancel();
                            }
                            if (fragmentCallback != null) {
                                fragmentCallback.onCancel();
                            }
                        }
                    })
                    .show().setCancelable(false);
        } else {  // 否则直接请求授权
            ActivityCompat.requestPermissions(this, permissionsNotGranted.toArray(new String[]{}), 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 1 is handled, and only while a callback is pending.
        if (requestCode == 1 && ((activityCallback != null) || (fragmentCallback != null))) {
            List<String> successPermissions = new ArrayList<>();
            // grantResults is parallel to permissions. Empty arrays count as not granted.
            for (int i = 0; i < permissions.length; i++) {
                String permission = permissions[i];
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) { // 授权成功
                    successPermissions.add(permission);
                }
            }
            // If every requested permission is granted, onGranted is called; otherwise onDenied
            // receives the granted subset. For example, if CAMERA and STORAGE were requested and
            // only CAMERA was granted, onDenied gets [CAMERA].
            if (permissions.length > 0 && successPermissions.size() == permissions.length) { // 授权成功
                if (activityCallback != null) {
                    activityCallback.onGranted();
                }
                if (fragmentCallback != null) {
                    fragmentCallback.onGranted();
                }
            } else { // 授权失败
                if (activityCallback != null) {
                    activityCallback.onDenied(successPermissions);
                }
                if (fragmentCallback != null) {
                    fragmentCallback.onDenied(successPermissions);
                }
            }
            // The slots are cleared so that a later result cannot reach callbacks from an earlier
            // request.
            activityCallback = null;
            fragmentCallback = null;
        }
    }

    /**
     * 动态权限申请
     */
    public void requestPermissions(final Map<String, String> mapPermissions, PermissionCallback callback) {
        requestPermissions(mapPermissions, callback, false);
    }

    /**
     * 动态权限申请
     */
    public void requestPermissions(final Map<String, String> mapPermissions,
                                   PermissionCallback callback, boolean isFragment) {
        // Returns without calling the callback for a null or empty map.
        if (mapPermissions == null || mapPermissions.size() == 0) {
            return;
        }
        // Storing into one slot and nulling the other ensures only the current requester is
        // notified.
        if (isFragment) {
            this.activityCallback = null;
            this.fragmentCallback = callback;
        } else {
            this.activityCallback = callback;
            this.fragmentCallback = null;
        }
        if (checkAllPermissionsGranted(mapPermissions)) {  // 已经拥有权限
            // When everything is already granted, onGranted is called directly without a system
            // request, and the stored slot stays set.
            if (callback != null) {
                callback.onGranted();
            }
        } else { // 没有权限
            requestMissingPermissions(mapPermissions);
        }
    }
}
