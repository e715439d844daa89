package com.pelronor.hybird.md.engine.window;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.pelronor.hybird.md.engine.entity.CallbackInfo;
import com.pelronor.hybird.md.engine.entity.WindowParam;
import com.pelronor.hybird.md.engine.util.MDConstants;
import com.pelronor.hybird.md.engine.webview.MDWebview;
import com.pelronor.hybird.md.engine.webview.pullrefresh.MDBrowser;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The stack of windows in an MDActivity. Each window is an MDWindow fragment tagged with its name
 * and added to the back stack under that name; the one below is hidden while another is over it.
 * Also delivers page events to the web views that listen for them.
 */
public class MDFragmentManager {
    private final MDActivity activity;
    private final int containerViewId;

    public interface IDispatchWebView {
        void dispatch(Object data, MDWebview mdWebview);
    }

    public MDFragmentManager(MDActivity activity, int containerViewId) {
        this.activity = activity;
        this.containerViewId = containerViewId;
    }

    private FragmentManager fragmentManager() {
        return activity.getSupportFragmentManager();
    }

    /**
     * Opens a window over the top one.
     */
    public void dispathcTranscation(WindowParam windowParam, int enterAnim, int exitAnim) {
        MDWindow window = new MDWindow();
        Bundle arguments = new Bundle();
        arguments.putParcelable(MDConstants.KEY_FRAGMENT_BUNDLE, windowParam);
        // Only the window named ROOTWINDOWNAME is marked as the root.
        arguments.putBoolean(MDConstants.KEY_FRAGMENT_ISROOT, MDConstants.ROOTWINDOWNAME.equals(windowParam.name));
        window.setArguments(arguments);

        // Read before the transaction begins, so this is the window now on top, the one the new
        // window covers.
        MDWindow top = getTopWindowFragment();
        FragmentTransaction transaction = fragmentManager().beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.setCustomAnimations(enterAnim, exitAnim);
        // Null for the first (root) window, so there is nothing to hide.
        if (top != null) {
            transaction.hide(top);
        }
        // The tag and the back stack entry both carry the window's name. windows() and
        // liveWindow() find the window through that shared name.
        transaction.add(containerViewId, window, windowParam.name);
        transaction.addToBackStack(windowParam.name);
        // Allowing state loss lets a window open after onSaveInstanceState without an exception.
        // Such a transaction is not kept across a restore.
        transaction.commitAllowingStateLoss();
        // Runs the transaction now, so the next call already sees the new window as the top.
        executePending();
    }

    private void executePending() {
        try {
            fragmentManager().executePendingTransactions();
        } catch (IllegalStateException e) {
            // already inside a transaction; it runs when that one ends
        }
    }

    /**
     * The open windows, from the bottom (root) to the top.
     */
    private List<MDWindow> windows() {
        List<MDWindow> windows = new ArrayList<>();
        FragmentManager manager = fragmentManager();
        // Back stack order runs from bottom to top, so the list does too. Entries whose window has
        // gone are skipped, and a name entered twice counts once.
        for (int i = 0; i < manager.getBackStackEntryCount(); i++) {
            MDWindow window = liveWindow(manager.getBackStackEntryAt(i).getName());
            if (window != null && !windows.contains(window)) {
                windows.add(window);
            }
        }
        return windows;
    }

    private MDWindow liveWindow(String name) {
        // A back stack entry may have no name, and then it matches no window.
        Fragment fragment = name == null ? null : fragmentManager().findFragmentByTag(name);
        // A window that is being removed already counts as closed.
        if (fragment instanceof MDWindow && fragment.isAdded() && !fragment.isRemoving()) {
            return (MDWindow) fragment;
        }
        return null;
    }

    public MDWindow findWindowFragment(String name) {
        return liveWindow(name);
    }

    public MDWindow getTopWindowFragment() {
        List<MDWindow> windows = windows();
        // Null when no window is open.
        return windows.isEmpty() ? null : windows.get(windows.size() - 1);
    }

    public String getTopWindowName() {
        MDWindow top = getTopWindowFragment();
        return top == null ? null : top.getTag();
    }

    public MDWindow getPreWindowFragment() {
        List<MDWindow> windows = windows();
        // Needs two windows. With only the root open there is no window below.
        return windows.size() < 2 ? null : windows.get(windows.size() - 2);
    }

    /**
     * Closes the top window; the one below shows again.
     */
    public void back() {
        FragmentManager manager = fragmentManager();
        // With an empty stack, back does nothing.
        if (manager.getBackStackEntryCount() == 0) {
            return;
        }
        // Immediate, so the count read below is already updated.
        manager.popBackStackImmediate();
        // entries of windows closed from below the top have nothing left to show
        while (manager.getBackStackEntryCount() > 0
                && liveWindow(manager.getBackStackEntryAt(manager.getBackStackEntryCount() - 1).getName()) == null) {
            manager.popBackStackImmediate();
        }
    }

    /**
     * Closes the named window, or the top one when there is no name.
     */
    public void close(WindowParam windowParam) {
        String name = windowParam == null ? null : windowParam.name;
        MDWindow top = getTopWindowFragment();
        // No name, an empty name, or the top window's name all close the top through the back
        // stack.
        if (name == null || name.length() == 0 || (top != null && name.equals(top.getTag()))) {
            back();
            return;
        }
        MDWindow window = findWindowFragment(name);
        if (window != null) {
            // A window closed from below the top leaves without animation. Its back stack entry
            // stays until back() drops it.
            window.mLocking = true;
            // A plain remove instead of a pop, since popping to its entry would also close every
            // window above it.
            fragmentManager().beginTransaction().remove(window).commitAllowingStateLoss();
            executePending();
        }
    }

    /**
     * Closes every window above the named one, which becomes the top.
     */
    public void popTo(WindowParam windowParam) {
        // An unknown name, or one whose window has already closed, does nothing.
        if (windowParam == null || findWindowFragment(windowParam.name) == null) {
            return;
        }
        List<MDWindow> windows = windows();
        // The target's index in bottom-to-top order. The windows above it have larger indices.
        int target = windows.indexOf(findWindowFragment(windowParam.name));
        // each window above is closed as closeWin closes it; only the top one shows its close animation
        for (int i = target + 1; i < windows.size(); i++) {
            windows.get(i).mLocking = i < windows.size() - 1;
            // Each window's web view leaves the cache before the pop removes the window.
            windows.get(i).remvoeMDBrowserCache();
        }
        // Flag 0, not POP_BACK_STACK_INCLUSIVE, keeps the target's own entry.
        fragmentManager().popBackStackImmediate(windowParam.name, 0);
    }

    /**
     * Sends an event to every web view that listens for it, with data as the callback's data.
     */
    public void dispatchEvent(String event, String data) {
        for (MDWebview webview : allWebViews()) {
            HashMap<String, CallbackInfo> events = webview.getEvents();
            // A page without an events map listens for nothing.
            CallbackInfo listener = events == null ? null : events.get(event);
            if (listener != null) {
                // A fresh CallbackInfo with the listener's id, so the data is never written into
                // the stored listener.
                CallbackInfo callbackInfo = new CallbackInfo(listener.callbackId);
                callbackInfo.data = data;
                webview.excuteCallback(callbackInfo);
            }
        }
    }

    /**
     * The names of the events the named window's page (or its frame frameName) listens for, as a
     * JSON array; "[]" when there is no such page.
     */
    public String getEnentListeners(String windowName, String frameName) {
        MDWindow window = findWindowFragment(windowName);
        if (window == null) {
            return new JSONArray().toString();
        }
        MDWebview webview = window.getMainWebview();
        // A frameName looks among the frames only. When none matches, the answer is "[]", not the
        // main page's list.
        if (frameName != null && frameName.length() > 0) {
            webview = null;
            for (MDWebview candidate : webViews(window)) {
                // Frames inside groups count too, but the main page never does. With two frames of
                // the same name, the last one found wins.
                if (frameName.equals(candidate.getName()) && candidate != window.getMainWebview()) {
                    webview = candidate;
                }
            }
        }
        return webview == null ? new JSONArray().toString() : webview.getEventListeners();
    }

    public void dispatchAllWebView(Object data, IDispatchWebView dispatcher) {
        for (MDWebview webview : allWebViews()) {
            dispatcher.dispatch(data, webview);
        }
    }

    private Set<MDWebview> allWebViews() {
        // A linked set: the bottom window comes first, and no web view appears twice.
        Set<MDWebview> webviews = new LinkedHashSet<>();
        for (MDWindow window : windows()) {
            webviews.addAll(webViews(window));
        }
        return webviews;
    }

    /**
     * A window's main web view, its frames and the frames of its groups.
     */
    private static Set<MDWebview> webViews(MDWindow window) {
        Set<MDWebview> webviews = new LinkedHashSet<>();
        // The check is on the browser but the web view is what gets added. A window without a main
        // browser adds no main page.
        if (window.getMainMDBrowser() != null) {
            webviews.add(window.getMainWebview());
        }
        if (window.getFrames() != null) {
            for (MDBrowser browser : window.getFrames().values()) {
                webviews.add(browser.getMdWebview());
            }
        }
        if (window.getFrameGroups() != null) {
            for (Map<String, MDBrowser> group : window.getFrameGroups().values()) {
                for (MDBrowser browser : group.values()) {
                    webviews.add(browser.getMdWebview());
                }
            }
        }
        return webviews;
    }
}
