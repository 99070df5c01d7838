package com.netease.iplay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.google.gson.Gson;
import com.netease.iplay.boon.entity.ExchangeInfo;
import com.netease.iplay.entity.*;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Throwaway: opens issue 8's screens. */
@RunWith(RobolectricTestRunner.class)
public class I8ScreensHarness {
    static MockWebServer server;
    static final Gson G = new Gson();

    @BeforeClass
    public static void proxy() throws Exception {
        server = new MockWebServer();
        server.setDispatcher(new okhttp3.mockwebserver.Dispatcher() {
            @Override public MockResponse dispatch(okhttp3.mockwebserver.RecordedRequest r) {
                return new MockResponse().setResponseCode(500).setBody("err");
            }
        });
        server.start();
        for (String s : new String[] {"http", "https"}) {
            System.setProperty(s + ".proxyHost", "127.0.0.1");
            System.setProperty(s + ".proxyPort", "" + server.getPort());
        }
    }

    static <T> T j(String json, Class<T> c) { return G.fromJson(json, c); }

    static Activity open(Class<? extends Activity> c, Intent i) {
        if (i == null) i = new Intent();
        i.setClass(RuntimeEnvironment.getApplication(), c);
        Activity a = Robolectric.buildActivity(c, i).setup().get();
        for (int k = 0; k < 20; k++) { ShadowLooper.idleMainLooper(); try { Thread.sleep(50); } catch (InterruptedException e) {} }
        ShadowLooper.idleMainLooper();
        Intent next = org.robolectric.Shadows.shadowOf(a).getNextStartedActivity();
        System.out.println("OPENED " + c.getSimpleName() + " finishing=" + a.isFinishing()
                + " next=" + (next == null ? null : next.getComponent()));
        return a;
    }

    @Test public void about() { open(AboutActivity.class, null); }
    @Test public void addHeadPic() { open(AddHeadPicActivity.class, new Intent().putExtra("USER_INFO", j("{\"nickname\":\"n\"}", UserInfoEntity.class))); }
    @Test public void attentionGame() { open(AttentionGameActivity_.class, null); }
    @Test public void cardDetail2() { open(CardDetailActivity2_.class, new Intent().putExtra("TERM_ID", "12")); }
    @Test public void cardView() { open(CardViewActivity_.class, null); }
    @Test public void defaultGame() { open(DefaultGameActivity_.class, null); }
    @Test public void empty() { open(EmptyActivity.class, null); }
    @Test public void gameDetail2() { open(GameDetailActivity2_.class, new Intent().putExtra("GAME", j("{\"id\":3,\"name\":\"g\"}", AttentionEntity.class))); }
    @Test public void games() { open(GamesActivity_.class, null); }
    @Test public void login() { open(LoginActivity_.class, null); }
    @Test public void mark() { open(MarkActivity_.class, new Intent().putExtra("CARD_ID", "5")); }
    @Test public void mineBoon() { open(MineBoonActivity_.class, null); }
    @Test public void mineCard() { open(MineCardActivity_.class, null); }
    @Test public void myAttention() { open(MyAttentionActivity_.class, null); }
    @Test public void myCodeList() { open(MyCodeListActivity_.class, null); }
    @Test public void myCollect() { open(MyCollectActivity_.class, null); }
    @Test public void myGames() { open(MyGamesActivity_.class, null); }
    @Test public void myTask() { open(MyTaskActivity_.class, null); }
    @Test public void qingqidai() { open(QingqidaiActivity_.class, null); }
    @Test public void searchGame() { open(SearchGameActivity_.class, null); }
    @Test public void searchGiftPac() { open(SearchGiftPacActivity_.class, null); }
    @Test public void selectPic() { open(SelectPicDialogActivity_.class, null); }
    @Test public void setGentieName() { open(SetGentieNameDialogActivity.class, null); }
    @Test public void setting() { open(SettingActivity_.class, null); }
    @Test public void settingPush() { open(SettingPushActivity_.class, null); }
    @Test public void showSuccess() { open(ShowSuccessActivity_.class, new Intent().putExtra("CARD_ID", "5").putExtra("TERM_ID", "6")
            .putExtra("GOT_GIFTPACKAGE", j("{\"data\":\"CODE1\",\"share_card_credit\":5}", GotGiftPackageEntity.class)).putExtra("delay", "3")
            .putExtra("GAME", j("{\"id\":3,\"name\":\"g\"}", GameEntity.class)).putExtra("CARD_NAME", "c")); }
    @Test public void showYaohaoSuccess() { open(ShowYaohaoSuccessActivity_.class, new Intent().putExtra("CARD_ID", "5").putExtra("TERM_ID", "6")
            .putExtra("GOT_GIFTPACKAGE", j("{\"data\":\"CODE1\",\"yaohao_end_time_estimated\":\"2016-01-01\"}", GotGiftPackageEntity.class))
            .putExtra("GAME", j("{\"id\":3,\"name\":\"g\"}", GameEntity.class)).putExtra("CARD_NAME", "c")); }
    @Test public void taohao() { open(TaohaoActivity_.class, new Intent().putExtra("TERM_ID", "6").putExtra("is_welfare", false)
            .putExtra("TAOHAO", j("{\"username\":\"u\",\"data\":\"CODE\",\"use_count\":2}", TaoHaoEntity.class))); }
    @Test public void term() { open(TermActivity_.class, new Intent().putExtra("CARD_NAME", "c")); }
    @Test public void winners() { open(WinnersListActivity_.class, new Intent().putExtra("TERM_ID", "6")); }
    @Test public void boon() { open(com.netease.iplay.boon.BoonActivity_.class, null); }
    @Test public void card() { open(com.netease.iplay.boon.CardActivity_.class, null); }
    @Test public void codeExchanged() { open(com.netease.iplay.boon.CodeExchangedActivity.class, new Intent().putExtra("exchange_info",
            j("{\"exchange_code\":\"X1\",\"status\":2,\"welfare\":\"w\",\"exchange_time\":\"t\"}", ExchangeInfo.class))); }
    @Test public void exchange() { open(com.netease.iplay.boon.ExchangeActivity.class, null); }
    @Test public void giftState() { open(com.netease.iplay.boon.GiftStateActivity_.class, new Intent().putExtra("exchange_code", "X1").putExtra("is_not_show_iknow", true)); }
    @Test public void giftStateInfo() { open(com.netease.iplay.boon.GiftStateActivity_.class, new Intent().putExtra("exchange_info",
            j("{\"exchange_code\":\"X1\",\"status\":3,\"welfare\":\"w\",\"exchange_time\":\"t\"}", ExchangeInfo.class))); }
    @Test public void myBoonRecord() { open(com.netease.iplay.boon.MyBoonExchangeRecordActivity_.class, null); }
    @Test public void receiveInfo() { open(com.netease.iplay.boon.ReceiveInfoActivity.class, new Intent().putExtra("exchangeInfo",
            j("{\"exchange_code\":\"X1\",\"status\":1,\"welfare\":\"w\"}", ExchangeInfo.class))); }
}
