/*
 * Exposes this WebView to page scripts under the name jsbridge, so a page can call postMessage.
 * Each call is wrapped in a JsMessage and posted to jsHandler, which runs dispatchJsMessage on the
 * thread that owns the handler. dispatchJsMessage sends selectTicket to
 * defaultCallback.onTicketSelected with the ticket read from the JSON params, and sends close or
 * closeWebView to onClose, so setDefaultCallback must be called before the page sends these.
 * Detaching from the window drops pending messages and nulls the handler, so later page calls are
 * ignored, and it closes the ticket callback if one was set.
 */
package com.netease.loginapi.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.netease.jsbridge.JsMessage;
import com.netease.jsbridge.TicketCallback;
import com.netease.loginapi.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareLoginWebView extends WebView {

	private TicketCallback ticketCallback;
	private LoginCallbackAdapter defaultCallback;
	private int messageId;
	/**
	 * Built with the no-argument constructor, so it is bound to the looper of the thread that
	 * constructs this view. Message code 1000 carries a JsMessage, and other codes are ignored.
	 */
	private Handler jsHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			Logger.debug("LoginWebView", "handle js message");
			switch (msg.what) {
			case 1000:
				dispatchJsMessage((JsMessage)msg.obj);
				break;
			default:
				break;
			}
		}
	};
	
	public ShareLoginWebView(Context context) {
		this(context, null);
	}

	public ShareLoginWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Registers this object under the script name jsbridge; only methods marked
		// @JavascriptInterface, here postMessage, can be called from the page.
		addJavascriptInterface(this, "jsbridge");
	}

	public void setMessageId(int id){
		messageId = id;
	}

	public void setDefaultCallback(LoginCallbackAdapter callback){
		defaultCallback = callback;
	}

	public void setTicketCallback(TicketCallback callback){
		ticketCallback = callback;
	}

	/**
	 * The page's call (jsbridge.postMessage(method, params, id)), handed to jsHandler as message
	 * 1000; a page calls in on its own thread.
	 */
	@JavascriptInterface
	public void postMessage(String method, String params, int id){
		JsMessage msg = new JsMessage();
		msg.method = method;
		msg.params = params;
		msg.id = id;
		// Read once into a local because onDetachedFromWindow can set jsHandler to null between
		// the check and the send.
		Handler handler = jsHandler;
		if(handler != null){
			handler.obtainMessage(1000, msg).sendToTarget();
		}
	}
	
	/**
	 * 分发js回调消息
	 * @param msg
	 */
	private void dispatchJsMessage(JsMessage msg){
		
		String action = msg.method;
		if(action.equals("selectTicket")){
			String str = msg.params;
			// Keeps the page's id from the latest selectTicket message, overwriting any value set
			// through setMessageId.
			messageId = msg.id;
			try {
				// Params must be a JSON object with a string field ticket, e.g. {"ticket":"abc"}
				// leads to onTicketSelected("abc"). Malformed JSON or a missing field is logged,
				// and no callback runs.
				JSONObject json = new JSONObject(str);
				String ticket = json.getString("ticket");
				Logger.debug("LoginWebView", "select ticket");
				defaultCallback.onTicketSelected(ticket);
			} catch (JSONException e) {
				Logger.error("LoginWebView", Logger.getStackTraceString(e));
			}
		} else if(action.equals("close")){
			defaultCallback.onClose();
		} else if(action.equals("closeWebView")){
			defaultCallback.onClose();
		} else{
			Logger.debug("LoginWebView", "cannot find methiod: " + action);
		}
	}
	
	@Override
	protected void onDetachedFromWindow() {
		// Queued messages are removed before the handler is nulled, so nothing is dispatched after
		// detach; postMessage then sees null and drops the call.
		if(jsHandler != null){
			jsHandler.removeCallbacksAndMessages(null);
			jsHandler = null;
		}
		
		if(ticketCallback != null){
			ticketCallback.close();
		}
		super.onDetachedFromWindow();
	}
	
	/**
	 * No-op base class, so callers override only the events they need.
	 */
	public static class LoginCallbackAdapter{
		public void onClose(){}
		public void onTicketSelected(String ticket){}
	}
}
