package com.netease.iplay;

import android.Manifest;
import android.app.Application;
import android.content.Intent;

import com.netease.loginapi.util.AesUtil;
import com.netease.loginapi.util.Md5Util;
import com.netease.loginapi.util.RsaUtil;
import com.netease.loginapi.util.StringUtil;

import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.HexFormat;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * The server stand-in for the jobs around login, not a test: StandIn's server for the http hosts
 * and a MockWebServer for the https hosts behind the proxy setting (TLS with a certificate made by
 * the JDK's keytool, which the JVM is told to trust). The account service is answered the way its
 * server answers, with the login SDK's own crypto helpers and the sign-in stand-in's halves of the
 * product keys the app holds (stubs/server/); any other request is StandIn's. Every request is
 * logged, account-service parameters decrypted.
 */
public class LoginServer extends StandIn {
    public static final String PASSWORD = "secret1";
    private final String clientPublicKey;
    private static final String id = "dev-1", key = AesUtil.generateKey();

    final MockWebServer https = new MockWebServer();
    /** The keys the device sign-up answer is signed with: the product's, unless a test changes them. */
    KeyPair signer;

    public LoginServer() throws Exception {
        String file = System.getProperty("javax.net.ssl.trustStore");
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(new FileInputStream(file), "changeit".toCharArray());
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, "changeit".toCharArray());
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(store);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
        https.useHttps(tls.getSocketFactory(), true);
        https.setDispatcher(this);
        https.start();
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", "" + https.getPort());
        // the halves of the product keys that MyApplication passes to LoginManager.init
        signer = new KeyPair(null, KeyFactory.getInstance("RSA").generatePrivate(
                new PKCS8EncodedKeySpec(HexFormat.of().parseHex(stub("server-private-key.hex")))));
        clientPublicKey = stub("client-public-key.hex");
    }

    @Override
    public void stop() throws Exception {
        super.stop();
        https.shutdown();
    }

    @Override
    public MockResponse peek() {
        return new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END);
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        if (request.getMethod().equals("CONNECT")) {
            return new MockResponse();
        }
        try {
            return "reg.passport.example".equals(request.getHeader("Host")) ? account(request.getPath()) : super.dispatch(request);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Logs player@example.com in through the app's own LoginActivity_, the phone permissions it asks
     * for granted; answers the test has put under the same parts stay.
     */
    public void logIn() throws Exception {
        unlessPut("mobile_urs_login", "{\"code\":0,\"info\":{\"id\":\"7\",\"username\":\"player@example.com\",\"nickname\":\"Player One\"}}")
                .addHeader("Set-Cookie", "session=s-7; Path=/");
        unlessPut("urs_token", "{\"code\":200}");
        unlessPut("user/credit_task", "{\"code\":0,\"info\":{\"credit\":120,\"done_task_ids\":[1]}}");
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LoginActivity_ login = Robolectric.buildActivity(LoginActivity_.class, new Intent(app, LoginActivity_.class)).setup().get();
        login.accountInput.setText("Player@example.com");
        login.passwordInput.setText(PASSWORD);
        login.loginButton.performClick();
        StandIn.await(() -> login.loginButton.isEnabled());
    }

    private synchronized MockResponse unlessPut(String part, String body) {
        return answers.containsKey(part) ? new MockResponse() : answer(part, body);
    }

    /** The account service: device sign-up, password login, logout, shared-account tickets. */
    private MockResponse account(String path) throws Exception {
        String params = !path.startsWith("/services/initSdk")
                ? AesUtil.decrypt(path.replaceAll(".*params=([0-9A-F]+).*", "$1"), key) : "";
        log.add("reg.passport.example " + path.replaceAll("\\?.*", "") + " " + params);
        Map<String, String> query = StringUtil.parseQuery(params, "&");
        String body;
        if (path.startsWith("/services/initSdk")) {
            String session = AesUtil.generateKey();
            JSONObject device = new JSONObject().put("id", id).put("key", key)
                    .put("sign", RsaUtil.signWithPrivateKey(hex(signer.getPrivate().getEncoded()), id + key));
            body = new JSONObject().put("result", 201).put("msg", AesUtil.encrypt(device.toString(), session))
                    .put("rk", RsaUtil.encryptByPublicKey(session.getBytes(), clientPublicKey)).toString();
        } else if (path.startsWith("/services/safeUserLoginForMob")) {
            body = Md5Util.md5(PASSWORD).equals(query.get("password"))
                    ? "201\nok\n\nparams=" + AesUtil.encrypt("username=" + query.get("username") + "&token=t-" + query.get("username"), key)
                    : "412\npassword wrong";
        } else if (path.startsWith("/services/safeRemoveMobToken")) {
            body = "200\nok";
        } else {
            MockResponse tickets = answerFor("queryLoginInfo"); // the ticket query and the exchange alike
            body = new JSONObject().put("result", 201).put("msg", AesUtil.encrypt(tickets.getBody().readUtf8(), key)).toString();
        }
        return new MockResponse().setBody(body);
    }

    /** The key in a file of stubs/server/ (its second line). */
    private static String stub(String name) throws Exception {
        return Files.readAllLines(Paths.get("stubs/server", name)).get(1);
    }

    private static String hex(byte[] bytes) {
        return HexFormat.of().formatHex(bytes);
    }
}
