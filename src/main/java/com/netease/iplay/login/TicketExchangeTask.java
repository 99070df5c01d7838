/*
 * Exchanges the login library's mobile token for a ticket: it encrypts "token=..." with the client
 * key, sends it with the id as query parameters, and on retCode "200" decrypts the returned ticket
 * with the same key. runTask does the HTTP and crypto work off the UI thread and records success
 * and ticket; onTaskResult then calls onSuccess with the ticket or onFailure. Each early return
 * and each caught IOException or JSONException leaves success false, which leads to onFailure.
 */
package com.netease.iplay.login;

import android.content.Context;
import android.text.TextUtils;

import com.netease.iplay.base.BaseAsyncTask;
import com.netease.iplay.exception.IplayException;
import com.netease.iplay.retrofit.HttpUtils;
import com.netease.iplay.util.EncodeUtils;

import java.io.IOException;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class TicketExchangeTask extends BaseAsyncTask<Void,Void,Void> {
	String exchangeUrl = "https://reg.login.example/interfaces/mobileapp/exchangeTicketByMobToken.do";
	private boolean success = false;
	private String ticket;
	public static interface TicketCallback{
		void onSuccess(String ticket);
		void onFailure();
	}
	public TicketCallback callback;
	public void setCallback(TicketCallback callback)
	{
		this.callback = callback;
	}
	public TicketExchangeTask(Context context)
	{
		super(context);
	}
	@Override
	protected Void runTask(Void... params) throws IplayException {
		List<Map.Entry<String, String>> paramsList = new ArrayList<Map.Entry<String, String>>();
		paramsList.add(new AbstractMap.SimpleEntry<String, String>("id",com.netease.loginapi.LoginConfig.getId()));
		String tokenstr = "token="+com.netease.loginapi.LoginConfig.getToken();
		// The key is decoded before the try block; a null result ends the task with success false.
		byte[] clientKey = EncodeUtils.decode((com.netease.loginapi.LoginConfig.getKey()));
		byte[] originData;
		try {
			if(clientKey == null)
				return null;
			originData = EncodeUtils.encrypt(tokenstr.getBytes("utf-8"), clientKey);
			String encryptPara = EncodeUtils.encode(originData);
			if(TextUtils.isEmpty(encryptPara))
				return null;
			paramsList.add(new AbstractMap.SimpleEntry<String, String>("params",encryptPara));
			Response response = HttpUtils.get(exchangeUrl,paramsList);
			// A failed response is closed here; on success the body is read once as a string.
			if(!response.isSuccessful())
			{
				response.close();
				return null;
			}
			String result = response.body().string();
			JSONObject jsonObject = new JSONObject(result);
			String retcode = jsonObject.getString("retCode");
			// retCode is compared as text; any other value leaves success false without an error.
			if("200".equals(retcode))
			{
				ticket = jsonObject.getString("ticket");
				byte[] value = EncodeUtils.decode(ticket);
				// The decrypted bytes become a String using the platform default charset.
				ticket = new String(EncodeUtils.decrypt(value,clientKey));
				success = true;
			}
			
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onTaskResult(Void result) {
		if(success)
		{
			if(callback!=null)
				callback.onSuccess(ticket);
		}
		else
		{
			if(callback!=null)
				callback.onFailure();
		}
	}

}
