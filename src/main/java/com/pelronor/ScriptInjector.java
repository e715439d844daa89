package com.pelronor;

import android.os.Handler;
import android.os.Looper;

import com.pelronor.hybird.md.engine.webview.MDWebview;

/**
 * Runs script in pages. Scripts may come from any thread and run on the main thread, in order.
 * The names of the same shape do the same: inject, execute, fireEvent and dispatchEvent run a
 * script (EventNames are scripts); injectVariable, setVariable and injectParam set md.&lt;name&gt;.
 */
public class ScriptInjector {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void inject(MDWebview webview, String script) {
        run(webview, script);
    }

    public static void execute(MDWebview webview, String script) {
        run(webview, script);
    }

    public static void fireEvent(MDWebview webview, String event) {
        run(webview, event);
    }

    public static void dispatchEvent(MDWebview webview, String event) {
        run(webview, event);
    }

    /**
     * Sets md.&lt;name&gt; to the value, parsed when it is JSON.
     */
    public static void injectVariable(MDWebview webview, String name, String value) {
        run(webview, "window.md&&md.setVar(" + quote(name) + "," + quote(value) + ")");
    }

    public static void setVariable(MDWebview webview, String name, String value) {
        injectVariable(webview, name, value);
    }

    public static void injectParam(MDWebview webview, String name, String value) {
        injectVariable(webview, name, value);
    }

    /**
     * Calls the page's callback with {callbackId, data, error}; data and error reach it parsed when
     * they are JSON.
     */
    public static void invokeCallback(MDWebview webview, String[] callback) {
        // No id means the page passed no function, so there is nothing to call. callback must hold
        // at least three entries.
        if (callback[0] == null || callback[0].length() == 0) {
            return;
        }
        run(webview, "window.md&&md.cb(" + quote(callback[0]) + "," + quote(callback[1]) + ","
                + quote(callback[2]) + ")");
    }

    /**
     * Calls the page's global function with the arguments as strings, if the page has it.
     */
    public static void callJsFunction(MDWebview webview, String function, String[] args) {
        // The name goes in quoted, so it is looked up as a key and never runs as code; a page
        // without it gets no error.
        StringBuilder call = new StringBuilder("typeof window[").append(quote(function))
                .append("]=='function'&&window[").append(quote(function)).append("](");
        for (int i = 0; i < args.length; i++) {
            // Each argument is a JS string or null; {"a", null} gives ("a",null).
            call.append(i == 0 ? "" : ",").append(quote(args[i]));
        }
        run(webview, call.append(")").toString());
    }

    /**
     * The text as it goes between the quotes of a JSON (or JavaScript) string.
     */
    public static String escape(String text) {
        // text must not be null; the extra 16 leaves room for a few escapes.
        StringBuilder escaped = new StringBuilder(text.length() + 16);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '"':
                    escaped.append("\\\"");
                    break;
                case '\\':
                    escaped.append("\\\\");
                    break;
                case '\n':
                    escaped.append("\\n");
                    break;
                case '\r':
                    escaped.append("\\r");
                    break;
                case '\t':
                    escaped.append("\\t");
                    break;
                default:
                    if (c < 0x20 || c == '\u2028' || c == '\u2029') {
                        escaped.append(String.format("\\u%04x", (int) c));
                    } else {
                        escaped.append(c);
                    }
            }
        }
        return escaped.toString();
    }

    private static String quote(String text) {
        // null becomes the JS literal null, unquoted.
        return text == null ? "null" : "\"" + escape(text) + "\"";
    }

    private static void run(final MDWebview webview, String script) {
        // A null web view or script is ignored.
        if (webview == null || script == null) {
            return;
        }
        // evaluateJavascript takes bare script, so a URL's javascript: prefix is dropped.
        final String js = script.startsWith("javascript:") ? script.substring("javascript:".length()) : script;
        // WebView calls belong on the main thread, so other threads post.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            webview.evaluateJavascript(js, null);
        } else {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    webview.evaluateJavascript(js, null);
                }
            });
        }
    }
}
