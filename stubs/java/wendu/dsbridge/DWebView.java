/*
 * Stand-in for DSBridge's DWebView (DSBridge is not served by a registry). A WebView that lets the
 * page call the @JavascriptInterface methods of the objects given to addJavascriptObject, and lets
 * the app call the page's handlers.
 *
 * The page calls _dsbridge.call(method, argJson): method is "name" or "namespace.name", argJson
 * the JSON of its one argument. A method (Object) answers at once {"code":0,"data":value}. A
 * method (Object, CompletionHandler) answers {"code":0,"callId":n} and its result reaches the page
 * later as _dsbridge_complete(n, value). An unknown method answers {"code":-1,...}. The app's
 * callHandler(name, args) reaches the page as _dsbridge_handle(name, [args]). Each message to the
 * page is also logged under the tag "DWebView".
 */
package wendu.dsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class DWebView extends WebView {

    static final String TAG = "DWebView";

    private final Map<String, Object> javaScriptNamespaceInterfaces = new HashMap<>();
    private final AtomicInteger callIds = new AtomicInteger();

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
        super.addJavascriptInterface(new PageBridge(), "_dsbridge");
    }

    /**
     * The page's JavaScript dialogs are not held back by this stand-in, so there is nothing to
     * switch.
     */
    public void disableJavascriptDialogBlock(boolean disable) {
    }

    public void addJavascriptObject(Object object, String namespace) {
        javaScriptNamespaceInterfaces.put(namespace == null ? "" : namespace, object);
    }

    public void callHandler(String method, Object[] args) {
        JSONArray array = new JSONArray();
        for (Object arg : args) {
            array.put(arg);
        }
        toPage("_dsbridge_handle(" + JSONObject.quote(method) + "," + array + ")");
    }

    private void toPage(String script) {
        Runnable run = () -> {
            Log.i(TAG, script);
            evaluateJavascript(script, null);
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            run.run();
        } else {
            new Handler(Looper.getMainLooper()).post(run);
        }
    }

    /**
     * What the page reaches as window._dsbridge.
     */
    public class PageBridge {

        @JavascriptInterface
        public String call(String methodName, String argJson) {
            JSONObject answer = new JSONObject();
            try {
                int dot = methodName.lastIndexOf('.');
                Object target = javaScriptNamespaceInterfaces.get(dot < 0 ? "" : methodName.substring(0, dot));
                String name = methodName.substring(dot + 1);
                Object arg = argJson == null || argJson.isEmpty() ? null : new JSONTokener(argJson).nextValue();
                if (arg == JSONObject.NULL) {
                    arg = null;
                }
                Method method = find(target, name);
                if (method == null) {
                    answer.put("code", -1);
                    answer.put("message", "no method " + methodName);
                    return answer.toString();
                }
                answer.put("code", 0);
                if (method.getParameterCount() == 2) {
                    int callId = callIds.incrementAndGet();
                    answer.put("callId", callId);
                    method.invoke(target, arg, new PageCompletion(callId));
                } else {
                    Object value = method.invoke(target, arg);
                    answer.put("data", value == null ? JSONObject.NULL : value);
                }
            } catch (Exception e) {
                Log.e(TAG, "call " + methodName + " error", e);
                try {
                    answer.put("code", -1);
                    answer.put("message", String.valueOf(e.getCause() != null ? e.getCause() : e));
                } catch (JSONException ignored) {
                }
            }
            return answer.toString();
        }
    }

    private static Method find(Object target, String name) {
        if (target == null) {
            return null;
        }
        for (Method method : target.getClass().getMethods()) {
            Class<?>[] types = method.getParameterTypes();
            boolean pageCallable = types.length == 1 && types[0] == Object.class
                    || types.length == 2 && types[0] == Object.class && types[1] == CompletionHandler.class;
            if (method.getName().equals(name) && pageCallable && method.isAnnotationPresent(JavascriptInterface.class)) {
                return method;
            }
        }
        return null;
    }

    private class PageCompletion implements CompletionHandler<Object> {
        private final int callId;

        PageCompletion(int callId) {
            this.callId = callId;
        }

        @Override
        public void complete(Object retValue) {
            toPage("_dsbridge_complete(" + callId + "," + (retValue == null ? "null" : JSONObject.quote(String.valueOf(retValue))) + ")");
        }

        @Override
        public void complete() {
            complete(null);
        }
    }
}
