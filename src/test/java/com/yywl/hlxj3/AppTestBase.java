/*
 * A single MockWebServer is started once per JVM in the static block and shared by every test
 * class. Its dispatcher serves from the answers map and appends each request to requests. Before
 * each test, resetApp empties both and resets, by reflection or plain assignment, the static
 * fields and singletons the tests touch, because statics survive from one test to the next in the
 * same JVM. After each test, settle() drains in-flight HTTP calls and the main looper, so late
 * callbacks cannot land in the next test. A test registers answers, launches the activity, drives
 * it, then polls with waitFor or reads the recorded requests.
 */
package com.yywl.hlxj3;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.example.littleGame.game.GameUtil;
import com.example.littleGame.model.DataManager;
import com.example.littleGame.ui.UIHelper;
import com.example.littleGame.utils.EventCommon;
import com.example.littleGame.utils.GoToOtherGameManager;
import com.example.littleGame.utils.HttpUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.example.littleGame.utils.Downloader;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.OkHttpClient;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.cocos2dx.javascript.AppActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import wendu.dsbridge.DWebView;

/**
 * Plays the app's server on this machine (HttpUtils reads the littlegame.host setting), resets
 * the app's process-wide state between tests and waits for the app's background work.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Keyed by request path. A key with a query string matches only that exact path, and a key
     * without one also matches the same path with any query. It is concurrent because the
     * dispatcher runs on the server's own threads.
     */
    protected static final Map<String, MockResponse> answers = new ConcurrentHashMap<>();
    /**
     * Every request in arrival order; copy-on-write so tests can iterate while server threads
     * append.
     */
    protected static final List<RecordedRequest> requests = new CopyOnWriteArrayList<>();
    protected static MockWebServer server;

    static {
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Recorded before the lookup, so even requests answered with 404 can be found by
                // request().
                requests.add(request);
                String path = request.getPath();
                MockResponse answer = answers.get(path);
                // Exact path first, then the path with its query cut off, so answer("/p.zip", ...)
                // also serves /p.zip?t=123; anything else gets 404.
                if (answer == null && path.contains("?")) {
                    answer = answers.get(path.substring(0, path.indexOf('?')));
                }
                return answer != null ? answer : new MockResponse().setResponseCode(404);
            }
        });
        try {
            server.start();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        // Set in the static initializer, so the property is in place before any test builds the
        // app.
        System.setProperty("littlegame.host", "http://127.0.0.1:" + server.getPort());
    }

    @Before
    public void resetApp() throws Exception {
        answers.clear();
        requests.clear();
        // Each static field listed here is reset, so a singleton or flag left over from an earlier
        // test cannot change this test's outcome.
        setStatic(DataManager.class, "instance", null);
        setStatic(UIHelper.class, "drawerMatrixApp", null);
        UIHelper.playMiniGame = false;
        UIHelper.isDialogShowing = false;
        GameUtil.setOnlineVersion(false);
        GoToOtherGameManager.getInstance().clearNextGameInfo();
        ((List<?>) getStatic(HttpUtils.class, "callBacks")).clear();
        ((Map<?, ?>) getField(EventCommon.getInstance(), "mListeners")).clear();
    }

    @After
    public void settleApp() {
        // Drains requests still in flight, so their answers do not arrive during the next test's
        // setup.
        settle();
    }

    protected static Object getStatic(Class<?> cls, String name) throws Exception {
        // getDeclaredField only sees fields declared on cls itself; a field inherited from a
        // superclass throws NoSuchFieldException.
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    protected static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    protected static Object getField(Object obj, String name) throws Exception {
        // Looks the field up on obj's runtime class, so a field declared on a superclass is not
        // found.
        Field f = obj.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(obj);
    }

    protected static void answer(String path, String body) {
        // Replaces any earlier answer for the same path.
        answers.put(path, new MockResponse().setBody(body));
    }

    /** A game package: a zip holding test.html. */
    protected static void answerZip(String path, String html) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // try-with-resources closes the zip stream before the bytes are taken, so the archive's
        // trailing directory is complete.
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("test.html"));
            zip.write(html.getBytes("utf-8"));
            zip.closeEntry();
        }
        answers.put(path, new MockResponse().setBody(new Buffer().write(bytes.toByteArray())));
    }

    protected static RecordedRequest request(String path) {
        // Returns the first recorded request whose path starts with the prefix, so
        // request("/p.zip?t=") matches any t value; null if none matches.
        for (RecordedRequest r : requests) {
            if (r.getPath().startsWith(path)) {
                return r;
            }
        }
        return null;
    }

    protected static void idle() {
        // Runs the tasks on the paused main looper that are due now; delayed tasks stay queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void waitFor(BooleanSupplier condition) {
        // Polls for up to 10 s of wall time. The looper is idled before each check so callbacks
        // posted by background threads can run, and the 10 ms sleep lets those threads make
        // progress. On timeout the test fails.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out waiting");
    }

    private static int runningCalls() {
        try {
            // Adds up the calls in flight on the two OkHttp clients held in static fields.
            return ((OkHttpClient) getStatic(OkHttpUtils.class, "CLIENT")).dispatcher().runningCallsCount()
                    + ((OkHttpClient) getStatic(Downloader.class, "sClient")).dispatcher().runningCallsCount();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Waits until no request is running and the main looper has handed on every answer. */
    protected static void settle() {
        // Both conditions must hold at once, because a finished response can post a callback to
        // the looper, and that callback can start another request.
        waitFor(() -> runningCalls() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
    }

    protected static AppActivity launch() {
        // setup() takes the activity through create, start and resume; settle() then waits for the
        // requests made at startup, such as login.
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        settle();
        return activity;
    }

    /** Calls the game page's bridge entry as the page would; returns the synchronous answer. */
    protected static String call(DWebView webView, String method, String args) {
        // "_dsbridge" is the name the page reaches the bridge by. "cb" is passed as the callback
        // name, so asynchronous results appear as cb(...) in the evaluated JavaScript.
        return ((DWebView.Bridge) shadowOf(webView).getJavascriptInterface("_dsbridge")).call(method, args, "cb");
    }

    protected static String lastJs(DWebView webView) {
        // Only the latest evaluated script is kept, so it must be read before the next call
        // replaces it.
        return shadowOf(webView).getLastEvaluatedJavascript();
    }
}
