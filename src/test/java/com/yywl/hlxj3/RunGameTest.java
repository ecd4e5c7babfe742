/*
 * Covers starting, switching and leaving games: from the lobby grid, from a running game through
 * its web bridge, and from the engine through CCJsApi. start() registers login, game-list and shop
 * answers and then launches. disk() fakes an installed game by creating its .jet marker and page
 * file, so play() can run it with no download. The tests follow the current game id, the loaded
 * page URL, the requested orientation, dialogs, and counters kept in local storage.
 */
package com.yywl.hlxj3;

import static android.content.pm.ActivityInfo.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.view.ViewGroup;
import android.widget.*;
import com.alibaba.fastjson.JSON;
import com.example.littleGame.game.GameManager;
import com.example.littleGame.game.GameUtil;
import com.example.littleGame.model.*;
import com.example.littleGame.ui.*;
import com.example.littleGame.utils.LocalStorageHelp;
import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;
import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.utils.CCJsApi;
import okhttp3.mockwebserver.SocketPolicy;
import org.junit.Test;
import org.robolectric.shadows.*;
import wendu.dsbridge.DWebView;

public class RunGameTest extends AppTestBase {
    private AppActivity a;

    private static String list(String ids) {
        // Turns an id list into a game-list answer, e.g. "g1,g4" gives two entries, both version 3
        // in category 1, with cdn_domain at the test server.
        String games = ids.replaceAll("(\\w+)", "{\"game_name\":\"$1\",\"version\":\"3\",\"game_category\":\"1\"}");
        return "{\"errcode\":0,\"data\":{\"cdn_domain\":\"" + server.url("/") + "\",\"game_list\":[" + games + "]}}";
    }

    private void start(boolean online) throws Exception {
        // online sets is_show, and every test here also gets dc_free_second 0.
        answer("/api.php?act=yykj_login_android", "{\"data\":{\"is_show\":" + online + ",\"cfg\":{\"dynamic_cfg\":{\"dc_free_second\":0}}}}");
        answer("/erge_api.php?act=get_all_yy_game_data", list("g1"));
        answer("/erge_api.php?act=get_shop_info", "{\"errcode\":0,\"data\":{\"recharge\":[{\"day\":7,\"status\":2,\"name\":\"7\",\"price\":\"6\"}]}}");
        a = launch();
    }

    private DWebView web() {
        return a.getGameUtil().getDWebView();
    }

    private LocalStorageHelp ls() {
        return LocalStorageHelp.getInstance(a, "100000", "100000");
    }

    private void disk(String id) throws Exception {
        File d = new File(a.getFilesDir(), "games/" + id);
        d.mkdirs();
        new File(d, id + ".jet").createNewFile();
        // Ids ending in _h5yy use index.html as their page; all others use test.html.
        new File(d, id.endsWith("_h5yy") ? "index.html" : "test.html").createNewFile();
    }

    private DWebView play(String id) throws Exception {
        disk(id);
        new GameManager(a, id).runGame();
        return web();
    }

    // lifts the 2 s tap guard
    private void runMini(String id) throws Exception {
        // The API object registered under the empty namespace holds preOpenTime, and setting it to
        // 0 is what lifts the guard.
        Object api = ((Map<?, ?>) getField(web(), "objects")).get("");
        Field f = api.getClass().getDeclaredField("preOpenTime");
        f.setAccessible(true);
        f.setLong(api, 0);
        call(web(), "runMiniGame", "{gameid:'" + id + "'}");
        idle();
    }

    private void tapMatrix() {
        // g1 is the only listed game, so the first cell of the grid is g1.
        new BMatrixDialog(a).show();
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.bmatrix_grid)).getChildAt(0).performClick();
    }

    @Test
    public void matrixTapDownloadsAndStarts() throws Exception {
        start(false);
        ViewGroup parent = a.findViewById(R.id.loading_parent);
        File jet = new File(a.getFilesDir(), "games/g1/g1.jet");
        // The package for g1 at version 3 is fetched from /erge/g1/3/3.jet under cdn_domain.
        answerZip("/erge/g1/3/3.jet", "<p>");
        // First round: the connection drops part way through the body.
        answers.get("/erge/g1/3/3.jet").setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY);
        for (int n = 1; n <= 2; n++) { // cut off mid-body, then not a zip: no package is left behind
            tapMatrix();
            waitFor(() -> a.getString(R.string.download_failed).equals(ShadowToast.getTextOfLatestToast()));
            // Each failure removes the loading view, leaves no .jet behind and starts no game.
            assertEquals(0, parent.getChildCount());
            assertFalse(jet.exists());
            assertNull(web());
            ShadowToast.reset();
            // Second round's answer: a body that is not a zip.
            answer("/erge/g1/3/3.jet", "not a zip");
        }
        answerZip("/erge/g1/3/3.jet", "<p>");
        tapMatrix();
        // The bar is taken right after the tap, while the loading view is still attached.
        ProgressBar bar = parent.getChildAt(0).findViewById(R.id.loading_progress);
        waitFor(() -> web() != null);
        assertEquals(100, bar.getProgress());
        assertEquals(0, parent.getChildCount());
        assertEquals("3", a.getGameUtil().getGameVersion("g1"));
        assertEquals("g1", a.m_cur_gameid);
        assertEquals("g1", a.getGameUtil().getAppId());
        // A running game requests sensor landscape.
        assertEquals(SCREEN_ORIENTATION_SENSOR_LANDSCAPE, a.getRequestedOrientation());
        assertEquals("file://" + a.getFilesDir() + "/games/g1/test.html", shadowOf(web()).getLastLoadedUrl());
        assertEquals("true", call(web(), "ad.getIsVip", "{}"));
        assertEquals("false", call(web(), "isSubGame", "{}"));
        // The first play sets the count to 1 and records g1 in play info and history.
        assertEquals("1", ls().getItem("GAME_PLAY_COUNT"));
        assertTrue(ls().getItem("GAME_PLAY_INFO").contains("g1"));
        assertTrue(ls().getItem("history").contains("g1"));
    }

    @Test
    public void gameOnDiskStartsWithoutDownload() throws Exception {
        start(false);
        play("a1");
        disk("b_h5yy");
        runMini("b_h5yy");
        assertEquals("file://" + a.getFilesDir() + "/games/b_h5yy/index.html", shadowOf(web()).getLastLoadedUrl());
        // Plays so far: a1, b_h5yy, then a1 and b_h5yy again, which makes four. History keeps each
        // id once, most recent first.
        runMini("a1");
        runMini("b_h5yy");
        // No request to /erge/ means nothing was downloaded.
        assertNull(request("/erge/"));
        assertEquals("4", ls().getItem("GAME_PLAY_COUNT"));
        String h = ls().getItem("history");
        assertEquals(2, JSON.parseArray(h).size());
        assertTrue(h.indexOf("b_h5yy") < h.indexOf("a1"));
    }

    @Test
    public void navigateToAsksFirst() throws Exception {
        start(false);
        disk("n1");
        var w = play("a1");
        // No, then yes: the callback carries the choice, and only yes switches to n1.
        for (boolean yes : new boolean[] {false, true}) {
            call(w, "navigateTo", "{gameid:'n1',list:[{id:'n1',version:'1'}]}");
            ShadowAlertDialog.getLatestAlertDialog().getButton(yes ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
            idle();
            assertEquals("cb(" + yes + ",true)", lastJs(w));
            assertEquals(yes ? "n1" : "a1", a.m_cur_gameid);
        }
        // Afterwards the game list holds one entry and n1 has version 1.
        assertEquals(1, DataManager.getInstance().getGameList().size());
        assertEquals("1", DataManager.getInstance().getVersion("n1"));
    }

    @Test
    public void runOtherGameByScene() throws Exception {
        start(false);
        disk("a1");
        // Called from the engine side, with a1 already on disk.
        CCJsApi.callJavaMethodNeedCallback("", "runOtherMiniGameByScene", "{data:{gameName:'a1',scene:'s',extra:'e'}}");
        waitFor(() -> "a1".equals(a.m_cur_gameid));
        // The engine's callback is the first script logged under the bridge tag.
        assertEquals("window.javaToJsCallBack('runOtherMiniGameByScene', '1')", ShadowLog.getLogsForTag("Cocos2dxJavascriptJavaBridge").get(0).msg);
        var w = web();
        assertEquals("{\"scene\":\"s\",\"extra\":\"e\"}", call(w, "runExtraInfo", "{}"));
        assertEquals("true", call(w, "isSubGame", "{}"));
        // Inside a game, a second read answers empty, where the lobby answers {}.
        assertEquals("", call(w, "runExtraInfo", "{}"));
        answerZip("/c.jet", "<p>");
        // c is not in the list, so its details come with the call; down_url names /c.zip, but the
        // package request is answered at /c.jet.
        call(w, "runOtherMiniGameByScene", "{gameName:'c',scene:'s',extra:'e',game_name:'c',real_name:'C',pic_url:'p',down_url:'" + server.url("/c.zip") + "',version:'2'}");
        waitFor(() -> "c".equals(a.m_cur_gameid));
        assertEquals("cb(\"1\",true)", lastJs(w));
        var w2 = web();
        // g4 is in the refreshed list only, so the list is answered again before the call.
        answer("/erge_api.php?act=get_all_yy_game_data", list("g1,g4"));
        answerZip("/erge/g4/3/3.jet", "<p>");
        call(w2, "runOtherMiniGameByScene", "{gameName:'g4',scene:'s',extra:'e'}");
        waitFor(() -> "g4".equals(a.m_cur_gameid));
        assertEquals("cb(\"1\",true)", lastJs(w2));
        var w3 = web();
        // An id found nowhere answers "0".
        call(w3, "runOtherMiniGameByScene", "{gameName:'zz',scene:'s',extra:'e'}");
        waitFor(() -> "cb(\"0\",true)".equals(lastJs(w3)));
    }

    @Test
    public void noFreeTimeRefusesTheGame() throws Exception {
        start(true);
        // a new process whose login fails starts from the last online answer
        setStatic(PersistenceData.class, "instance", null);
        // With the singletons and online flag reset and login now answered 404, the relaunch works
        // from the stored online answer.
        setStatic(DataManager.class, "instance", null);
        GameUtil.setOnlineVersion(false);
        answers.remove("/api.php?act=yykj_login_android");
        a = launch();
        play("a1");
        disk("b1");
        // Opening another game is refused: a1 stays current and the VIP dialog shows the 7-day
        // price of 6 from the shop answer.
        runMini("b1");
        assertEquals("a1", a.m_cur_gameid);
        assertTrue(UIHelper.isDialogShowing);
        var d = ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.vip_price, 7, "6"), ((TextView) d.findViewById(R.id.vip_price)).getText().toString());
        // Buy shows a toast, and close then hides the dialog.
        d.findViewById(R.id.vip_buy).performClick();
        assertEquals("商城暂不可用", ShadowToast.getTextOfLatestToast());
        d.findViewById(R.id.vip_close).performClick();
        idle();
        assertFalse(UIHelper.isDialogShowing);
        // The lobby grid is refused the same way.
        tapMatrix();
        assertEquals("a1", a.m_cur_gameid);
        assertTrue(UIHelper.isDialogShowing);
    }

    private void playAndClose() throws Exception {
        play("a1");
        runMini("b1");
        var w = web();
        // Leaving detaches the game's web view, clears the current id and restores portrait.
        CCJsApi.callJavaMethodV("", "backToMainGame", "{}");
        idle();
        assertNull(w.getParent());
        assertEquals("", a.m_cur_gameid);
        assertEquals(SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
    }

    @Test
    public void closeReturnsAndAsksForRatingOnce() throws Exception {
        start(false);
        disk("b1");
        playAndClose();
        // Declining dismisses the rating prompt, but it returns after the next game. Accepting
        // opens this package's market details page, and after that the prompt is no longer shown.
        a.findViewById(R.id.no_rave).performClick();
        assertNull(a.findViewById(R.id.no_rave));
        playAndClose();
        a.findViewById(R.id.go_rave).performClick();
        assertEquals("market://details?id=" + a.getPackageName(), shadowOf(a).getNextStartedActivity().getDataString());
        assertNull(a.findViewById(R.id.go_rave));
        playAndClose();
        assertNull(a.findViewById(R.id.go_rave));
    }

    @Test
    public void isGameExistChecksTheVersion() throws Exception {
        start(false);
        var w = play("a1");
        disk("g1");
        // The value stored under a game's id is its installed version, and it must equal the
        // listed version 3.
        ls().setItem("g1", "3");
        assertEquals("true", call(w, "isGameExist", "{gameid:'g1'}"));
        ls().setItem("g1", "2");
        // On a mismatch the answer is false and the game's folder is deleted.
        assertEquals("false", call(w, "isGameExist", "{gameid:'g1'}"));
        assertFalse(new File(a.getFilesDir(), "games/g1").exists());
    }
}
