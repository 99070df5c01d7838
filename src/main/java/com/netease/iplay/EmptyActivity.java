/*
 * Activity that asks for the phone-state permission and then tries a shared login. If the
 * permission is granted, it registers handler with LoginManager and requests tickets, keeping the
 * returned request id. If the permission is denied or the request cancelled, it opens the login
 * screen and finishes. handler turns a ticket reply into LoginAccount objects, stores them with
 * AccountManager and opens the share-login screen, or else falls back to the login screen. After
 * any message it unregisters itself, resets the pending id and finishes the activity.
 */
package com.netease.iplay;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.netease.iplay.base.BaseActivity;
import com.netease.iplay.base.PermissionCallback;
import com.netease.iplay.common.MyApplication;
import com.netease.iplay.util.AccountManager;
import com.netease.iplay.util.NetworkUtils;
import com.netease.loginapi.LoginAccount;
import com.netease.loginapi.LoginManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmptyActivity extends BaseActivity {

    /**
     * -1 means no ticket request is pending. It is set from getTickets and compared with msg.arg2
     * for network errors.
     */
    private int pendingRequestId = -1;

    /**
     * Maps each permission to request to the hint shown for it; READ_PHONE_STATE is the only
     * entry.
     */
    private static final Map<String, String> permissionHints = new HashMap<>();

    static {
        // Filled when the class is first loaded, so MyApplication.getInstance() must already
        // return the application at that point.
        permissionHints.put(Manifest.permission.READ_PHONE_STATE, MyApplication.getInstance().getApplicationContext().getString(R.string.shareLoginPermissionHint));
    }
    public static void start(Context context) {
        context.startActivity(new Intent(context, EmptyActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_empty);
        findViewById(R.id.content).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {//Consumes click event so user won't interact with window under this.
            }
        });
        PermissionCallback callback = new PermissionCallback() {
            @Override
            public void onGranted() {
                // The handler is registered before the ticket request is sent, so the reply
                // message has a receiver.
                LoginManager.getInstance().registerHandler(handler);
                pendingRequestId = LoginManager.getInstance().getTickets();
            }

            @Override
            public void onDenied(List<String> list) {
                openLoginAndFinish();
            }

            @Override
            public void onCancel() {
                openLoginAndFinish();
            }
        };
        // BaseActivity receives the hint map and the callback; one of the three callback methods
        // decides the next step.
        this.requestPermissions(permissionHints, callback);
    }


    /**
     * Created with the looper of the thread that builds the activity, so its messages are handled
     * there.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Log.v(this.toString(), "handle call back happen");
            // Per the log texts, 109 is a successful ticket reply and 409 a failed ticket request;
            // 501 and 502 lead to the network error toast.
            switch (msg.what) {
                case 109: {
                    Log.v(this.toString(), "HANDLER_REQUEST_TICKETS_SUCCESS");
                    // msg.obj is read as a JSON array string.
                    String ticketsStr = msg.obj.toString();

                    List<LoginAccount> list = new ArrayList<>();
                    JSONArray jsonArray = null;
                    try {
                        jsonArray = new JSONArray(ticketsStr);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    for (int i = 0; i < jsonArray.length(); i++) {
                        try {
                            JSONObject obj = (JSONObject) jsonArray.get(i);
                            // An element without a "logo" string throws and is skipped. The other
                            // fields use optString, which gives an empty string when a field is
                            // missing.
                            LoginAccount loginAccount = new LoginAccount(obj.getString("logo"), obj.optString("product"), obj.optString("productName"), obj.optString("scheme"), obj.optString("ticket"), obj.optString("uico"), obj.optString("username"));
                            list.add(loginAccount);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // The accounts are stored with AccountManager before the share-login screen
                    // starts, so that screen can read them.
                    if (list.size() >0) {
                        Log.v("ticket", "get ticket success :"+list.size());
                        Intent iShareLogin = new Intent(EmptyActivity.this, ShareLoginActivity_.class);
                        AccountManager.setAccounts(list);
                        EmptyActivity.this.startActivity(iShareLogin);
                    } else {
                        Log.v(this.toString(), "msg.obj list size == 0");
                        EmptyActivity.this.startActivity(new Intent(EmptyActivity.this, LoginActivity_.class));
                        if (NetworkUtils.getInstance() != null)
                            NetworkUtils.getInstance().dismissLoading();
                    }
                }
                break;
                case 409:
                    EmptyActivity.this.startActivity(new Intent(EmptyActivity.this, LoginActivity_.class));
                    Log.v(this.toString(), "request tickets failed");
                    break;
                case 501:
                case 502:
                    // only errors of our own ticket request are reported
                    if (msg.arg2 == pendingRequestId) {
                        if (NetworkUtils.getInstance() != null)
                            NetworkUtils.getInstance().cancelLoading();
                        Toast.makeText(EmptyActivity.this, R.string.tip_network_err, Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    break;
            }
            // This runs for every message, unknown codes included, so after handling one message
            // the activity detaches and finishes.
            LoginManager.getInstance().unregisterHandler(handler);
            pendingRequestId = -1;
            EmptyActivity.this.finish();
            // Returning false lets Handler.handleMessage run as well; the plain Handler used here
            // does nothing in that method.
            return false;
        }
    });

    @Override
    protected void onDestroy() {
        // Detaches the handler and drops queued messages, so none of them reach this activity
        // after it is destroyed.
        LoginManager.getInstance().unregisterHandler(handler);
        handler.removeCallbacksAndMessages(null);
        pendingRequestId = -1;
        super.onDestroy();
    }

    /**
     * 打开登入界面，并finish 此Empty界面
     */
    private void openLoginAndFinish() {
        startActivity(new Intent(this, LoginActivity_.class));
        finish();
    }
}
