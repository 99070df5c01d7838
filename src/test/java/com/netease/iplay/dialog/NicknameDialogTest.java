package com.netease.iplay.dialog;

import static com.netease.iplay.StandIn.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.netease.iplay.R;
import com.netease.iplay.StandIn;
import com.netease.iplay.common.AppSettings;
import com.netease.iplay.entity.UserInfoEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class NicknameDialogTest {

    /** The welcome shows the nickname and known extra names, then fetches both extra names and saves what came. */
    @Test
    public void welcomeLoadsExtraNicknames() throws Exception {
        StandIn server = new StandIn();
        // Code 500 makes this fetch fail, so the pid nickname already held is the one expected to
        // survive.
        server.answer("userexp/Player@example.com", "{\"code\":500}");
        server.answer("user/forum_info", "{\"code\":0,\"info\":{\"nickname\":\"Kid Name\"}}");
        UserInfoEntity user = new UserInfoEntity();
        user.setAccount("Player@example.com");
        user.setNickname("Player One");
        // An empty kid nickname makes the dialog hide the whole kid row, as the GONE check further
        // down expects.
        user.setKidNickname("");
        user.setPidNickname("Old pid");
        Bundle args = new Bundle();
        args.putSerializable("USER_INFO", user);
        NicknameDialog_ welcome = new NicknameDialog_();
        welcome.setArguments(args);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        welcome.show(host.getSupportFragmentManager(), "nickname");
        // Idling the main looper lets the fragment transaction commit, so getView returns the
        // inflated view.
        ShadowLooper.idleMainLooper();
        View view = welcome.getView();
        assertEquals("欢迎你！Player One", ((TextView) view.findViewById(R.id.textViewWelcom)).getText().toString());
        assertEquals(View.GONE, view.findViewById(R.id.linearlayoutKID).getVisibility());
        assertEquals("Old pid", ((TextView) view.findViewById(R.id.textViewPID)).getText().toString());

        // The saved user is polled because the fetches finish off the main thread, and getUserInfo
        // can be null until the first save.
        await(() -> AppSettings.getUserInfo() != null && "Kid Name".equals(AppSettings.getUserInfo().getKidNickname()));
        assertEquals("Old pid", AppSettings.getUserInfo().getPidNickname());
        // The saved account is the lower-cased form of the one passed in.
        assertEquals("player@example.com", AppSettings.getUserInfo().getAccount());
        assertTrue(server.request("userexp/Player@example.com") != null);
        server.stop();
    }
}
