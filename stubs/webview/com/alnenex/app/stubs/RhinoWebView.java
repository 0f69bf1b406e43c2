// Stand-in for Android's WebView engine under Robolectric, whose WebView runs no JavaScript: a
// shadow that runs a file:///android_asset/ page's scripts, and then evaluateJavascript, in Rhino,
// in one scope whose global object is `window`. Registered in robolectric.properties.
package com.alnenex.app.stubs;

import android.os.Handler;
import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeJSON;
import org.mozilla.javascript.Scriptable;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

@Implements(WebView.class)
public class RhinoWebView extends ShadowWebView {
    private static final String ASSETS = "file:///android_asset/";
    /**
     * Only bare <script> tags match. Scripts with attributes or a src file never run, unlike in a
     * WebView.
     */
    private static final Pattern SCRIPT = Pattern.compile("<script>(.*?)</script>", Pattern.DOTALL);

    @RealObject
    private WebView view;
    private Scriptable scope;

    @Implementation
    @Override
    protected void loadUrl(String url) {
        super.loadUrl(url);
        // Other URLs get neither scripts nor onPageFinished, while a WebView reports every page.
        if (!url.startsWith(ASSETS)) return;
        try (Context js = Context.enter();
             InputStream page = view.getContext().getAssets().open(url.substring(ASSETS.length()))) {
            js.setInterpretedMode(true);
            // Rhino's standard objects only, with no document or other browser APIs a WebView page
            // has.
            scope = js.initStandardObjects();
            scope.put("window", scope, scope);
            Matcher script = SCRIPT.matcher(new String(page.readAllBytes(), StandardCharsets.UTF_8));
            while (script.find()) js.evaluateString(scope, script.group(1), url, 1, null);
        } catch (Exception failure) {
            // The page still finishes loading when a script fails, as in a WebView.
        }
        onMainLooper(() -> getWebViewClient().onPageFinished(view, url));
    }

    @Implementation
    @Override
    protected void evaluateJavascript(String script, ValueCallback<String> callback) {
        super.evaluateJavascript(script, callback);
        String value = "null";
        try (Context js = Context.enter()) {
            js.setInterpretedMode(true);
            Object json = NativeJSON.stringify(js, scope,
                    js.evaluateString(scope, script, "evaluateJavascript", 1, null), null, null);
            if (json instanceof CharSequence) value = json.toString();
        } catch (Exception failure) {
            // A thrown error, or no page, gives null, as in a WebView.
        }
        String result = value;
        onMainLooper(() -> callback.onReceiveValue(result));
    }

    private static void onMainLooper(Runnable work) {
        new Handler(Looper.getMainLooper()).post(work);
    }
}
