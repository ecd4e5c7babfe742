package com.yywl.hlxj3;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.webkit.WebView;
import androidx.test.platform.app.InstrumentationRegistry;
import com.alibaba.fastjson.JSON;
import com.example.littleGame.StartGameActivity;
import com.example.littleGame.game.*;
import com.example.littleGame.model.DataManager;
import com.example.littleGame.utils.*;
import java.io.*;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;
import org.cocos2dx.javascript.*;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.*;
import wendu.dsbridge.DWebView;

public class JsBridgeTest extends AppTestBase {
  /**
   * U is the server URL prefix for download answers; C is g1's cache folder relative to the files
   * dir.
   */
  private static final String U = "http://127.0.0.1:" + server.getPort() + "/f/", C = "/caches/g1/";
  private AppActivity act;
  private DWebView web;
  private String dir;

  private void start() {
    act = launch();
    dir = act.getFilesDir().getPath();
    // The .jet marker and test.html make g1 look installed, so runGame starts it without a
    // download.
    FileInner.WriteFile(dir + "/games/g1/g1.jet", "jet", "utf-8");
    FileInner.WriteFile(dir + "/games/g1/test.html", "<html>", "utf-8");
    new GameManager(act, "g1").runGame();
    web = act.getGameUtil().getDWebView();
  }

  private String s(String m, String args) {
    return call(web, m, args);
  }

  private String j(String... ms) {
    // Calls each method with {} and joins the answers with single spaces, e.g. j("isWifi",
    // "getPushToken") gives "false Deprecated".
    return String.join(" ", Stream.of(ms).map(m -> call(web, m, "{}")).toList());
  }

  private String a(String m, String args) {
    // Evaluating "-" first overwrites the last-script slot, so the wait below cannot match the
    // result of an earlier call.
    web.evaluateJavascript("-", null);
    s(m, args);
    waitFor(() -> lastJs(web).endsWith(",true)"));
    // Wraps the arguments of cb(x,true) in brackets and parses them as a JSON array. A quoted
    // string therefore loses its quotes, e.g. cb("a",true) gives a, and cb(true,true) gives true.
    return JSON.parseArray(lastJs(web).replaceAll("^cb\\((.*),true\\)$", "[$1]")).getString(0);
  }

  private String file(String path) {
    // A missing file reads as none, so its absence can be part of a joined string.
    return new File(dir + path).exists() ? FileInner.ReadFile(dir + path, "utf-8") : "none";
  }

  private String next() {
    return shadowOf(act).getNextStartedActivity().getComponent().getClassName();
  }

  private static String logs(String tag) {
    return String.join(";", ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).toList());
  }

  @Test
  public void gameFiles() throws Exception {
    start();
    // Running the game creates its cache and user folders.
    assertTrue(new File(dir + C).isDirectory() && new File(dir + "/users/g1").isDirectory());
    assertEquals("true hi true", s("writeFileSync", "{path:'wx://user/a.b',data:'hi',encoding:'utf-8'}") + " " + s("readFileSync", "{name:'wx://user/a.b'}") + " " + s("fileExists", "{fileName:'a.b'}"));
    assertEquals("true yo true", a("writeFile", "{path:'b/c.txt',data:'yo',encoding:'utf-8'}") + " " + a("readFile", "{name:'b/c.txt'}") + " " + s("exists", "{name:'b/c.txt'}"));
    assertEquals("true  " + dir + C + "x", s("makeDir", "{path:'wx://cache/d'}") + " " + file(C + "d") + " " + s("getRealPath", "{path:'wx://cache/x'}"));
    assertEquals("true true", a("saveFile", "{srcPath:'wx://user/a.b',destPath:'wx://cache/s'}") + " " + a("copyFile", "{srcPath:'wx://cache/s',destPath:'e/f'}"));
    // fileExists now answers false, so saveFile moved a.b into the cache rather than copying it;
    // copyFile's bare destination e/f lands under games/g1.
    assertEquals("false hi hi 13", s("fileExists", "{fileName:'a.b'}") + " " + file(C + "s") + " " + file("/games/g1/e/f") + " " + a("getFileSizes", "{}"));
    // deleteFile on a folder removes the folder with its contents.
    assertEquals("true none", a("deleteFile", "{name:'e'}") + " " + file("/games/g1/e"));
    answer("/f/p.png", "png");
    answerZip("/f/p.zip", "zz");
    assertEquals(dir + C + "p.png png", a("downloadFile", "{url:'" + U + "p.png',path:'wx://cache/p.png'}") + " " + file(C + "p.png"));
    assertEquals(dir + C + "dl/p.png", a("downloadFile", "{url:'" + U + "p.png',path:'wx://cache/dl'}"));
    assertEquals(dir + C + "p.zip true zz", a("downloadFile", "{url:'" + U + "p.zip',path:'wx://cache/p.zip'}") + " "
        + a("unzip", "{srcPath:'wx://cache/p.zip',destPath:'u'}") + " " + file("/games/g1/u/test.html"));
    // The recorded URLs carry query strings: one request has v=1 and the others t=.
    assertTrue(request("/f/p.png?v=1") != null && request("/f/p.png?t=") != null && request("/f/p.zip?t=") != null);
    // delMemorys removes the whole games folder.
    assertEquals("true none", a("delMemorys", "{}") + " " + file("/games"));
  }

  @Test
  public void appCalls() {
    start();
    // The protocol config includes a privacy.html link.
    assertTrue(j("getAppInfo", "getProtocolConfig").matches(".*\"appId\":\"935\".*privacy.html.*"));
    assertEquals("935 huawei wx://user false 1 false true false Deprecated", j("getApplicationId", "getCurPlatform",
        "getUserDataPath", "isOnlineVersion", "getParentCenterMode", "isMainGameLaunch", "isMobileConnected", "isWifi", "getPushToken"));
    // Going online flips isOnlineVersion and drops parent-center mode to 0.
    GameUtil.setOnlineVersion(true);
    assertEquals("true 0", j("isOnlineVersion", "getParentCenterMode"));
    // After setWebGlLost, the next resume reloads the web view once.
    j("setWebGlLost");
    InstrumentationRegistry.getInstrumentation().callActivityOnResume(act);
    assertEquals(1, shadowOf(web).getReloadInvocations());
    s("updateAppVersionCode", "{version_code:7}");
    assertEquals(7, act.getGameUtil().getAppVersionCode());
    j("backToGameActivity", "openMiniGamePlatform");
    assertEquals(StartGameActivity.class.getName() + AppActivity.class.getName(), next() + next());
    // The first list has an entry without a name and is not applied, so n1 stays unknown; the
    // second, complete list is taken, giving n2 the name M.
    s("setNavigateList", "{datas:[{id:'n1',name:'N',type:1},{id:'n2'}]}");
    s("setNavigateList", "{datas:[{id:'n2',name:'M',type:1}]}");
    assertEquals("null M", DataManager.getInstance().getGameName("n1") + " " + DataManager.getInstance().getGameName("n2"));
    // The log holds only name, id, channel, status and price, in that order: "2 3 4 false 6".
    s("payResultNotification", "{type:1,name:2,id:3,count:1,channel:4,status:false,price:6}");
    assertTrue(logs("ReflectionCallUtil").contains("2 3 4 false 6"));
    // The expected strings reproduce the answers exactly, including their uneven spacing and
    // bracket characters.
    assertEquals("{\"msg\":\"m\"}［syn call］ testNoArgSyn called [ syn call]", s("testSyn", "{msg:'m'}") + " " + j("testNoArgSyn"));
    assertEquals("{\"msg\":\"m\"} [ asyn call] testNoArgAsyn   called [ asyn call]", a("testAsyn", "{msg:'m'}") + " " + a("testNoArgAsyn", "{}"));
    j("callProgress");
    String seen = "";
    // callProgress counts down from 10 to 0. Each pass advances the paused looper one second and
    // turns the latest cb(n,false) into "n ", while the final cb(0,true) does not match the
    // pattern and stays as written.
    for (int i = 0; i < 12; i++, ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)) {
      idle();
      seen += lastJs(web).replaceAll("cb\\((\\d+),false\\)", "$1 ");
    }
    assertEquals("10 9 8 7 6 5 4 3 2 1 0 cb(0,true)", seen);
    // Each exit method gets a fresh launch, because the previous one finished the activity.
    for (String m : "quitApp finishActivity backToMainGame".split(" ")) {
      start();
      j(m);
      assertTrue(m, act.isFinishing());
    }
  }

  @Test
  public void agreementAndProtocol() {
    start();
    int pid = android.os.Process.myPid();
    // While getDcPrivacy is 1, refusing (agree '0') kills the process.
    assertEquals("false 1 true", j("isConfirmUserAgreement", "getDcPrivacy") + " " + a("requestPermissions", "{agree:'0'}"));
    assertTrue(ShadowProcess.wasKilled(pid));
    ShadowProcess.clearKilledProcesses();
    DataManager.getInstance().DYNAMIC_CONFIG.put("dc_Privacy", 0);
    // With dc_Privacy set to 0, refusing no longer kills it.
    assertEquals("0 true", j("getDcPrivacy") + " " + a("requestPermissions", "{agree:'0'}"));
    assertFalse(ShadowProcess.wasKilled(pid));
    // Agreeing is recorded, so isConfirmUserAgreement turns true.
    assertEquals("true true", a("requestPermissions", "{agree:'1'}") + " " + j("isConfirmUserAgreement"));
    // The only ad log is the init line reporting that no ad network is present.
    assertEquals("init: no ad network present", logs("AdSdkInterfaceManager"));
    s("showProtocol", "{index:1}");
    var intent = shadowOf(act).getNextStartedActivity();
    assertEquals(1, intent.getIntExtra("protocolType", -1));
    // The protocol activity is built from the captured intent to see which page its web view
    // loads.
    ViewGroup page = Robolectric.buildActivity(ProtocolWebViewActivity.class, intent).setup().get().findViewById(android.R.id.content);
    assertTrue(shadowOf((WebView) page.getChildAt(0)).getLastLoadedUrl().endsWith("/privacy.html"));
  }

  @Test
  public void signInPayShareMall() {
    start();
    // Each entry is a method, its arguments and the value expected just before a trailing status
    // of fail; every sign-in and pay call listed fails.
    for (String c : ("getAuth {platformId:1} third_1,getAuth {platformId:4} xiaomi,getAuth {platformId:5} huawei,"
        + "getAuth {platformId:3} platfrom!!!,logout {} logout,oneClickLogin {} one_click,miLogin {} xiaomi,"
        + "miAutoLogin {} xiaomi_auto,xiaomiPay {order_info:1} xiaomi,payWechatApp {order_info:1} wechat_app,"
        + "checkMissOrders {} check_miss_orders,notifyOrderOver {order_info:1} order_over").split(",")) {
      // The arguments contain no spaces, so splitting on spaces gives exactly three parts.
      String[] p = c.split(" ");
      assertTrue(c, a(p[0], p[1]).endsWith(p[2] + "\",\"status\":\"fail\"}"));
    }
    String last = lastJs(web);
    // Offline, pay sends nothing back: after settling, the last script is unchanged.
    s("pay", "{order_info:'{type:1}'}");
    settle();
    assertEquals(last, lastJs(web));
    // share answers false here.
    assertEquals("false", a("share", "{title:'t',text:'x',imgUrl:''}"));
    GameUtil.setOnlineVersion(true);
    // Online, pay types 1 and 2 name different SDKs in their answers, and both fail.
    assertTrue((a("pay", "{order_info:'{type:1}'}") + a("pay", "{order_info:'{type:2}'}")).matches(".*SDK: alipay\".*fail.*SDK: wechat\".*fail.*"));
    ShadowLog.clear();
    // Each mall opener logs why no mall opened, one of the four stores noticeTime, and a toast is
    // shown; the log prefix is stripped so only the mall kinds are compared.
    j("openMall", "openMall2", "openParentCentert", "openUinonMall");
    assertNotNull(LocalStorageHelp.getInstance(act, "100000", act.getGameUtil().getUserId()).getItem("noticeTime"));
    assertEquals("商城暂不可用", ShadowToast.getTextOfLatestToast());
    assertEquals("common;common;parent_center;union", logs("SdkManager").replace("no mall: ", ""));
    // The last of the three calls answers empty, which leaves the trailing space.
    assertEquals("false false ", j("isOpenShare", "isAllowUseTiktok", "openTikTok"));
    assertTrue(logs("ReflectionCallUtil").contains("no TikTok"));
  }

  @Test
  public void errorPaths() {
    start();
    // A missing file gives an empty string from readFileSync and readFile, and false from exists;
    // an unknown method answers the string null.
    assertEquals(" false  null", s("readFileSync", "{name:'x'}") + " " + s("exists", "{name:'x'}") + " " + a("readFile", "{name:'x'}") + " " + j("noSuchMethod"));
    // unzip on a file that is not a zip answers false; a download that gets 404 answers empty and
    // leaves no file.
    assertEquals("false  none", a("unzip", "{srcPath:'test.html',destPath:'u'}") + " "
        + a("downloadFile", "{url:'" + U + "none.png',path:'wx://cache/n.png'}") + " " + file(C + "n.png"));
  }
}
