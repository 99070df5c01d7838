/*
 * Implements the login API by giving each request a new worker thread that builds a URL, makes the
 * HTTP call, checks or decrypts the reply and reports the outcome to registered Android handlers
 * through notifyHandlers. Every public request method takes a new id from a shared static counter
 * and returns it at once, and replies carry that id so callers can match them. getTickets and
 * ursLogin need an id stored in LoginConfig first. Without one, they set a pending flag and start
 * initMobApp, and notifyHandlers replays them when that init reports 101. Values the server
 * returns, such as id, key, username and token, are written to LoginConfig rather than kept in
 * this object.
 */
package com.netease.loginapi;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.netease.loginapi.url.UrlBuilder;
import com.netease.loginapi.http.HttpCodeException;
import com.netease.loginapi.http.HttpRequester;
import com.netease.loginapi.util.AesUtil;
import com.netease.loginapi.util.DeviceUtil;
import com.netease.loginapi.util.RsaUtil;
import com.netease.loginapi.util.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Apart from the handler map and the pending-request fields, this object holds no login state;
 * anything persisted goes through LoginConfig's static methods.
 */
public class LoginApiImpl implements LoginApi {
    final static String TAG = "NELoginAPIImpl";
    /**
     * The application context passed in by LoginManager, used for connectivity checks, URL
     * building and the device and AES helpers.
     */
    private Context context;
    /**
     * 非线程安全
     */
    WeakHashMap<Handler, Void> handlers = new WeakHashMap();

    /**
     * Only stores the context; nothing is sent until a request method is called.
     */
    public LoginApiImpl(Context systemContext) {
        context = systemContext;
    }

    /**
     * Set when a request must wait for initMobApp. notifyHandlers clears the flag on the next
     * initMobApp notification and either replays the request or reports it failed.
     */
    private boolean pendingUrsLogin = false; // pending flag for ursLogin, set when initMobApp has to run first
    private String ursAccount = null; // account and password for ursLogin while pending
    private String ursPassword = null;
    private boolean pendingTickets = false; // pending flag for getTickets
    private final Set<Integer> initRequests = Collections.synchronizedSet(new HashSet<Integer>()); // initMobApp requests not yet notified

    /**
     * Static, so ids keep rising across every instance in the process; past Integer.MAX_VALUE the
     * increment wraps to Integer.MIN_VALUE.
     */
    static int requestCounter = 0;

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public void registerHandler(Handler handler) {
        if (handler != null) {
            // Takes the same lock notifyHandlers holds while copying the keys, so a registration
            // never lands in the middle of that copy; unreferenced handlers also drop out by
            // themselves because the map's keys are weak.
            synchronized (handlers) {
                handlers.put(handler, null); // add handler to handlers list
            }
        }
    }

    @Override
    public void unregisterHandler(Handler handler) {
        if (handler != null) {
            synchronized (handlers) {
                handlers.remove(handler); // remove already added handler
            }
        }
    }

    /**
     * Synchronized, so two callers on this object never get the same id; with the counter at 4 the
     * call returns 4 and leaves 5.
     */
    private synchronized int nextRequestId() {
        return requestCounter++;
    }

    /**
     * Public but not part of LoginApi; it is also started internally by getTickets and ursLogin
     * whenever LoginConfig has no stored id.
     */
    public int initMobApp() {
        Logger.debug(TAG, "requestInitMobApp");

        // The id goes into initRequests before the network check, so even the immediate offline
        // 501 counts as the init outcome for a request that is waiting on it.
        final int requestId = nextRequestId();
        initRequests.add(requestId);

        // When offline, the 501 is delivered synchronously on the caller's thread before this
        // method returns.
        if (!isNetworkAvailable()) {
            // http request unreachable
            sendStatus(requestId, 501);
        } else {
            // No pool or cancellation: every call starts its own thread, which runs until it sends
            // exactly one notification or replays a pending request.
            Thread initMobThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String request = UrlBuilder.buildInitSdkUrl(context);

                        // A null URL reports 401 with -1 as the response code and skips the
                        // network call.
                        if (request == null) {
                            notifyHandlers(requestId, 401, -1, "request url is null");
                        } else {
                            Logger.debug(TAG, "req url: " + request);

                            String response = null;
                            // An HTTP status failure reports 502 with the HTTP status in arg1,
                            // then returns early so no JSON parse is attempted.
                            try {
                                long start = System.currentTimeMillis();
                                response = HttpRequester.getInstance().get(request);
                                long cost = System.currentTimeMillis() - start;
                                logTiming("requestInitMobApp cost time:\t" + cost + "\n");
                            } catch (HttpCodeException he) {
                                Logger.error(TAG, he.getStatusCode() + he.toString());
                                notifyHandlers(requestId, 502, he.getStatusCode(), he.toString());
                                return;
                            }

                            // A missing result or msg field throws JSONException here, which the
                            // outer catch reports as 401 with -1.
                            JSONObject jsonObject = new JSONObject(response);
                            int result = jsonObject.getInt("result");
                            String msg = jsonObject.getString("msg");

                            Logger.debug(TAG, "resp: " + response);

                            // For result 201, msg is treated as ciphertext: the rk field is
                            // RSA-decrypted with the stored client private key into a session AES
                            // key, and that key decrypts msg into JSON holding id, key and sign.
                            if (result == 201) {
                                String sessionEncryptKey = RsaUtil.decryptByPrivateKey(jsonObject.getString("rk"), LoginConfig.getClientPrivateKey());
                                String resp = AesUtil.decrypt(msg, sessionEncryptKey);

                                JSONObject req = new JSONObject(resp);
                                final String id = req.getString("id");
                                final String key = req.getString("key");
                                final String sign = req.getString("sign");

                                // Verification covers the plain concatenation of id and key, so id
                                // "a1" with key "k9" is checked as "a1k9" against sign with the
                                // server public key.
                                if (RsaUtil.verifySignature(LoginConfig.getServerPublicKey(), sign, id + key)) {
                                    // Both values are stored before the 101 goes out, so a request
                                    // replayed by notifyHandlers finds hasNoId false and proceeds
                                    // instead of starting another init.
                                    LoginConfig.setId(id);
                                    LoginConfig.setKey(key);
                                    notifyHandlers(requestId, 101, 0, null); // success
                                } else {
                                    Logger.debug(TAG, "verify sign fail");
                                    sendStatus(requestId, 401); // sign fail
                                }
                            } else {
                                // Any other result passes the server's result code in arg1 and its
                                // msg text as the payload.
                                notifyHandlers(requestId, 401, result, msg); // response result fail
                            }
                        }
                    } catch (Exception e) {
                        Logger.error(TAG, Logger.getStackTraceString(e));
                        // Covers decryption, JSON and verification failures alike, all reported as
                        // 401 with -1 and the exception text.
                        notifyHandlers(requestId, 401, -1, e.toString()); // exception when do request
                    }
                }
            });
            initMobThread.start();
        }

        // Returned before the worker finishes; only the offline path has already notified handlers
        // by this point.
        return requestId;
    }

    @Override
    public int getTickets() {
        Logger.debug(TAG, "requestGetTickets");

        final int requestId = nextRequestId();

        if (!isNetworkAvailable()) {
            sendStatus(requestId, 501);
        } else if (LoginConfig.hasNoId()) {
            pendingTickets = true; // set pending flag, call getTickets after initMobApp
            // The id returned to this caller never appears in a message on this path: the init
            // outcome comes under initMobApp's id, and a replayed getTickets takes a new id.
            initMobApp();
        } else {
            Thread getTicketThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String request = UrlBuilder.buildQueryLoginInfoUrl(context);
                        Logger.debug("getTickets", "url: " + request);

                        if (request == null) {
                            notifyHandlers(requestId, 409, -1, "request url is null");
                        } else {
                            String response = null;
                            try {
                                StringBuilder meta = new StringBuilder();
                                String imei = DeviceUtil.getDeviceId2(context);
                                String androidId = DeviceUtil.getAndroidId(context);
                                String macAddress = DeviceUtil.getMacAddress3(context);
                                String model = DeviceUtil.getModel();
                                Logger.debug(TAG, imei + ", " + androidId + ", " + macAddress + ", " + model);

                                // All four device values must be non-empty; if any one is empty,
                                // the request ends with 409 before any network call.
                                if (TextUtils.isEmpty(imei) || TextUtils.isEmpty(androidId)
                                        || TextUtils.isEmpty(macAddress) || TextUtils.isEmpty(model)) {
                                    Logger.debug(TAG, "get tickets uniqueId invalid");
                                    notifyHandlers(requestId, 409, -1, "uniqueId is not complete");
                                    return;
                                } else {
                                    // Builds query-style text such as
                                    // imei=1&androidid=2&macaddr=3&model=X, which is AES-encrypted
                                    // through StringUtil and sent along with the URL.
                                    meta.append("imei=").append(imei);
                                    meta.append("&androidid=").append(androidId);
                                    meta.append("&macaddr=").append(macAddress);
                                    meta.append("&model=").append(model);
                                }

                                Logger.debug(TAG, "get tickets meta: " + meta.toString());

                                long start = System.currentTimeMillis();
                                // Timing covers only the HTTP call, not the device lookups above.
                                response = HttpRequester.getInstance().getWithMeta(request, StringUtil.encryptAes(context, meta.toString()));
                                long cost = System.currentTimeMillis() - start;
                                logTiming("requestGetTickets cost time:\t" + cost + "\n");
                            } catch (HttpCodeException he) {
                                Logger.error(TAG, he.getStatusCode() + he.toString());
                                notifyHandlers(requestId, 502, he.getStatusCode(), he.toString());
                                return;
                            }

                            Logger.info(TAG, "get tickets result: " + response);

                            JSONObject jsonObject = new JSONObject(response);

                            int result = jsonObject.getInt("result");
                            // optString is used here, so a missing msg gives an empty string
                            // instead of throwing, unlike initMobApp and exchangeToken, which use
                            // getString.
                            String msg = jsonObject.optString("msg");

                            if (result == 201) {
                                // On 201 the msg is AES-decrypted and trimmed into JSON array
                                // text; text that is not an array throws and ends as 409 through
                                // the catch.
                                String resp = StringUtil.decryptAes(context, msg).trim();

                                List<LoginAccount> loginAccountList = new ArrayList<LoginAccount>();
                                JSONArray array = new JSONArray(resp);
                                Logger.debug(TAG, "tickets: " + array.length());
                                // Every element is checked: one that is not a JSON object, or one
                                // without a logo field, throws and turns the whole request into
                                // 409, while the other fields default to empty strings.
                                for (int index = 0; index < array.length(); index++) {
                                    JSONObject obj = (JSONObject) array.get(index);
                                    LoginAccount la = new LoginAccount(obj.getString("logo")
                                            , obj.optString("product")
                                            , obj.optString("productName")
                                            , obj.optString("scheme")
                                            , obj.optString("ticket")
                                            , obj.optString("uico")
                                            , obj.optString("username"));
                                    loginAccountList.add(la);
                                }

                                // Handlers get the decrypted array text as the payload, along with
                                // status 109.
                                notifyHandlers(requestId, 109, 0, resp);
                            } else {
                                notifyHandlers(requestId, 409, result, msg);
                            }
                        }
                    } catch (Exception e) {
                        Logger.error(TAG, Logger.getStackTraceString(e));
                        notifyHandlers(requestId, 409, -1, e.toString()); // exception when do request
                    }
                }
            });
            getTicketThread.start();
        }

        return requestId;
    }

    @Override
    public int exchangeToken(final String token) {
        Logger.debug("NELoginAPIImpl", "requestExchangeToken");

        final int requestId = nextRequestId();

        if (!isNetworkAvailable()) {
            sendStatus(requestId, 501);
        } else {
            Thread exchangeTokenThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The token is put into the URL by UrlBuilder; a null URL ends with 410
                        // and makes no network call.
                        String request = UrlBuilder.buildExchangeTokenUrl(context, token);

                        if (request == null) {
                            notifyHandlers(requestId, 410, -1, "request url is null");
                        } else {
                            String response = null;
                            try {
                                long start = System.currentTimeMillis();
                                response = HttpRequester.getInstance().post(request, DeviceUtil.encryptDeviceInfo(context, "exchageToken"));
                                long cost = System.currentTimeMillis() - start;
                                logTiming("requestExchangeToken cost time:\t" + cost + "\n");
                            } catch (HttpCodeException he) {
                                Logger.error(TAG, he.getStatusCode() + he.toString());
                                notifyHandlers(requestId, 502, he.getStatusCode(), he.toString());
                                return;
                            }

                            Logger.info("NELoginAPIImpl", "exchange token result: " + response);

                            JSONObject jsonObject = new JSONObject(response);
                            int result = jsonObject.getInt("result");
                            // getString throws if msg is missing, which ends as 410 with -1
                            // through the catch.
                            String msg = jsonObject.getString("msg");

                            if (result == 201) {
                                String s = StringUtil.decryptAes(context, msg).trim();
                                Logger.info("NELoginAPIImpl", "returned msg decrypted");
                                JSONObject obj = new JSONObject(s);

                                String username = obj.getString("username");
                                String tokenStr = obj.getString("token");

                                LoginConfig.setUsername(username);
                                LoginConfig.setToken(tokenStr);

                                // Success carries no payload, so the new username and token are
                                // available only through LoginConfig.
                                sendStatus(requestId, 110);
                            } else {
                                notifyHandlers(requestId, 410, result, msg);
                            }
                        }
                    } catch (Exception e) {
                        Logger.error("NELoginAPIImpl", Logger.getStackTraceString(e));
                        notifyHandlers(requestId, 410, -1, e.toString());
                    }

                }
            });

            exchangeTokenThread.start();
        }

        return requestId;
    }

    @Override
    public int ursLogin(final String account, final String password) {
        Logger.debug("NELoginAPIImpl", "requestURSLogin");

        final int requestId = nextRequestId();

        if (!isNetworkAvailable()) {
            sendStatus(requestId, 501);
        } else if (LoginConfig.hasNoId()) {
            this.pendingUrsLogin = true;
            this.ursAccount = account;
            this.ursPassword = password;
            initMobApp();
        } else {
            Thread loginThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String request = UrlBuilder.buildLoginUrl(context, account, password);

                        String response = null;
                        try {
                            long start = System.currentTimeMillis();
                            response = HttpRequester.getInstance().post(request, DeviceUtil.encryptDeviceInfo(context, "safeUserLoginForMob"));
                            long cost = System.currentTimeMillis() - start;
                            logTiming("requestURSLogin cost time:\t" + cost + "\n");
                        } catch (HttpCodeException he) {
                            Logger.error(TAG, he.getStatusCode() + he.toString());
                            notifyHandlers(requestId, 502, he.getStatusCode(), he.toString());
                            return;
                        }

                        String[] results = response.split("\n");

                        if (results.length > 0) {
                            Logger.debug(TAG, "login result: " + Arrays.asList(results).toString());

                            int code = StringUtil.parseIntSafe(results[0]);
                            if (code == 201) {
                                // The decrypted payload is query text such as username=u&token=t,
                                // split on & into a map from which both values are read.
                                String decryptedStr = StringUtil.decryptAes(context, results[3].substring(7));
                                Logger.debug(TAG, "login msg decrypted");

                                HashMap<String, String> parsedMap = StringUtil.parseQuery(decryptedStr, "&");
                                String username = parsedMap.get("username");
                                String token = parsedMap.get("token");

                                LoginConfig.setUsername(username);
                                LoginConfig.setToken(token);
                                // The flag_pass entry is written only on this successful login
                                // path.
                                LoginConfig.setFlagPass("1");

                                sendStatus(requestId, 106);
                            } else {
                                notifyHandlers(requestId, 406, code, results[1]);
                            }
                        } else {
                            sendStatus(requestId, 406);
                        }
                    } catch (Exception e) {
                        Logger.error(TAG, Logger.getStackTraceString(e));
                        notifyHandlers(requestId, 406, -1, e.toString());
                    }
                }
            });

            loginThread.start();
        }

        return requestId;
    }

    @Override
    public int logout() {
        Logger.debug(TAG, "requestLogout");

        final int requestId = nextRequestId();

        if (!isNetworkAvailable()) {
            notifyHandlers(requestId, 408, -1, null);
        } else {
            Thread logoutThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String request = UrlBuilder.buildRemoveTokenUrl(context);
                        Logger.debug("logout", "req url: " + request);

                        String response = null;
                        try {
                            long start = System.currentTimeMillis();
                            response = HttpRequester.getInstance().get(request);
                            Logger.debug("logout", "response: " + response);
                            long cost = System.currentTimeMillis() - start;
                            logTiming("requestLogout cost time:\t" + cost + "\n");
                        } catch (HttpCodeException he) {
                            Logger.error(TAG, he.getStatusCode() + he.toString());
                            notifyHandlers(requestId, 502, he.getStatusCode(), he.toString());
                            return;
                        }
                        String[] results = response.split("\n");

                        if (results.length > 0) {
                            Logger.debug(TAG, "logout result: " + Arrays.asList(results).toString());

                            int code = StringUtil.parseIntSafe(results[0]);
                            if (code == 200) {
                                sendStatus(requestId, 108);
                            } else {
                                notifyHandlers(requestId, 408, code, results[1]);
                            }
                        } else {
                            sendStatus(requestId, 408);
                        }
                    } catch (Exception e) {
                        Logger.error(TAG, Logger.getStackTraceString(e));
                        notifyHandlers(requestId, 408, -1, e.toString());
                    }
                }
            });

            logoutThread.start();
        }

        return requestId;
    }

    /**
     * Runs on whichever worker thread finished the request, one at a time. While a request waits
     * for initMobApp, the next initMobApp notification counts as the init outcome. A 101 replays the waiting request and
     * reaches no handler. Any other status is rewritten to that request's failure status (406 or
     * 409) and delivered with the init request id. A waiting login is checked before waiting
     * tickets.
     */
    private synchronized void notifyHandlers(int requestId, int status, int responseCode, Object response) {
        // remove returns true only for an id still waiting in initRequests, so notifications for
        // ordinary requests skip the pending checks and go straight to delivery.
        boolean initOutcome = initRequests.remove(requestId);
        if (initOutcome && this.pendingUrsLogin) {
            this.pendingUrsLogin = false;
            if (status == 101) {
                // The replay runs while this object's lock is held; Java monitors are reentrant,
                // so an immediate offline 501 from the replayed call can enter notifyHandlers
                // again without deadlock.
                ursLogin(this.ursAccount, this.ursPassword); // start login after initMobApp succeed
                return;
            } else {
                status = 406; // otherwise, notify failed login
            }
        } else if (initOutcome && this.pendingTickets) {
            this.pendingTickets = false;
            if (status == 101) {
                getTickets(); // start getTickets after initMobApp succeed
                return;
            } else {
                status = 409; // otherwise, notify failed getTickets
            }
        }

        // Copying the keys under the map lock and sending outside it lets handlers be registered
        // or removed during delivery without disturbing the loop.
        List<Handler> handlersCopy = new LinkedList<Handler>();

        synchronized (handlers) {
            handlersCopy.addAll(handlers.keySet());
        }

        // iterate on a copy of the registered handlers

        for (Handler handler : handlersCopy) {
            if (handler != null) {
                // A failure for one handler is logged, and the remaining handlers still get their
                // messages.
                try {
                    // Each handler gets its own Message: what is the status, arg1 the server or
                    // HTTP code (or -1 or 0), arg2 the request id, and obj the text payload or
                    // null.
                    Message msg = handler.obtainMessage();
                    msg.what = status;
                    msg.arg1 = responseCode;
                    msg.arg2 = requestId;
                    msg.obj = response;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    Logger.error(TAG, Logger.getStackTraceString(e));
                }
            }
        }
    }

    public void logTiming(String logText) {

    }

    /**
     * Shortcut for outcomes without detail: the response code is 0 and the payload null.
     */
    private void sendStatus(int requestId, int status) {
        notifyHandlers(requestId, status, 0, null);
    }

    /**
     * True only when an active network exists and reports itself both available and connected;
     * getActiveNetworkInfo requires the ACCESS_NETWORK_STATE permission.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

        return
                activeNetworkInfo != null // connection info is got
                        && activeNetworkInfo.isAvailable() // it is available
                        && activeNetworkInfo.isConnected(); // it is connected
    }
}
