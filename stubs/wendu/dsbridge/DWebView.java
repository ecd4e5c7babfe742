// Replacement for DSBridge's DWebView (the library is not served): a WebView whose page calls
// the kept native objects through one "_dsbridge" entry, and whose native side calls page
// functions through evaluateJavascript.
package wendu.dsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import org.json.JSONObject;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class DWebView extends WebView {

    private static final String TAG = "DWebView";
    private final Map<String, Object> objects = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public DWebView(Context context) {
        super(context);
        init();
    }

    public DWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new Bridge(), "_dsbridge");
    }

    public void addJavascriptObject(Object object, String namespace) {
        objects.put(namespace == null ? "" : namespace, object);
    }

    /**
     * Evaluates window.<method> directly with JSON-literal arguments, whereas DSBridge dispatches
     * through its page-side message handler.
     */
    public void callHandler(String method, Object[] args, final OnReturnValue handler) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; args != null && i < args.length; i++) {
            sb.append(i > 0 ? "," : "").append(toJson(args[i]));
        }
        final String script = "window." + method + "(" + sb + ")";
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                evaluateJavascript(script, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        if (handler != null) {
                            handler.onValue(value);
                        }
                    }
                });
            }
        });
    }

    private static String toJson(Object v) {
        if (v == null) {
            return "null";
        }
        return v instanceof String ? JSONObject.quote((String) v) : String.valueOf(JSONObject.wrap(v));
    }

    // Sends a result to the page's callback on the main looper
    private void answer(final String callbackName, Object value, final boolean isFinal) {
        if (callbackName == null || callbackName.isEmpty()) {
            return;
        }
        final String script = callbackName + "(" + toJson(value) + "," + isFinal + ")";
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                evaluateJavascript(script, null);
            }
        });
    }

    // The page's single entry: "namespace.method", JSON argument, callback name
    public class Bridge {
        @JavascriptInterface
        public String call(String method, String args, final String callbackName) {
            int dot = method == null ? -1 : method.lastIndexOf('.');
            String namespace = dot < 0 ? "" : method.substring(0, dot);
            String name = dot < 0 ? method : method.substring(dot + 1);
            Object target = objects.get(namespace);
            Method found = null;
            if (target != null) {
                for (Method m : target.getClass().getMethods()) {
                    if (m.getName().equals(name) && m.isAnnotationPresent(JavascriptInterface.class)) {
                        found = m;
                        break;
                    }
                }
            }
            if (found == null) {
                Log.e(TAG, "no JavascriptInterface method: " + method);
                return null;
            }
            try {
                JSONObject arg = args == null || args.isEmpty() ? new JSONObject() : new JSONObject(args);
                int count = found.getParameterTypes().length;
                Object[] params = new Object[count];
                if (count > 0) {
                    params[0] = arg;
                }
                if (count > 1) {
                    params[1] = new CompletionHandler<Object>() {
                        @Override
                        public void complete(Object retValue) {
                            answer(callbackName, retValue, true);
                        }

                        @Override
                        public void complete() {
                            answer(callbackName, null, true);
                        }

                        @Override
                        public void setProgressData(Object value) {
                            answer(callbackName, value, false);
                        }
                    };
                }
                Object result = found.invoke(target, params);
                return found.getReturnType() == void.class ? "" : String.valueOf(result);
            } catch (Exception e) {
                Log.e(TAG, "call failed: " + method, e);
                return null;
            }
        }
    }
}
