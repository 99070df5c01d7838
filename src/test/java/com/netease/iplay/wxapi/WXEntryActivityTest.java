/*
 * Checks under Robolectric how WXEntryActivity handles the two command types its intent can carry.
 * Type 3 must start StartActivity_ and finish the entry activity. Type 4 must show the carried app
 * data as a toast.
 */
package com.netease.iplay.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.netease.iplay.StartActivity_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    @Test
    public void aRequestFromWeChatBringsUpTheAppAndAShownMessageItsText() {
        Application app = RuntimeEnvironment.getApplication();
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class,
                new Intent(app, WXEntryActivity.class).putExtra("_wxapi_command_type", 3)).setup().get();
        // The next started activity is read from the shadow of this entry activity, so it must be
        // the one that launched StartActivity_.
        assertEquals(StartActivity_.class.getName(), shadowOf(entry).getNextStartedActivity().getComponent().getClassName());
        assertTrue(entry.isFinishing());
        // A second, separate entry activity carries type 4, and its extInfo extra must come back
        // unchanged as the latest toast text.
        Robolectric.buildActivity(WXEntryActivity.class, new Intent(app, WXEntryActivity.class)
                .putExtra("_wxapi_command_type", 4).putExtra("_wxappextendobject_extInfo", "card 55")).setup();
        assertEquals("card 55", ShadowToast.getTextOfLatestToast());
    }
}
