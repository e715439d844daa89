/*
 * Tracks live MDWebview instances in a static two-level map from page id to sub-page id, and tears
 * them down. register and find work on that map. removeWebview, destroyWebview and destroyAll
 * clean each webview's modules, detach it from its parent and destroy it, and destroyAll empties
 * the whole map afterwards.
 */
package com.pelronor;

import android.view.ViewGroup;
import android.view.ViewParent;

import com.pelronor.hybird.md.engine.bridge.MDModule;
import com.pelronor.hybird.md.engine.webview.MDWebview;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class WebViewRegistry {

    /**
     * Public and mutable, so any code can read or change the registry directly; inner maps are
     * created lazily by register.
     */
    public static HashMap<String, HashMap<String, MDWebview>> webviews = new HashMap<>();

    /**
     * 添加到md集合
     */
    public static void register(String page_id, String sub_page_id, MDWebview webview) {
        // Creates the sub-page map the first time a page id is seen; registering the same pair
        // again replaces the earlier webview without destroying it.
        if (webviews.get(page_id) == null) {
            HashMap<String, MDWebview> subpage = new HashMap<>();
            webviews.put(page_id, subpage);
        }
        HashMap<String, MDWebview> subpage = webviews.get(page_id);
        subpage.put(sub_page_id, webview);
    }
    /**
     * 查找webview
     */
    public static MDWebview find(String page_id, String sub_page_id) {
        HashMap<String, MDWebview> subpage = webviews.get(page_id);
        if (null == subpage) {
            return null;
        } else {
            return subpage.get(sub_page_id);
        }
    }
    /**
     * 移除webview
     */
    public static void removeWebview(String page_id, String sub_page_id) {
        // The root/root pair is never removed here; destroyAll is the path that tears it down.
        if(page_id.equals("root")&&sub_page_id.equals("root")){
            return;
        }
        HashMap<String, MDWebview> subpage = webviews.get(sub_page_id);

        if (subpage != null) {
            Set<String> keys = subpage.keySet();
            if (keys != null && keys.size() > 0) {
                for (String key : keys) {
                    if (sub_page_id.equals(key)) {

                        MDWebview webview = subpage.get(key);

                        // The destroy event is sent while the webview is still alive, before its
                        // modules are cleaned and it is destroyed.
                        ScriptInjector.dispatchEvent(webview, EventNames.DESTROY);
                        destroyWebview(webview);
                        webviews.remove(key);
                    }
                }
            }

        }

    }

    /**
     * 回收webview
     */
    public static void destroyWebview(MDWebview webview) {

        // Each module is cleaned first, while the webview it belongs to still exists.
        HashMap<String, MDModule> modals = webview.getMdModleManager().getModules();
        Set<String> moduleKeys = modals.keySet();
        if (moduleKeys != null) {
            for (String moduleKey : moduleKeys) {
                MDModule module = modals.get(moduleKey);
                module.clean();
            }
        }
        if (webview != null) {
            // The view is detached from its parent and emptied of children before destroy, so no
            // layout keeps holding a destroyed view.
            ViewParent parent = webview.getParent();
            if (parent != null) {
                ViewGroup group = (ViewGroup) parent;
                group.removeView(webview);
            }
            webview.removeAllViews();
            webview.destroy();
        }
    }
    /**
     * 全部回收webview
     */
    public static void destroyAll() {
        Set<Map.Entry<String,HashMap<String, MDWebview>>>     entrys=  webviews.entrySet();
        for (Map.Entry<String,HashMap<String, MDWebview>> entryValue:entrys){
            for (Map.Entry<String, MDWebview>entry:entryValue.getValue().entrySet()){
                MDWebview mdWebview=entry.getValue();
                destroyWebview(mdWebview);
            }
        }
        // Cleared only after both loops finish, so no map is modified while it is being iterated.
        webviews.clear();
    }
}
