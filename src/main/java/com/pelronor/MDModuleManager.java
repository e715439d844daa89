/*
 * Holds the native modules of one web view and routes the page's calls to them by module name.
 * init builds the modules and then registers the page bridge, so it must run before the page calls
 * in. call picks a module and wraps the method in a Callable. It then either waits for that
 * Callable on the main thread and returns its value, or posts it there and returns null at once.
 * Both paths go through safeCall, so a failing method is logged and yields null.
 */
package com.pelronor;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.pelronor.hybird.md.engine.bridge.INativieMethod;
import com.pelronor.hybird.md.engine.bridge.JSBridge;
import com.pelronor.hybird.md.engine.bridge.MDModule;
import com.pelronor.hybird.md.engine.entity.ModuleInfo;
import com.pelronor.hybird.md.engine.util.MDConfigLoad;
import com.pelronor.hybird.md.engine.webview.MDWebview;
import com.pelronor.hybird.md.engine.window.MDActivity;

import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * The native modules of one web view: JSBridge ("md") and each module of res/raw/module, made
 * through its (Context, MDWebview) constructor. The page's md.mdp reaches them through the
 * JavascriptInterface added here. A method whose value goes back to the page (JSBridge's result
 * mode 1, a module's syncMethods) runs at once and returns it; any other runs afterwards on the
 * main thread and answers through the page's callback.
 */
public class MDModuleManager {
    private static final String TAG = "MDModuleManager";
    /**
     * A handler on the main looper, shared by every manager; module methods run on it.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final MDActivity activity;
    /**
     * Keyed by module name. moduleInfos has an entry for each loaded config module but none for
     * JSBridge.
     */
    private final HashMap<String, MDModule> modules = new HashMap<>();
    private final HashMap<String, ModuleInfo> moduleInfos = new HashMap<>();

    /**
     * The web view is not kept here; init receives it again.
     */
    public MDModuleManager(MDActivity activity, MDWebview webview) {
        this.activity = activity;
    }

    public void init(MDWebview webview) {
        // Modules get the activity when there is one, else the web view's own context.
        Context context = activity != null ? activity : webview.getContext();
        modules.put(JSBridge.MODULE_NAME, new JSBridge(context, webview));
        // A module is logged and skipped if its class is missing, if it lacks the (Context,
        // MDWebview) constructor, or if that constructor fails; the other modules still load. A
        // later entry with the same name replaces an earlier one.
        for (ModuleInfo info : MDConfigLoad.getModuleInfo(context)) {
            try {
                MDModule module = (MDModule) Class.forName(info.className)
                        .getConstructor(Context.class, MDWebview.class).newInstance(context, webview);
                module.setModuleName(info.name);
                modules.put(info.name, module);
                moduleInfos.put(info.name, info);
            } catch (Exception | LinkageError e) {
                Log.e(TAG, "module " + info.name + " (" + info.className + ") not loaded", e);
            }
        }
        // Added last, after the modules exist, under the name that PRE_INIT calls.
        webview.addJavascriptInterface(new PageBridge(), EventNames.JS_INTERFACE);
    }

    public HashMap<String, MDModule> getModules() {
        return modules;
    }

    /**
     * What the page's md.mdp(module, method, [data, callback]) calls.
     */
    public class PageBridge {
        /**
         * WebView calls this on its own background thread, not the main thread.
         */
        @JavascriptInterface
        public String call(String module, String method, String data, String callbackId) {
            return MDModuleManager.this.call(module, method, data, callbackId);
        }
    }

    /**
     * @return the method's value when it goes back to the page, else null
     */
    public String call(String moduleName, final String method, final String data, final String callbackId) {
        // An unknown module returns null to the page, and nothing runs.
        final MDModule module = modules.get(moduleName);
        if (module == null) {
            Log.w(TAG, "no module " + moduleName);
            return null;
        }
        Callable<String> invocation;
        boolean returnsValue;
        // A module implementing INativieMethod dispatches by method name itself and chooses its
        // return mode for each method.
        if (module instanceof INativieMethod) {
            final INativieMethod nativeMethod = (INativieMethod) module;
            invocation = new Callable<String>() {
                @Override
                public String call() {
                    return nativeMethod.callNative(method, data, callbackId);
                }
            };
            returnsValue = nativeMethod.threadModel(method) == INativieMethod.RESULT_RETURN;
        } else {
            ModuleInfo info = moduleInfos.get(moduleName);
            // A config module runs only the methods listed in its ModuleInfo; any other name is
            // logged and returns null.
            if (info.methods == null || !info.methods.contains(method)) {
                Log.w(TAG, "no method " + moduleName + "." + method);
                return null;
            }
            // The invoker is looked up on the calling thread, before the invocation is scheduled.
            final ModuleMethod invoker = module.getModuleExecuteInfo(method);
            invocation = new Callable<String>() {
                @Override
                public String call() {
                    return invoker.invoke(module, data, callbackId);
                }
            };
            // Sync means listed in syncMethods. A config module with no syncMethods always answers
            // through the callback.
            returnsValue = info.syncMethods != null && info.syncMethods.contains(method);
        }
        if (returnsValue) {
            // The page's thread waits here while the main thread runs the method.
            return onMainThread(invocation);
        }
        final Callable<String> later = invocation;
        // Posted calls run later, in post order; the page has already received null.
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                safeCall(later);
            }
        });
        return null;
    }

    private static String onMainThread(final Callable<String> invocation) {
        // On the main thread the method runs directly. Posting and then waiting there would never
        // return, because the queue cannot run while its own thread is blocked.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            return safeCall(invocation);
        }
        FutureTask<String> task = new FutureTask<>(new Callable<String>() {
            @Override
            public String call() {
                return safeCall(invocation);
            }
        });
        MAIN.post(task);
        try {
            // Blocks until the main thread has run the task. An interrupted wait gives the page
            // null.
            return task.get();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A page's bad call is logged; it doesn't stop the app.
     */
    private static String safeCall(Callable<String> invocation) {
        try {
            // Only Exceptions are caught here; Errors still propagate.
            return invocation.call();
        } catch (Exception e) {
            Log.e(TAG, "call failed", e);
            return null;
        }
    }
}
