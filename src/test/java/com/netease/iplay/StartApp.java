package com.netease.iplay;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

/**
 * The README's start command (stubs/start.sh), not a test: surefire's default includes skip it.
 * Starts the app as a phone would (on wifi, with a mobile network beside it, and the device ids and
 * wifi MAC address a phone reports), from the launcher or the deep link -Dstart.uri, through the
 * server stand-in on port -Dstart.port, whose CA is in -Dstart.trust (read by the JDK's TLS;
 * Conscrypt's reads no trust store), follows the activities it starts for 10 s of its clock, and
 * writes screen.png and screen.txt of the screen reached into -Dstart.out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@ConscryptMode(ConscryptMode.Mode.OFF)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        for (String scheme : new String[] { "http", "https" }) {
            System.setProperty(scheme + ".proxyHost", "127.0.0.1");
            System.setProperty(scheme + ".proxyPort", System.getProperty("start.port"));
        }
        System.setProperty("javax.net.ssl.trustStore", System.getProperty("start.trust"));
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        Application app = RuntimeEnvironment.getApplication();
        onWifi(app);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        WifiInfo connection = ShadowWifiInfo.newInstance();
        shadowOf(connection).setMacAddress("02:00:00:12:34:56");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(connection);
        PackageManager pm = app.getPackageManager();
        String uri = System.getProperty("start.uri", "");
        Intent next = uri.isEmpty() ? pm.getLaunchIntentForPackage(app.getPackageName())
                : new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        Activity screen = null;
        ResolveInfo target;
        for (int i = 0; i < 50; next = shadowOf(app).getNextStartedActivity()) {
            if (next != null && (target = pm.resolveActivity(next, 0)) != null) {
                System.out.println("start: " + next);
                screen = Robolectric.buildActivity(Class.forName(target.activityInfo.name).asSubclass(Activity.class), next)
                        .setup().get();
            } else {
                Thread.sleep(100);
                ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
                i++;
            }
        }
        File out = new File(System.getProperty("start.out", "target/start"));
        out.mkdirs();
        View decor = screen.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        FileOutputStream png = new FileOutputStream(new File(out, "screen.png"));
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        png.close();
        StringBuilder text = new StringBuilder(screen.getClass().getName()).append('\n');
        dump(decor, "", text);
        FileOutputStream txt = new FileOutputStream(new File(out, "screen.txt"));
        txt.write(text.toString().getBytes("UTF-8"));
        txt.close();
        System.out.print(text);
    }

    /** The phone on a connected wifi network, beside its mobile one, both named as a phone names them. */
    public static void onWifi(Context app) {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        ReflectionHelpers.setField(connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE), "mTypeName", "MOBILE");
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
    }

    /** One line a visible view: class, id name, text. */
    private static void dump(View view, String indent, StringBuilder text) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        text.append(indent).append(view.getClass().getSimpleName());
        if (view.getId() > 0xffffff) {
            text.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
        }
        if (view instanceof TextView) {
            text.append(" \"").append(((TextView) view).getText()).append('"');
        }
        text.append('\n');
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            dump(((ViewGroup) view).getChildAt(i), indent + "  ", text);
        }
    }
}
