/*
 * Drives the native side of the Cocos engine bridge through CCJsApi's static entry points, the way
 * the engine's script calls them, then checks the effects on views, files, intents, the clipboard
 * and local storage. Scripts sent back to the engine are read from the
 * Cocos2dxJavascriptJavaBridge log tag, and ad attempts are counted from the AdSdkInterfaceManager
 * tag. start() registers a login answer before launching, so a test can choose the online flag and
 * dynamic config; plain launch() gets a 404 for login. The one- and two-letter helpers differ only
 * in the CCJsApi variant they call and how they shape the result.
 */
package com.yywl.hlxj3;

import static org.cocos2dx.javascript.utils.CCJsApi.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.alibaba.fastjson.JSON;
import com.example.littleGame.game.GameUtil;
import com.example.littleGame.model.*;
import com.example.littleGame.utils.*;

import java.io.*;
import java.util.*;

import org.cocos2dx.javascript.*;
import org.cocos2dx.javascript.utils.*;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.*;

public class CocosBridgeTest extends AppTestBase {
    /**
     * l is the inside of the data object, e.g. "'is_show':true" becomes {'data':{'is_show':true}}.
     */
    private static AppActivity start(String l) {
        answer("/api.php?act=yykj_login_android", "{'data':{" + l + "}}");
        return launch();
    }
    /**
     * v, s, n and z call the void, string, needs-callback and boolean variants with an empty
     * owner, and j reads key k from s's JSON result. v and n idle the looper afterwards, so work
     * they post to the main thread has run before the assertions.
     */
    private static void v(String f, String p) throws Exception { callJavaMethodV("", f, p); idle(); }
    private static String s(String o, String f) throws Exception { return callJavaMethod(o, f, null); }
    private static void n(String f, String p) { callJavaMethodNeedCallback("", f, p); idle(); }
    private static String j(String o, String f, String k) throws Exception { return JSON.parseObject(s(o, f)).getString(k); }
    private static boolean z(String f) { return callJavaMethodZ("", f, null); }
    private static List<String> logs(String t) { return ShadowLog.getLogsForTag(t).stream().map(l -> l.msg).toList(); }
    /**
     * The exact script a callback should produce; the value is always quoted, e.g. cb("unzip",
     * "true") gives window.javaToJsCallBack('unzip', 'true').
     */
    private static String cb(String f, String v) { return "window.javaToJsCallBack('" + f + "', '" + v + "')"; }
    private static List<String> js() { return logs("Cocos2dxJavascriptJavaBridge"); }
    /**
     * Counts ad log lines that start with the method name m.
     */
    private static long ads(String m) { return logs("AdSdkInterfaceManager").stream().filter(l -> l.startsWith(m)).count(); }
    private static String last() { return js().get(js().size() - 1); }

    @Test
    public void voidCalls() throws Exception {
        AppActivity a = launch();
        DataManager dm = DataManager.getInstance();
        ViewGroup lp = a.findViewById(R.id.loading_parent);
        // Progress below 100 updates the loading bar; 100 removes the loading view from its
        // parent.
        v("downloadGameFile", "{'progress':40}");
        assertEquals(40, ((ProgressBar) lp.findViewById(R.id.loading_progress)).getProgress());
        v("downloadGameFile", "{'progress':100}");
        assertEquals(0, lp.getChildCount());
        v("writeGameListCache", "{'data':'[1]','encoding':'utf-8'}");
        assertEquals("[1]", FileInner.ReadFile(a.getFilesDir() + "/caches/gamelist.json", "utf-8"));
        // An unknown encoding leaves the earlier cache content in place.
        v("writeGameListCache", "{'data':'[2]','encoding':'bad'}");
        assertEquals("[1]", FileInner.ReadFile(a.getFilesDir() + "/caches/gamelist.json", "utf-8"));
        v("ad.setPtimatyClip", "{'content':'c'}");
        assertEquals("c", a.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText());
        // data is itself a JSON string holding one game record.
        v("ad.setMinigameList", "{'data':\"{'id':'m1','name':'M'}\"}");
        assertEquals("M", dm.getGameName("m1"));
        v("setNavigateList", "{'datas':[{'id':'n1','name':'N','type':'1'}]}");
        assertEquals("N", dm.getGameName("n1"));
        // The list holds an incomplete entry (the empty object) and is not applied, so n2 stays
        // unknown.
        v("setNavigateList", "{'datas':[{'id':'n2','name':'N','type':'1'},{}]}");
        assertNull(dm.getGameName("n2"));
        v("ad.showNativeNotificationAd", null);
        assertEquals(1, ads("showNativeNotificationAd"));
        v("showProtocol", "{'index':1}");
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(new ComponentName(a, ProtocolWebViewActivity.class), i.getComponent());
        assertEquals(1, i.getIntExtra("protocolType", -1));
        // the engine calls from its own thread
        var mall = new java.util.concurrent.FutureTask<>(() -> { callJavaMethodV("", "openMall", null); return null; });
        new Thread(mall).start();
        // get() blocks until the call returns and rethrows any failure from it; idle() then runs
        // what it posted to the main looper.
        mall.get();
        idle();
        // openMall stores an updateTime item and shows a toast.
        assertNotNull(LocalStorageHelp.getInstance(a, "100000", "").getItem("updateTime"));
        assertNotNull(ShadowToast.getLatestToast());
        // Switching to a game first, so backToMainGame has a game web view to drop.
        a.change_game("g1", false);
        v("backToMainGame", null);
        assertNull(a.getGameUtil().getDWebView());
        v("quitApp", null);
        assertTrue(a.isFinishing());
    }

    @Test
    public void interstitialWhenOnAndNotTooSoon() throws Exception {
        launch();
        setStatic(CCJsApi.class, "lastShowInsertAdTime", 0L);
        // Neither this call nor the one after the relaunch below shows an ad.
        v("ad.showInterstitial", null);
        start("'is_show':false,'cfg':{'dynamic_cfg':{'dc_in':1}}");
        v("ad.showInterstitial", null);
        assertEquals(0, ads("showInterstitialAd"));
        // Zeroing the last-show time removes the too-soon gate, so only the dc_in setting decides.
        setStatic(CCJsApi.class, "lastShowInsertAdTime", 0L);
        v("ad.showInterstitial", null);
        v("ad.showInterstitial", null);
        // Of two calls back to back, only the first shows; the second is too soon.
        assertEquals(1, ads("showInterstitialAd"));
    }

    @Test
    public void intBooleanAndEmptyName() throws Exception {
        AppActivity a = start("'is_show':true,'is_vip':true");
        // With is_show and is_vip both true, parent-center mode reads 1.
        assertEquals(1, callJavaMethodInt("", "getParentCenterMode", null));
        String img = a.getFilesDir() + "/p.png";
        FileInner.WriteFile(img, "ab", "utf-8");
        var album = new ByteArrayOutputStream();
        // captures the bytes saveAlbum writes
        shadowOf(a.getContentResolver()).registerOutputStream(Uri.parse("content://media/external/images/media/1"), album);
        // saveAlbum answers 1 and copies the file's bytes into the media stream registered above.
        assertEquals(1, callJavaMethodInt("", "ad.saveAlbum", "{'path':'" + img + "'}"));
        assertEquals("ab", album.toString());
        assertTrue(z("ad.getIsVip"));
        assertFalse(z("isSubGame"));
        assertTrue(z("isNeedShowCloseBtn"));
        assertTrue(z("isOnlineVersion"));
        // Each variant tolerates a null method name: void does nothing visible, int answers 0,
        // string answers the empty string.
        callJavaMethodV("", null, null);
        assertEquals(0, callJavaMethodInt("", null, null));
        assertEquals("", s("", null));
    }

    @Test
    public void stringCalls() throws Exception {
        // cdn_domain points at the test server, so game package URLs resolve here; the list holds
        // one game, g1, with real name Game.
        answer("/erge_api.php?act=get_all_yy_game_data", "{'errcode':0,'data':{'cdn_domain':'" + server.url("/")
                + "','game_list':[{'game_name':'g1','version':'3','game_category':'1','real_name':'Game'}]}}");
        AppActivity a = launch();
        assertEquals("huawei", s("", "getCurPlatform"));
        assertEquals(a.getFilesDir().getPath(), s("", "getUserDataPath"));
        assertEquals(3, JSON.parseObject(s("", "getProtocolConfig")).size());
        assertEquals("935", j("", "getAppInfo", "appId"));
        assertEquals(Locale.getDefault().toString(), s("", "getLocalLanguage"));
        assertEquals(PersistenceData.getInstance().getOpenId(), j("", "ad.get_android_info", "openid"));
        // getGameInfo looks the owner up in the game list. Both the plain and the ad.-prefixed
        // names give g1's real name, and an unknown owner such as zz still answers with the same
        // aid as getAppInfo's appId.
        assertEquals("Game", j("g1", "getGameInfo", "name"));
        assertEquals("Game", j("g1", "ad.getGameInfo", "name"));
        assertEquals("935", j("zz", "getGameInfo", "aid"));
        // getGameInfoFirstGame echoes the owner back as id.
        assertEquals("x", j("x", "getGameInfoFirstGame", "id"));
        assertEquals("1.0.1", s("", "getApkVersion"));
        var sys = JSON.parseObject(s("", "getSystemInfo"));
        assertEquals(a.getResources().getDisplayMetrics().widthPixels, sys.getIntValue("screenWidth"));
        // The ad.-prefixed alias returns the same object.
        assertEquals(sys, JSON.parseObject(s("", "ad.getSystemInfo")));
        // Compared after trim(), so only the content is checked.
        assertEquals("{\"list\":[]}", s("", "getHejiCofg").trim());
    }

    @Test
    public void callbackCalls() throws Exception {
        AppActivity a = start("'is_show':true");
        // Online (is_show true) the video call answers 0; once the flag is cleared it answers 1.
        n("ad.showVideoAd", null);
        assertEquals(cb("ad.showVideoAd", "0"), last());
        GameUtil.setOnlineVersion(false);
        n("ad.showVideoAd", null);
        assertEquals(cb("ad.showVideoAd", "1"), last());
        assertEquals("{}", s("", "runExtraInfo")); // in the lobby, no next game
        assertFalse(z("isSubGame"));
        // Starting a game by scene is asynchronous, so the test waits for the activity's current
        // game id to change.
        n("runOtherMiniGameByScene", "{'data':{'gameName':'g1','scene':'s','extra':'e'}}");
        waitFor(() -> "g1".equals(a.m_cur_gameid));
        assertEquals(cb("runOtherMiniGameByScene", "1"), last());
        // Scene and extra are handed out once; a second read returns {} again.
        assertEquals("{\"scene\":\"s\",\"extra\":\"e\"}", s("", "runExtraInfo"));
        assertTrue(z("isSubGame"));
        assertEquals("{}", s("", "runExtraInfo"));
    }

    @Test
    public void downloadFileAndUnzip() throws Exception {
        AppActivity a = launch();
        String f = a.getFilesDir().getPath();
        a.change_game("g1", false);
        answerZip("/p.zip", "<p>");
        n("downloadFile", "{'data':{'url':'" + server.url("/p.zip") + "','path':\"wx://cache/it's.zip\"}}");
        // The apostrophe in the file name is backslash-escaped inside the single-quoted script
        // argument, so it's.zip becomes it\'s.zip.
        String done = cb("downloadFile", f + "/caches/g1/it\\'s.zip");
        waitFor(() -> js().contains(done));
        // Progress goes out through javaToJsCallBack2 and reaches 100.
        assertTrue(js().contains("window.javaToJsCallBack2('downloadFile', '100')"));
        // The download URL gets a t= query appended.
        assertNotNull(request("/p.zip?t="));
        n("unzip", "{'data':{'srcPath':\"wx://cache/it's.zip\",'destPath':'" + f + "/res'}}");
        waitFor(() -> cb("unzip", "true").equals(last()));
        // destPath f/res ends up at games/g1/res, so the archive lands inside the current game's
        // folder rather than at the literal path.
        assertTrue(new File(f + "/games/g1/res/test.html").exists());
    }

    @Test
    public void localStorageScopes() throws Exception {
        launch();
        var st = (CCJsLocalStorageApi) getStatic(CCJsApi.class, "jsLocalStorageApi");
        // The first argument is the scope: the same key k holds v in scope a and w in scope b.
        st.setItem("a", new JSONObject("{'key':'k','value':'v'}"));
        st.setItem("b", new JSONObject("{'key':'k','value':'w'}"));
        JSONObject k = new JSONObject("{'key':'k'}");
        assertEquals("v", st.getItem("a", k));
        assertEquals("w", st.getItem("b", k));
        assertEquals(1, st.getLength("a", null));
        // key() with an index returns the key at that position.
        assertEquals("k", st.key("a", new JSONObject("{'key':0}")));
        // Removing k from scope a leaves scope b's value alone.
        st.removeItem("a", k);
        assertNull(st.getItem("a", k));
        assertEquals("w", st.getItem("b", k));
        // Clearing scope b leaves it with no keys.
        st.clear("b", null);
        assertEquals(0, st.getLength("b", null));
    }
}
