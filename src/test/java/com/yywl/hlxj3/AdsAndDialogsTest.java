package com.yywl.hlxj3;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.*;
import android.view.ViewGroup;
import android.widget.TextView;
import com.alibaba.fastjson.*;
import com.example.littleGame.game.GameManager;
import com.example.littleGame.model.*;
import com.example.littleGame.utils.*;
import java.util.concurrent.TimeUnit;
import okhttp3.mockwebserver.*;
import org.cocos2dx.javascript.AppActivity;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;
import wendu.dsbridge.DWebView;

public class AdsAndDialogsTest extends AppTestBase {
  private static final String ADS = "AdSdkInterfaceManager", MARKET = "market://details?id=";
  private String login;
  private AppActivity a;
  private DWebView w;

  private void start(boolean online, String data) {
    login = "{'data':{'is_show':" + online + data + "}}";
    answers.put("/api.php?act=yykj_login_android", new MockResponse().setBody(login).setBodyDelay(1, TimeUnit.SECONDS));
    String games = "";
    for (int i = 0; i < 10; i++) games += ",{'game_name':'g" + i + "','version':'3','game_category':'1','real_name':'G" + i + "'}";
    answer("/erge_api.php?act=get_all_yy_game_data", "{'data':{'cdn_domain':'" + server.url("/") + "','game_list':[" + games.substring(1) + "]}}");
    answer("/erge_api.php?act=get_shop_info", "{'data':{'recharge':[{'day':7,'status':2,'name':'7d','price':'6'}]}}");
    a = launch();
  }

  private void play(String id) {
    FileInner.WriteFile(a.getFilesDir() + "/games/" + id + "/" + id + ".jet", "", "utf-8");
    new GameManager(a, id).runGame();
    w = a.getGameUtil().getDWebView();
  }

  private String ad(String method, String... args) { return call(w, "ad." + method, args.length > 0 ? args[0] : "{}"); }

  private static long count(String tag, String text) { return ShadowLog.getLogsForTag(tag).stream().filter(l -> l.msg.contains(text)).count(); }

  private String done() { // x of the last cb(x,true)
    String js = lastJs(w);
    return JSON.parseArray("[" + js.substring(3, js.length() - 1) + "]").getString(0);
  }

  private Intent next() { return shadowOf(a).getNextStartedActivity(); }

  private void infos(boolean agreed) {
    String temp = UUtils.getAndroidTempOpenId(a), id = agreed ? null : temp; // no device id under Robolectric
    JSONObject o = JSON.parseObject(ad("get_android_info", "{'isHasOpenId':'1'}"));
    assertEquals(agreed ? PersistenceData.getInstance().getOpenId() + id : temp + null, o.get("openid") + "" + o.get("androidid"));
    ad("get_android_info_more");
    idle();
    o = JSON.parseObject(done());
    assertEquals(id + "truetrue", o.get("androidid") + "" + o.containsKey("model") + o.containsKey("ua"));
  }

  @Test
  public void adApiOfflineBeforeAgreement() throws Exception {
    start(false, "");
    play("g1");
    ad("showVideoAd");
    idle();
    assertEquals("1", done());
    assertEquals("true true", ad("getIsVip") + " " + ad("isApplicationFirstLaunch"));
    infos(false);
    ad("showInterstitial");
    ad("showNativeNotificationAd");
    assertEquals(0, count(ADS, "show"));
    ad("setPtimatyClip", "{'content':'hi'}");
    assertEquals("hi", a.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText());
    String file = a.getFilesDir() + "/p.png";
    FileInner.WriteFile(file, "png", "utf-8");
    assertEquals("1", ad("saveAlbum", "{'path':'" + file + "'}"));
    ad("add_userlog_erge", "{'content':\"{'k':'v'}\",'evnet_id':'e','event_label':'a b'}");
    assertEquals(1, count("DataStatistics", "ab: {\"k\":\"v\"}"));
    answer("/n1.png", "png");
    ad("setMinigameList", "{'data':\"{'id':'n1','name':'N1','imgurl':'" + server.url("/n1.png") + "'}\"}");
    waitFor(() -> FileInner.Exists(a.getFilesDir() + "/icons/n1.png"));
    assertEquals("G1", JSON.parseObject(ad("getGameInfo")).get("name"));
    ad("notifyPayResult", "{'status':true}");
    idle();
    assertEquals("window.onPayComplete(true)", lastJs(w));
    answer("/app.apk", "apk");
    ad("downLoadApk", "{'url':'" + server.url("/app.apk") + "'}");
    waitFor(() -> lastJs(w).endsWith(",true)"));
    assertEquals(a.getFilesDir() + "/apk/app.apk", done());
    Intent i = next();
    assertEquals("content://com.yywl.hlxj3.fileprovider/apk/app.apk application/vnd.android.package-archive", i.getData() + " " + i.getType());
    assertNotEquals(0, i.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
    assertEquals("apk", new String(a.getContentResolver().openInputStream(i.getData()).readAllBytes()));
  }

  @Test
  public void adApiOnlineAfterAgreementAndNativeAdConfig() {
    RuntimeEnvironment.getApplication().getSharedPreferences("persistence_data", 0).edit().putBoolean("user_agreement", true).putBoolean("launched", true).commit();
    start(true, ",'is_education_vip':true,'cfg':{'dynamic_cfg':{'dc_in':1,'dc_native':1}}");
    play("g1");
    ad("showVideoAd");
    idle();
    assertEquals("0", done());
    assertEquals(1, count("DataStatistics", ": G1"));
    ad("showInterstitial");
    ad("showInterstitial");
    ad("showNativeNotificationAd");
    assertEquals("1 1", count(ADS, "showInterstitialAd") + " " + count(ADS, "showNative"));
    assertEquals("false true false", ad("getIsVip") + " " + ad("getEducationVip") + " " + ad("isApplicationFirstLaunch"));
    infos(true);
    DataManager dm = DataManager.getInstance();
    dm.getNativeAdConfigSaveHandler().complete("{'g1_ad_nx':12,'g1_ad_ny':34}");
    assertEquals("12 34 " + 0x9999, dm.getNativeAdXOffset("g1") + " " + dm.getNativeAdYOffset("g1") + " " + dm.getNativeAdXOffset("g2"));
  }

  @Test
  public void drawerMatrixShowsAppsAndOpensThem() {
    String app = "{'package_name':'com.p','pic_url':'" + server.url("/i.png") + "'},";
    start(false, ",'cfg':{'dynamic_cfg':{'dc_locker':1}},'navigate_list':[]");
    assertNull(a.findViewById(R.id.matrix_parent));
    DataManager.getInstance().setLoginData(login.replace("[", "[" + app + app));
    ViewGroup list = a.findViewById(R.id.matrix_list);
    assertEquals(2, list.getChildCount());
    list.getChildAt(0).performClick();
    assertEquals(MARKET + "com.p", next().getDataString());
    DataManager.getInstance().setLoginData(login.replace("[", "[" + app + app + app));
    assertEquals(4, list.getChildCount());
    a.finish();
    AppActivity b = launch();
    DataManager.getInstance().setLoginData(login);
    assertEquals(4, ((ViewGroup) b.findViewById(R.id.matrix_list)).getChildCount());
    AppActivity c = launch(); // two live screens, two logins
    DataManager.getInstance().setLoginData(login);
    DataManager.getInstance().setLoginData(login);
    for (AppActivity s : new AppActivity[] {b, c}) {
      ViewGroup main = s.findViewById(R.id.main);
      int drawers = 0;
      for (int i = 0; i < main.getChildCount(); i++) {
        if (main.getChildAt(i).getId() != R.id.matrix_parent) continue;
        drawers++;
        assertEquals(4, ((ViewGroup) main.getChildAt(i).findViewById(R.id.matrix_list)).getChildCount());
      }
      assertTrue(drawers <= 1);
    }
  }

  @Test
  public void bMatrixDialogOnceADayRunsTappedGame() throws Exception {
    for (int i = 0; i < 10; i++) answerZip("/erge/g" + i + "/3/3.jet", "");
    start(true, "");
    Dialog d = ShadowDialog.getLatestDialog();
    ViewGroup grid = d.findViewById(R.id.bmatrix_grid);
    assertEquals(9, grid.getChildCount());
    String id = "g" + ((TextView) grid.getChildAt(0).findViewById(R.id.bmatrix_name)).getText().charAt(1);
    grid.getChildAt(0).performClick();
    waitFor(() -> id.equals(a.m_cur_gameid));
    DataManager.getInstance().setLoginData(login);
    assertSame(d, ShadowDialog.getLatestDialog());
  }

  @Test
  public void openOtherAppPostsClickAndOpensAppOrMarket() {
    start(false, "");
    play("g1");
    call(w, "openOtherApp", "{'package_name':'com.x','id':5}");
    assertEquals(MARKET + "com.x", next().getDataString());
    settle();
    ComponentName c = new ComponentName("com.y", "com.y.Main");
    IntentFilter f = new IntentFilter(Intent.ACTION_MAIN);
    f.addCategory(Intent.CATEGORY_LAUNCHER);
    shadowOf(a.getPackageManager()).addActivityIfNotPresent(c);
    shadowOf(a.getPackageManager()).addIntentFilterForActivity(c, f);
    call(w, "openOtherApp", "{'package_name':'com.y','id':6}");
    assertEquals(c, next().getComponent());
    settle();
    String clicks = "";
    for (RecordedRequest r : requests) if (r.getPath().contains("navigate_click")) clicks += JSON.parseObject(r.getBody().readUtf8()).get("navigateType");
    assertEquals("12", clicks);
  }
}
