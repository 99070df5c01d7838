/*
 * Base fragment that provides a one-shot change flag, a lazily created loading dialog, and
 * permission requests. Permission requests are delegated to the host BaseActivity, which stores
 * the callback in its fragment slot and reports the result there.
 */
package com.netease.iplay.base;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.netease.iplay.common.Toaster;
import com.netease.iplay.leaf.lib.widget.LoadingDialog;

import java.util.Map;

public abstract class BaseFragment extends Fragment implements DialogInterface.OnDismissListener {

    private boolean isChange = false;
    private LoadingDialog loading;
    private PermissionCallback mCallback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void markChanged() {
        isChange = true;
    }

    /**
     * One-shot read: after markChanged, this returns true once and then false until the next
     * markChanged.
     */
    public boolean readAndInitChange() {
        if (isChange) {
            isChange = !isChange;
            return true;
        }
        return false;
    }

    protected void alert(String errorMsg) {
        Toaster.showNetworkFailTextToast(getActivity(), errorMsg);
    }

    private LoadingDialog getLoadingDialog() {
        if (loading == null) {
            // The dialog is bound to the activity current at first use and reused afterwards.
            loading = new LoadingDialog(getActivity());
            loading.setOnDismissListener(this);
        }
        return loading;
    }

    public LoadingDialog showLoading() {
        // The default message is "加载中...", and the defaults are not cancellable on outside touch
        // but cancellable.
        return showLoading("加载中...");
    }

    public LoadingDialog showLoading(String mes) {
        return showLoading(mes, false, true);
    }

    public LoadingDialog showLoading(String mes, boolean canceledOnTouchOutside, boolean canCanceled) {
        LoadingDialog loadingDialog = getLoadingDialog();
        // The first flag goes to setCancelable and the second to setCanCancel.
        loadingDialog.setCancelable(canceledOnTouchOutside);
        loadingDialog.setCanCancel(canCanceled);
        loadingDialog.setMessage(mes);
        loadingDialog.show();
        return loadingDialog;
    }

    public void dismissLoading() {
        if (loading != null) {
            loading.dismiss();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        // empty
    }

    protected boolean isActivityFinished() {
        // A detached fragment has no activity, so it counts as finished.
        return getActivity() == null || getActivity().isFinishing();
    }

    public void requestPermissions(final Map<String, String> mapPermissions, PermissionCallback callback) {
        this.mCallback = callback;
        // If the host is finishing or is not a BaseActivity, nothing is requested and the callback
        // is never called.
        if (!isActivityFinished()
                && getActivity() instanceof BaseActivity) {
            ((BaseActivity)getActivity()).requestPermissions(mapPermissions, mCallback, true);
        }
    }
}
