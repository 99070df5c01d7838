/*
 * Uploads an edited profile (nickname and three logo URLs) and, when the server answers with code
 * 0, saves it locally and redoes the forum login. On the UI side a success then registers a push
 * alias and broadcasts the login event. Any other code keeps the server's info and code, and the
 * callback receives the outcome in every case.
 */
package com.netease.iplay.login;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.netease.iplay.api.ApiClient;
import com.netease.iplay.api.ApiResult;
import com.netease.iplay.bbs.api.BbsApi;
import com.netease.iplay.base.BaseAsyncTask;
import com.netease.iplay.common.AppSettings;
import com.netease.iplay.common.DeviceInfo;
import com.netease.iplay.entity.UserInfoEntity;

public class UserInfoUploadTask extends BaseAsyncTask<Void, Void, Void> {
	private UserInfoEntity userInfo;
	private boolean success;
	/**
	 * Filled only on failure, together with resultCode.
	 */
	private Object resultData;
	private int resultCode;
	public interface UploadCallback
	{
		void onResult(boolean success,Object data,int code);
	}
	private UploadCallback callback;
	public void setCallback(UploadCallback callback)
	{
		this.callback = callback;
	}
	public UserInfoUploadTask(Context context,UserInfoEntity userInfo)
	{
		super(context);
		this.userInfo = userInfo;
	}
	@Override
	protected Void runTask(Void... params) {
		ApiResult result = ApiClient.getInstance().updateUserInfo(userInfo.getNickname(), userInfo.getLarge_logo_url(), userInfo.getMiddle_logo_url(), userInfo.getSmall_logo_url());
		switch(result.code)
		{
		case 0:
			success = true;
			break;
		default:
			success = false;
			resultData = result.info;
			resultCode = result.code;
			break;
		}
		// A failed forum login is only reported; success stays true.
		if(success)
		{
			AppSettings.saveUserInfo(userInfo);
			ApiClient.getInstance();
			ApiClient.formHash = "";
			if(BbsApi.getInstance().login(com.netease.loginapi.LoginConfig.getToken(),com.netease.loginapi.LoginConfig.getId()).code != 200)
			{
				com.netease.b.a.b().b("forum_login_failed");
			}
		}
		return null;
	}
	@Override
	protected void onTaskResult(Void result) {
		if(success)
		{
			// Same alias step as after login: one of two push clients by device check, skipped for
			// an empty username.
			if(DeviceInfo.isXiaomi(getContext()))
			{
			    if(!TextUtils.isEmpty(userInfo.getUsername()))
			    com.xiaomi.mipush.sdk.MiPushClient.setAlias(contextRef.get(), userInfo.getUsername(),null);
			}
			else
			{
			    if(!TextUtils.isEmpty(userInfo.getUsername()))
			    com.netease.npnssdk.interfaces.b.a(userInfo.getUsername(), null);
			}
			contextRef.get().sendBroadcast(new Intent("com.netease.iplay.EVENT_LOGIN"));
		}
		if(callback!=null)
		{
			callback.onResult(success,resultData,resultCode);
		}
	}

}
