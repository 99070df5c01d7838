/*
 * Drives the Me tab's profile jobs under Robolectric against a LoginServer: changing the avatar,
 * filling in the profile after a first login, and quick login with an account other apps share.
 * setUp only starts the server; each test logs in its own way, through logIn, the login screen
 * with a new user, or the shared-account screen. Picked and cropped images are plain files that
 * the picture helper writes, and their results are fed back with receiveResult in the order the
 * app asks for them. The checks cover requests the server logged, toasts and the user info saved
 * in AppSettings.
 */
package com.netease.iplay;

import static com.netease.iplay.StandIn.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.netease.iplay.common.AppSettings;
import com.netease.loginapi.LoginManager;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Jobs of the Me tab around the profile: avatar, first-login profile, quick login. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class MeJobsTest {
    /**
     * The application Robolectric set up; it also receives the permissions granted by the
     * quick-login test.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private LoginServer server;

    @Before
    public void setUp() throws Exception {
        // No login here, because the tests differ in how the user signs in and who that user is.
        server = new LoginServer();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    /** The Me tab's avatar is picked (a file that is no picture is refused), cropped, uploaded and saved to the profile. */
    @Test
    public void changeAvatarFromMeTab() throws Exception {
        // Action "5" opens the index on the Me tab, where the avatar and task button live.
        IndexTabActivity_ index = Robolectric.buildActivity(IndexTabActivity_.class,
                new Intent(app, IndexTabActivity_.class).setAction("5")).setup().get();
        // Logging in after the index is built means the Me tab has to show the logged-in user it
        // gets afterwards.
        server.logIn();
        server.answer("file_picker/token", "{\"code\":0,\"info\":\"tok-1\"}");
        server.answer("file/new", "{\"url\":\"http://files.example/a1.jpg\"}");
        server.answer("user/info HTTP", "{\"code\":0,\"info\":{}}");
        // Tapping the avatar starts the picture dialog; that intent is kept, because the dialog's
        // result is later returned against it.
        index.findViewById(R.id.imageViewMyphoto).performClick();
        Intent pick = shadowOf(index).getNextStartedActivity();
        SelectPicDialogActivity_ dialog = null;
        // Both files hold the same PNG bytes, so refusing note.txt can depend only on the file's
        // name, not on its content.
        for (String name : new String[] { "note.txt", "photo.jpg" }) {
            // Each attempt builds a new dialog from the same intent, because a dialog finishes
            // after each result.
            dialog = Robolectric.buildActivity(SelectPicDialogActivity_.class, pick).setup().get();
            dialog.findViewById(R.id.selectlocalPicBtn).performClick();
            shadowOf(dialog).receiveResult(shadowOf(dialog).getNextStartedActivity(), Activity.RESULT_OK,
                    new Intent().setData(Uri.fromFile(picture(name))));
            assertTrue(dialog.isFinishing());
        }
        assertEquals("选择图片文件不正确", ShadowToast.getTextOfLatestToast());
        // The last dialog, the one given photo.jpg, supplies the result the index gets.
        shadowOf(index).receiveResult(pick, Activity.RESULT_OK, shadowOf(dialog).getResultIntent());
        Intent crop = shadowOf(index).getNextStartedActivity();
        assertTrue(crop.getData().getPath().endsWith("photo.jpg"));
        // No crop app runs, so the test writes a picture to the path the crop was told to output.
        picture(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        shadowOf(index).receiveResult(crop, Activity.RESULT_OK, null);
        // The profile save comes after the upload, so waiting for it covers the whole chain.
        await(() -> server.request("user/info HTTP") != null);
        assertTrue(server.request("file/new").contains("filestore.example"));
        assertTrue(server.request("user/info HTTP").contains("large_logo_url=http%3A%2F%2Ffiles.example%2Fa1.jpg"));
        // The small logo is the uploaded URL with a 48 by 48 image view suffix added.
        await(() -> "http://files.example/a1.jpg?fop=imageView/0/w/48/h/48".equals(AppSettings.getUserInfo().getSmall_logo_url()));
    }

    /** A first login asks for a profile; the cropped avatar is uploaded, a taken nickname is told, another is saved with the avatar. */
    @Test
    public void firstLoginProfile() throws Exception {
        // An empty nickname is what makes the login go on to the profile page.
        server.answer("mobile_urs_login", "{\"code\":0,\"info\":{\"id\":\"9\",\"username\":\"new@example.com\",\"nickname\":\"\"}}")
                .addHeader("Set-Cookie", "session=s-9; Path=/");
        server.answer("urs_token", "{\"code\":200}");
        server.answer("file_picker/token", "{\"code\":0,\"info\":\"tok-2\"}");
        server.answer("file/new", "{\"url\":\"http://files.example/n9.jpg\"}");
        LoginActivity_ login = Robolectric.buildActivity(LoginActivity_.class, new Intent(app, LoginActivity_.class)).setup().get();
        login.accountInput.setText("new@example.com");
        login.passwordInput.setText(LoginServer.PASSWORD);
        login.loginButton.performClick();
        await(() -> login.loginButton.isEnabled());
        AddHeadPicActivity profile = Robolectric.buildActivity(AddHeadPicActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        // The completion button waits for a nickname.
        assertFalse(profile.registerBtn.isEnabled()); // 完成 waits for a nickname
        profile.imageViewHead.performClick();
        Intent pick = shadowOf(profile).getNextStartedActivity();
        assertEquals(SelectPicDialogActivity_.class.getName(), pick.getComponent().getClassName());
        // The picture dialog's result carries the file path in KEY_PHOTO_PATH.
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("KEY_PHOTO_PATH", picture("face.png").getPath()));
        Intent crop = shadowOf(profile).getNextStartedActivity();
        picture(((Uri) crop.getParcelableExtra("output")).getPath());
        shadowOf(profile).receiveResult(crop, Activity.RESULT_OK, null);
        // pictureUrl is set once the cropped avatar has been uploaded, before any nickname is
        // submitted.
        await(() -> ReflectionHelpers.getField(profile, "pictureUrl") != null);
        for (String name : new String[] { "Taken", "Newbie" }) {
            // Code -202 means the nickname is taken; for the second name the answer under the same
            // part is replaced with success.
            server.answer("user/info HTTP", name.equals("Taken") ? "{\"code\":-202}" : "{\"code\":0}");
            profile.editTextAccount.setText(name);
            profile.registerBtn.performClick();
            // After a refused name the button comes back enabled; after success the page finishes
            // instead.
            await(() -> profile.registerBtn.isEnabled() || profile.isFinishing());
            if (name.equals("Taken")) {
                assertEquals(app.getString(R.string.nickNameRegistered),
                        ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.textErrmsg)).getText().toString());
            }
        }
        assertTrue(profile.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(profile).getResultCode());
        // The saved request must carry the new nickname and the uploaded avatar together.
        assertTrue(server.request("nickname=Newbie&large_logo_url=http%3A%2F%2Ffiles.example%2Fn9.jpg") != null);
        assertEquals("Newbie", AppSettings.getUserInfo().getNickname());
    }

    /** The accounts other apps share are offered; a failed ticket exchange lets the user pick again, and the other account logs in. */
    @Test
    public void quickLoginWithSharedAccount() throws Exception {
        // The phone identity is set on the login SDK's own context, from which its device data is
        // read.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Context sdk = LoginManager.getInstance().getContext();
        shadowOf((TelephonyManager) sdk.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
        Settings.Secure.putString(sdk.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        // This answer serves both the ticket query and the exchange, so at first it lists the two
        // shared accounts.
        server.answer("queryLoginInfo", "[{\"logo\":\"http://images.example/a.png\",\"ticket\":\"tk1\",\"username\":\"one@example.com\"},"
                + "{\"logo\":\"http://images.example/b.png\",\"ticket\":\"tk2\",\"username\":\"two@example.com\"}]");
        server.answer("mobile_urs_login", "{\"code\":0,\"info\":{\"id\":\"8\",\"username\":\"two@example.com\",\"nickname\":\"Two\"}}")
                .addHeader("Set-Cookie", "session=s-8; Path=/");
        server.answer("urs_token", "{\"code\":200}");
        IndexTabActivity_ index = Robolectric.buildActivity(IndexTabActivity_.class,
                new Intent(app, IndexTabActivity_.class).setAction("5")).setup().get();
        index.findViewById(R.id.taskBtn).performClick();
        // The task button goes through a gate activity that finishes itself and then starts the
        // shared-login screen.
        EmptyActivity gate = Robolectric.buildActivity(EmptyActivity.class, shadowOf(index).getNextStartedActivity()).setup().get();
        await(gate::isFinishing);
        ShareLoginActivity_ share = Robolectric.buildActivity(ShareLoginActivity_.class, shadowOf(gate).getNextStartedActivity()).setup().get();
        assertEquals(2, share.accountList.getCount());
        // the stand-in answers the ticket exchange from the ticket query's slot: first without a token
        server.answer("queryLoginInfo", "{\"username\":\"one@example.com\"}");
        // The exchange returns no token, so the login fails and loginInProgress must drop back to
        // false, letting the user pick again.
        share.accountList.performItemClick(null, 0, 0);
        await(() -> server.request("ticket=tk1") != null && !(Boolean) ReflectionHelpers.getField(share, "loginInProgress"));
        // so does one made without a network
        ConnectivityManager connectivity = (ConnectivityManager) sdk.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // Without an active network the pick fails at once: one idle of the main looper is enough
        // to see the flag reset.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        share.accountList.performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper();
        assertFalse((Boolean) ReflectionHelpers.getField(share, "loginInProgress"));
        // The saved network is restored before the last pick.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        // With a token the exchange succeeds, and that token is what mobile_urs_login must send.
        server.answer("queryLoginInfo", "{\"username\":\"two@example.com\",\"token\":\"t-two\"}");
        share.accountList.performItemClick(null, 1, 1);
        await(share::isFinishing);
        assertTrue(server.request("ticket=tk2") != null);
        assertTrue(server.request("mobile_urs_login").contains("token=t-two"));
        assertEquals("Two", AppSettings.getUserInfo().getNickname());
    }

    /** Writes a small picture file under the phone's storage. */
    private static File picture(String path) throws Exception {
        // Absolute paths, such as a crop's output, are written as given; bare names go under DCIM
        // on the phone's storage.
        File file = path.startsWith("/") ? new File(path) : new File(Environment.getExternalStorageDirectory(), "DCIM/" + path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A 4 by 4 pixel PNG, which is enough for decoding and cropping to read a real image.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
