package com.netease.iplay;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import com.netease.loginapi.LoginConfig;
import com.netease.loginapi.util.AesUtil;
import com.netease.loginapi.util.Md5Util;
import com.netease.loginapi.util.RsaUtil;

import java.io.File;
import java.io.FileInputStream;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.util.HexFormat;
import java.util.concurrent.TimeUnit;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LoginProbe {
    static String hex(byte[] b) { return HexFormat.of().formatHex(b); }

    @Test
    public void probe() throws Exception {
        File ks = File.createTempFile("standin", ".p12"); ks.delete();
        new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "s", "-keyalg", "RSA",
                "-dname", "CN=reg.passport.example", "-ext", "SAN=dns:reg.passport.example", "-validity", "2",
                "-keystore", ks.getPath(), "-storepass", "changeit").inheritIO().start().waitFor();
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(new FileInputStream(ks), "changeit".toCharArray());
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, "changeit".toCharArray());
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(store);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());

        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(1024);
        final KeyPair server = gen.generateKeyPair(), client = gen.generateKeyPair();
        LoginConfig.setServerPublicKey(hex(server.getPublic().getEncoded()));
        LoginConfig.setClientPrivateKey(hex(client.getPrivate().getEncoded()));
        final String key = AesUtil.generateKey();

        MockWebServer urs = new MockWebServer();
        urs.useHttps(tls.getSocketFactory(), true);
        urs.setDispatcher(new Dispatcher() {
            @Override public MockResponse dispatch(RecordedRequest r) {
                System.out.println("URS " + r.getRequestLine());
                try {
                    if (r.getMethod().equals("CONNECT")) return new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END);
                    if (r.getPath().startsWith("/services/initSdk")) {
                        String session = AesUtil.generateKey();
                        JSONObject inner = new JSONObject().put("id", "dev1").put("key", key)
                                .put("sign", RsaUtil.signWithPrivateKey(hex(server.getPrivate().getEncoded()), "dev1" + key));
                        return new MockResponse().setBody(new JSONObject().put("result", 201)
                                .put("msg", AesUtil.encrypt(inner.toString(), session))
                                .put("rk", RsaUtil.encryptByPublicKey(session.getBytes(), hex(client.getPublic().getEncoded()))).toString());
                    }
                    if (r.getPath().startsWith("/services/safeUserLoginForMob")) {
                        String p = AesUtil.decrypt(r.getRequestUrl().queryParameter("params"), key);
                        System.out.println("URS params " + p);
                        return new MockResponse().setBody("201\nok\n\nparams=" + AesUtil.encrypt("username=player@example.com&token=tok1", key));
                    }
                } catch (Exception e) { e.printStackTrace(); }
                return new MockResponse().setResponseCode(404);
            }
        });
        urs.start();
        MockWebServer http = new MockWebServer();
        http.setDispatcher(new Dispatcher() {
            @Override public MockResponse dispatch(RecordedRequest r) {
                System.out.println("HTTP " + r.getRequestLine() + " " + r.getBody().readUtf8());
                if (r.getPath().contains("mobile_urs_login"))
                    return new MockResponse().addHeader("Set-Cookie", "session=abc; Path=/")
                            .setBody("{\"code\":0,\"info\":{\"id\":\"7\",\"username\":\"player@example.com\",\"nickname\":\"\"}}");
                return new MockResponse().setResponseCode(404);
            }
        });
        http.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + http.getPort());
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", "" + urs.getPort());

        LoginActivity_ a = Robolectric.buildActivity(LoginActivity_.class, new Intent(RuntimeEnvironment.getApplication(), LoginActivity_.class)).setup().get();
        a.accountInput.setText("Player@example.com");
        a.passwordInput.setText("secret1");
        a.loginButton.performClick();
        Intent next = null;
        for (int i = 0; i < 100 && next == null; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
            next = shadowOf(a).getNextStartedActivity();
        }
        System.out.println("NEXT " + next + " " + (next == null ? null : next.getExtras()));
    }
}
