/*
 * Checks the app's HTTP work against a mock web server. Each test scripts a reply for a path with
 * answer, starts the activity with launch, and then checks two things: the JSON bodies that were
 * recorded, and the state left in DataManager, PersistenceData and shared preferences. The helpers
 * build game-list replies, pick posted bodies by path and field, wrap lambdas as HttpResponseCall,
 * and place a game's files so GameManager can run it. listen runs before launch so that the first
 * login's event 18 and callback are counted.
 */
package com.yywl.hlxj3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Instrumentation;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.littleGame.game.GameManager;
import com.example.littleGame.game.GameUtil;
import com.example.littleGame.model.DataManager;
import com.example.littleGame.model.PersistenceData;
import com.example.littleGame.utils.EventCommon;
import com.example.littleGame.utils.FileInner;
import com.example.littleGame.utils.HttpResponseCall;
import com.example.littleGame.utils.HttpUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import okhttp3.mockwebserver.RecordedRequest;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Test;
import org.robolectric.shadows.ShadowInstrumentation;

public class ServerJobsTest extends AppTestBase {
    private static final String LOGIN = "/api.php?act=yykj_login_android";
    private static final String LIST = "/erge_api.php?act=get_all_yy_game_data";
    private static final String LOG = "/api.php?act=add_userkey_log";
    /**
     * Each value a registered login callback received, in order; events counts deliveries of event
     * 18.
     */
    private final List<Object> got = new ArrayList<>();
    private int events;

    private void listen() {
        EventCommon.getInstance().addListener(18, (id, d) -> events++);
        HttpUtils.registerLoginCallback(got::add);
    }

    /**
     * One-game reply with version "3" and a CDN path on the mock server; list("g1", 0, "/") makes
     * getGameUrl("g1") the server root plus "erge/g1/3/3.zip".
     */
    private static String list(String game, int err, String cdn) {
        return "{\"errcode\":" + err + ",\"data\":{\"cdn_domain\":\"" + server.url(cdn) + "\",\"game_list\":[{\"game_name\":\""
                + game + "\",\"version\":\"3\",\"game_category\":\"1\",\"real_name\":\"Game\",\"pic_url\":\"\"}]}}";
    }

    private static String at(String path) {
        return server.url(path).toString();
    }

    /**
     * Matches the full path including the query string; reading a clone leaves the recorded buffer
     * unread, so later calls can parse it again.
     */
    private static List<JSONObject> bodies(String path) {
        List<JSONObject> out = new ArrayList<>();
        for (RecordedRequest r : requests) {
            if (r.getPath().equals(path)) {
                out.add(JSON.parseObject(r.getBody().clone().readUtf8()));
            }
        }
        return out;
    }

    private static JSONObject body(String path, String key, Object value) {
        for (JSONObject j : bodies(path)) {
            // Compares as strings, so a value of 7 matches a JSON 7 or "7"; gives null when no
            // body matches.
            if (String.valueOf(value).equals(j.getString(key))) {
                return j;
            }
        }
        return null;
    }

    private static HttpResponseCall answered(Consumer<Object> c) {
        return new HttpResponseCall() {
            public void onResponse(Object r) { c.accept(r); }
            // Errors are dropped, so c runs only when a response arrives.
            public void onError(Exception e) { }
        };
    }

    private static String allGames(String id) {
        List<String> seen = new ArrayList<>();
        // The URL is read inside the callback, so it shows what was stored before the callback
        // ran; only the first value is returned.
        HttpUtils.allYYGamedata(answered(r -> seen.add(DataManager.getInstance().getGameUrl(id))));
        waitFor(() -> !seen.isEmpty());
        return seen.get(0);
    }

    private static void startGame(AppActivity a, String id) {
        // Creates <id>.jet and test.html with placeholder content under files/games/<id>/ before
        // running the game.
        String dir = a.getFilesDir() + "/games/" + id + "/";
        FileInner.WriteFile(dir + id + ".jet", "x", "utf-8");
        FileInner.WriteFile(dir + "test.html", "x", "utf-8");
        new GameManager(a, id).runGame();
        settle();
    }

    private static int useTime(AppActivity a) {
        // Today's use_time_yyyyMMdd counter, 0 if absent; Locale.US keeps the date digits ASCII.
        return a.getSharedPreferences("persistence_data", 0)
                .getInt("use_time_" + new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()), 0);
    }

    @Test
    public void loginSetsOnlineVersionNavigationAndDynamicConfig() throws Exception {
        // Reply with is_show, one navigation entry, and dynamic config dc_in=1 and
        // dc_free_times=[4,2].
        answer(LOGIN, "{\"data\":{\"is_show\":true,\"navigate_list\":[{\"id\":1,\"game_name\":\"n\",\"real_name\":\"N\","
                + "\"package_name\":\"com.x\",\"pic_url\":\"" + server.url("/i.png") + "\"}],"
                + "\"cfg\":{\"dynamic_cfg\":{\"dc_in\":1,\"dc_free_times\":[4,2]}}}}");
        listen();
        launch();
        JSONObject sent = bodies(LOGIN).get(0);
        // The login body must carry the open id under userid and have no openid key.
        assertEquals(PersistenceData.getInstance().getOpenId(), sent.getString("userid"));
        assertFalse(sent.containsKey("openid"));
        DataManager dm = DataManager.getInstance();
        assertTrue(GameUtil.isOnlineVersion());
        assertTrue(PersistenceData.getInstance().getIsOnlineVersionCache());
        assertEquals("N", dm.getRandomAppNavigateList().get(0).getReal_name());
        assertEquals(1, dm.getServerAdConfig(DataManager.DC_IN));
        assertEquals(Arrays.asList(4, 2), dm.getServerAdConfigArray(DataManager.DC_FREE_TIMES));
        assertEquals(1, events);
        assertEquals(1, got.size());
        assertEquals(dm.getAndroidLoginData(), JSON.parseObject((String) got.get(0)));
        Object[] again = new Object[1];
        // A second login answers with the same cached object and sends no new request, so the
        // count stays 1.
        HttpUtils.androidLogin(answered(r -> again[0] = r));
        assertSame(dm.getAndroidLoginData(), again[0]);
        assertEquals(1, bodies(LOGIN).size());
        // Dropping the DataManager singleton shows that dc_in is read back from the persisted
        // cache.
        setStatic(DataManager.class, "instance", null);
        assertEquals(1, DataManager.getInstance().getServerAdConfigCache(DataManager.DC_IN));
    }

    @Test
    public void failedLoginGivesWaitingCallbacksNull() {
        // No reply is scripted for LOGIN, so the waiting callback gets exactly one null and no
        // event 18 is sent.
        listen();
        launch();
        assertEquals(Collections.singletonList(null), got);
        assertFalse(DataManager.getInstance().isAndroidLogin());
        assertEquals(0, events);
    }

    @Test
    public void loginWithoutDataSendsNoEvent18() {
        // errcode 1 with no data still answers the callback with a value, but without event 18.
        answer(LOGIN, "{\"errcode\":1}");
        listen();
        launch();
        assertNotNull(got.get(0));
        assertEquals(0, events);
    }

    @Test
    public void shopInfoKeepsSevenAndThirtyDayPlansOnSale() {
        // The 7-day plan has status 1 and the 30-day plan status 2; after launch, index 1 prices
        // "25", index 0 gives "0", and the random index lands on 1.
        answer("/erge_api.php?act=get_shop_info", "{\"errcode\":0,\"data\":{\"recharge\":[{\"day\":7,\"status\":1,"
                + "\"name\":\"a\",\"price\":\"6\"},{\"day\":30,\"status\":2,\"name\":\"b\",\"price\":\"25\"}]}}");
        DataManager dm = DataManager.getInstance();
        assertFalse(dm.isNeedShowVipGuideDialog());
        launch();
        assertTrue(dm.isNeedShowVipGuideDialog());
        assertEquals("25", dm.getGoodsPrice(1));
        assertEquals("0", dm.getGoodsPrice(0));
        assertEquals(1, dm.randomRechargeIndex());
    }

    @Test
    public void gameListIsCachedBeforeTheCallbackAndKeptOnError() {
        answer(LIST, list("g1", 0, "/"));
        launch();
        DataManager dm = DataManager.getInstance();
        assertEquals(at("/"), dm.cdnDomain);
        assertEquals(at("/erge/g1/3/3.zip"), dm.getGameUrl("g1"));
        assertEquals("Game", dm.getGameName("g1"));
        // A new reply replaces g1 with g2; the errcode 1 reply after it carries /other/, yet
        // cdnDomain stays "/" and g3 has no URL.
        answer(LIST, list("g2", 0, "/"));
        assertEquals(at("/erge/g2/3/3.zip"), allGames("g2"));
        answer(LIST, list("g3", 1, "/other/"));
        assertNull(allGames("g3"));
        assertEquals(at("/"), dm.cdnDomain);
    }

    @Test
    public void resumeAndPausePostUsageRecordsAndAddTime() throws Exception {
        AppActivity activity = launch();
        assertEquals("1", body(LOG, "content", "onshow").getString("app_type"));
        Instrumentation in = ShadowInstrumentation.getInstrumentation();
        int used = useTime(activity);
        // Clearing first means only the records caused by the pause are seen.
        requests.clear();
        // Moving sendTime back 5000 ms makes the pause report 5 seconds, adding 5 to today's use
        // time and storing 5 under the empty key of game_time.
        setStatic(HttpUtils.class, "sendTime", System.currentTimeMillis() - 5000);
        in.callActivityOnPause(activity);
        settle();
        JSONObject hide = body(LOG, "content", "onhide");
        assertEquals(1, hide.getIntValue("app_type"));
        assertEquals(5, hide.getIntValue("stayorleave_second"));
        assertEquals(used + 5, useTime(activity));
        assertEquals(5, activity.getSharedPreferences("game_time", 0).getLong("", 0));
        startGame(activity, "g1");
        requests.clear();
        // With g1 running, resume posts two log records: onshow tagged g1 and one with app_type 1.
        in.callActivityOnResume(activity);
        settle();
        assertEquals(2, bodies(LOG).size());
        assertEquals("onshow", body(LOG, "gameName", "g1").getString("content"));
        assertNotNull(body(LOG, "app_type", 1));
    }

    @Test
    public void collectAndClickRecordsArePosted() {
        AppActivity activity = launch();
        startGame(activity, "g1");
        HttpUtils.sendCollectInfo("g1");
        HttpUtils.addNavigateClick("icon");
        // The page calls openOtherApp through the bridge with id 7, which posts a navigate click
        // with to_appid 7 and navigateType 1.
        call(activity.getGameUtil().getDWebView(), "openOtherApp", "{\"package_name\":\"com.x\",\"id\":7}");
        settle();
        // sendCollectInfo posts an add_log record of type 5 for the game.
        assertEquals(5, body("/erge_api.php?act=add_log", "yy_game_name", "g1").getIntValue("type"));
        String click = "/api.php?act=add_navigate_click";
        assertNotNull(body(click, "test_icon_name", "icon"));
        assertEquals(1, body(click, "to_appid", 7).getIntValue("navigateType"));
    }
}
