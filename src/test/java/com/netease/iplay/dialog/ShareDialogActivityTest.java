/*
 * Tests of the share sheet activity that DialogHelper starts. Each test calls a DialogHelper share
 * method on a host activity, takes the intent the host tried to start, and builds
 * ShareDialogActivity from it. The tests then drive either the target grid or the sheet's
 * shareHelper callbacks directly, and check the result code the sheet finishes with, its toast, or
 * the title it built.
 */
package com.netease.iplay.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.GridView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

import com.netease.iplay.R;
import com.netease.iplay.entity.IndexNewsEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ShareDialogActivityTest {

    /** Thrown by the share service when WeChat is not installed; the code knows it by name. */
    static class WechatClientNotExistException extends Exception {
    }

    /**
     * Builds a share sheet for a web page with an empty description, null remaining arguments and
     * request code 17. Each call makes a fresh host, so every sheet starts from a clean state.
     */
    static ShareDialogActivity sheetForWebPage() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        DialogHelper.shareWebForResult(host, "http://event.example/a.html", "", null, null, 17);
        return Robolectric.buildActivity(ShareDialogActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
    }

    @Test
    public void sharesANewsToTheChosenTargetAndClosesWithOk() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        IndexNewsEntity news = new IndexNewsEntity();
        news.setTitle("Patch notes");
        news.setDigest("What changed");
        news.setUrl_3w("http://news.example/a.html");
        DialogHelper.shareNews(host, news);
        // getNextStartedActivity takes the intent off the host's queue, so each intent is read
        // only once.
        Intent intent = shadowOf(host).getNextStartedActivity();
        ShareDialogActivity sheet = Robolectric.buildActivity(ShareDialogActivity.class, intent).setup().get();
        GridView grid = (GridView) sheet.findViewById(R.id.gridViewShare);
        // The grid offers eight share targets.
        assertEquals(8, grid.getAdapter().getCount());
        // A null view is enough because only the position and id are passed on to the click
        // listener.
        grid.performItemClick(null, 2, 2);
        // The share result is handled in posted work, so the looper is idled before checking that
        // the sheet finished.
        ShadowLooper.idleMainLooper();
        assertTrue(sheet.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(sheet).getResultCode());
    }

    @Test
    public void aFailedOrCancelledShareClosesWithItsCodeAndSaysWhy() {
        ShareDialogActivity sheet = sheetForWebPage();
        sheet.shareHelper.onError(ShareSDK.getPlatform("Wechat"), Platform.ACTION_SHARE, new WechatClientNotExistException());
        ShadowLooper.idleMainLooper();
        // An error ends the sheet with result code -2 rather than the cancel or OK codes.
        assertEquals(-2, shadowOf(sheet).getResultCode());
        assertEquals(sheet.getString(R.string.wechat_client_inavailable), ShadowToast.getTextOfLatestToast());

        // A second sheet is needed because the first one has already finished.
        sheet = sheetForWebPage();
        sheet.shareHelper.onCancel(ShareSDK.getPlatform("QQ"), Platform.ACTION_SHARE);
        ShadowLooper.idleMainLooper();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(sheet).getResultCode());
        // The cancel toast puts the platform name in front of the cancellation text.
        assertEquals("QQ取消分享", ShadowToast.getTextOfLatestToast());
        assertTrue(sheet.isFinishing());
    }

    /** A news with a floor's text shares its title followed by that text, nothing between. */
    @Test
    public void aNewsWithAFloorSharesTitleAndFloorText() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        IndexNewsEntity news = new IndexNewsEntity();
        news.setTitle("Patch notes");
        news.setUrl_3w("http://news.example/a.html");
        // The leading space in the floor text is the only separator in the expected title, which
        // is plain concatenation: "Patch notes" + " Great patch".
        news.gailou = " Great patch";
        DialogHelper.shareNews(host, news);
        ShareDialogActivity sheet = Robolectric.buildActivity(ShareDialogActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        // The built title is read through reflection from shareHelper's private "title" field.
        assertEquals("Patch notes Great patch", ReflectionHelpers.getField(sheet.shareHelper, "title"));
    }
}
