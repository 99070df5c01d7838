/*
 * Logs a user in in two stages: an account and password login through a login library on its own
 * looper thread, then, if that succeeds, a server login using the library's id, key and token that
 * fetches the profile, stores the session cookie and logs into the forum. handlerCallback turns
 * the library's reply into a STATE and starts this task; runTask does the network work off the UI
 * thread; onTaskResult saves the profile, registers a push alias, broadcasts a login event and
 * reports the final STATE. isContextFinished skips the first stage and treats it as successful.
 * The task can be executed only once, by one of these two paths.
 */
package com.netease.iplay.login;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.netease.iplay.api.ApiClient;
import com.netease.iplay.bbs.api.BbsApi;
import com.netease.iplay.base.BaseAsyncTask;
import com.netease.iplay.common.AppSettings;
import com.netease.iplay.common.DeviceInfo;
import com.netease.iplay.entity.UserInfoEntity;
import com.netease.iplay.retrofit.response.ApiResponse;
import com.netease.iplay.store.FavoriteStore;

import java.io.IOException;

import okhttp3.Headers;
import retrofit2.Call;
import retrofit2.Response;

public class LoginTask extends BaseAsyncTask<Void, Void, Void> {
	/**
	 * NO_NICKNAME means the server login worked but the profile has no nickname.
	 */
	public static enum STATE
	{
		LOGOUT_SUCCESS,
		LOGIN_SUCCESS,
		LOGIN_ERROR,
		NETWORK_ERROR,
		NO_NICKNAME
	}
	public static interface LoginStateListener
	{
		void onLoginResult(STATE state);
	}
	private LoginStateListener listener;
	private String account;
	private String password;
	/**
	 * Set by the message handler or isContextFinished before execution, rewritten in runTask, and
	 * read in onTaskResult.
	 */
	private STATE state;
	private UserInfoEntity userInfo;
	public void setLoginListener(LoginStateListener listener){
		this.listener = listener;
	}
	public LoginTask(Context context,String account,String password)
	{
		super(context);
		this.account = account;
		this.password = password;
	}
	public void isContextFinished(){
		state = STATE.LOGIN_SUCCESS;
		executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	private volatile Handler handler;
	public void startLoginThread(){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// prepare must come before the Handler is built on this thread; loop blocks until
				// handleMessage quits the looper.
				Looper.prepare();
		        handler = new Handler(handlerCallback);
				com.netease.loginapi.LoginManager.getInstance().registerHandler(handler);
				com.netease.loginapi.LoginManager.getInstance().ursLogin(account, password);
				Looper.loop();
			}
		}).start();
	}
	private Handler.Callback handlerCallback = new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			// The first reply quits this thread's looper and unregisters the handler; the switch
			// still handles that reply.
			if(handler!=null){
				handler.getLooper().quit();
				com.netease.loginapi.LoginManager.getInstance().unregisterHandler(handler);
				handler = null;
			}
			// Codes not listed leave state unchanged, which is null when started by
			// startLoginThread, so runTask then skips the server stage.
			switch(msg.what){	
			case 106:
				state = STATE.LOGIN_SUCCESS;
				break;
			case 108:
				state = STATE.LOGOUT_SUCCESS;
				break;
			case 406:
				state = STATE.LOGIN_ERROR;
				break;
			case 501:
			case 502:
				state = STATE.NETWORK_ERROR;
				break;
			}
			executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			return true;
		}
	};
	@Override
	protected Void runTask(Void... params) {
		// Only LOGIN_SUCCESS from the message stage leads to the server login; other states reach
		// onTaskResult unchanged.
		if(state == STATE.LOGIN_SUCCESS) {
			// Synchronous call; it runs on the task's worker thread.
			Call<ApiResponse<UserInfoEntity>> request = com.netease.iplay.retrofit.ApiClient.getApiService().login(
					com.netease.loginapi.LoginConfig.getId(),
					com.netease.loginapi.LoginConfig.getKey(),
					com.netease.loginapi.LoginConfig.getToken());
			try {
				Response<ApiResponse<UserInfoEntity>> response = request.execute();
				// An HTTP error status counts as LOGIN_ERROR and returns at once, skipping the
				// nickname and forum steps.
				if(!response.isSuccessful()) {
						state = STATE.LOGIN_ERROR;
						return null;
					}
					ApiResponse<UserInfoEntity> resp = response.body();
					// Only code 0 means success; any other code is mapped to NETWORK_ERROR.
					switch (resp.code) {
						case 0: {
							//保存sessionid
							Headers headers = response.headers();
							String cookie = headers.get("Set-Cookie");
							// Keeps the text from "session" up to the next semicolon or the end, e.g. "a=1;
							// session=xyz; path=/" gives "session=xyz".
							if (cookie != null && cookie.indexOf("session") >= 0) {
								cookie = cookie.substring(cookie.indexOf("session"));
								int end = cookie.indexOf(";");
								if (end >= 0) {
									cookie = cookie.substring(0, end);
								}
								if (!TextUtils.isEmpty(cookie)) {
									FavoriteStore.setLoginSession(contextRef.get(), cookie);
								}
							}
							userInfo = resp.info;
							// A success reply without a profile still counts as LOGIN_ERROR.
							if (userInfo == null) {
								state = STATE.LOGIN_ERROR;
								break;
							}
							userInfo.setAccount(userInfo.getUsername());
							state = STATE.LOGIN_SUCCESS;
							break;
						}
						default:
							state = STATE.NETWORK_ERROR;
							break;
					}
				}
				catch(IOException e){
					e.printStackTrace();
					state = STATE.NETWORK_ERROR;
				}
				// Also reached after an IOException, but state is then NETWORK_ERROR so this block
				// is skipped.
				if(state == STATE.LOGIN_SUCCESS)
				{
					// An empty nickname stops here with NO_NICKNAME before the forum login;
					// otherwise the nickname is copied into both nickname fields.
					if(TextUtils.isEmpty(userInfo.getNickname()))
					{
						state = STATE.NO_NICKNAME;
					}
					else
					{
						userInfo.setPidNickname(userInfo.getNickname());
						userInfo.setKidNickname(userInfo.getNickname());
						ApiClient.getInstance();
						// The shared form hash is cleared before the forum login; a non-200 forum
						// reply is only reported and does not change state.
						ApiClient.formHash = "";
						if(BbsApi.getInstance().login(com.netease.loginapi.LoginConfig.getToken(),com.netease.loginapi.LoginConfig.getId()).code != 200)
						{
							com.netease.b.a.b().b("forum_login_failed");
						}
					}

			}
		}
	
		return null;
	}

	@Override
	protected void onTaskResult(Void result) {
		// The profile is saved whenever the server returned one, including the NO_NICKNAME case.
		if(userInfo!=null)
		{
			AppSettings.saveUserInfo(userInfo);
		}
		if(state == STATE.LOGIN_SUCCESS){
			// The push alias goes through one of two push clients depending on a device check, and
			// is skipped for an empty username.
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
		// The listener hears every outcome, failures included.
		if(listener!=null)
		{
			listener.onLoginResult(state);
		}
	}
	
}
