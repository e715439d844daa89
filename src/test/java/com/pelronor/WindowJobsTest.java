/*
 * Robolectric tests that boot the app through AppDriver and drive its JavaScript bridge with
 * app.call(module, method, json), then check the window back stack, frames, frame groups, web
 * history, scripts, events and the launch-view broadcast. Each test builds its own booted driver.
 * Results are read back in several ways: from the answers stored under the callbackId a call
 * returns, from the script lines drain gives, and from the main activity's views and support
 * fragment back stack. Two private helpers read a page's long-press listener by reflection and
 * print callback answers.
 */
package com.pelronor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.support.v4.content.LocalBroadcastManager;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;

import com.pelronor.hybird.md.engine.entity.FrameAnimation;
import com.pelronor.hybird.md.engine.util.MDAnimation;
import com.pelronor.hybird.md.engine.util.MDConstants;
import com.pelronor.hybird.md.engine.util.MDGsonUtil;
import com.pelronor.hybird.md.engine.webview.MDWebview;
import com.pelronor.hybird.md.engine.window.MDFragmentManager;
import com.pelronor.hybird.md.engine.window.MDWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J2-J7: windows, frames, frame groups, web history, scripts and events, the launch view.
 */
@RunWith(RobolectricTestRunner.class)
public class WindowJobsTest {

    /**
     * Shortcut to the main activity's window manager, which the tests ask for the name of the top
     * window.
     */
    private static MDFragmentManager windows(AppDriver app) {
        return app.main().getMdFragmentManager();
    }

    @Test
    public void theNavBarBackButtonAsksThePageThenClosesTheWindow() {
        AppDriver app = new AppDriver().boot();
        final List<String> closed = new ArrayList<>();
        // mIWinClose is a static hook, so it stays set after this test; it records each result
        // closeWin hands over, checked at the end as [paid].
        MDConstants.mIWinClose = new IWinClose() {
            @Override
            public void onWinClose(String result) {
                closed.add(result);
            }
        };
        app.call("md", "openWin", "{\"name\":\"detail\",\"url\":\"index.html\",\"navigationBar\":{\"title\":\"详情\","
                + "\"leftBtn\":{\"type\":\"txt\",\"text\":\"返回\",\"modelType\":\"back\"}}}");
        // While a page listens for navleftclicked, tapping the left button goes to that listener
        // and detail stays on top.
        String left = app.call("md", "addEventListener", "{\"name\":\"navleftclicked\"}").callbackId;
        app.tap("返回");
        assertEquals(1, app.callbacks(left).size());
        assertEquals("detail", windows(app).getTopWindowName());

        // Once the listener is removed, the same tap falls back to the button's back modelType and
        // closes detail, so root gets VIEW_APPEAR.
        app.call("md", "removeEventListener", "{\"name\":\"navleftclicked\"}");
        app.tap("返回");
        assertEquals("root", windows(app).getTopWindowName());
        assertTrue(app.drain().contains("script [root]: " + EventNames.VIEW_APPEAR));

        app.call("md", "openWin", "{\"name\":\"pay\",\"url\":\"index.html\"}");
        // closeWin without a name closes the top window, pay, and its result string reaches
        // mIWinClose.
        app.call("md", "closeWin", "{\"result\":\"paid\"}");
        assertEquals("root", windows(app).getTopWindowName());
        assertEquals("[paid]", closed.toString());
    }

    @Test
    public void aWindowNeedsANameAndAUrlAndCantBeCalledRoot() {
        AppDriver app = new AppDriver().boot();
        app.call("md", "openWin", "{\"name\":\"a\"}");
        app.call("md", "openWin", "{\"url\":\"index.html\"}");
        app.call("md", "openWin", "{\"name\":\"root\",\"url\":\"index.html\"}");
        assertEquals(1, app.main().getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void aWindowWhoseAnimationHasNoDirectionOpensAndClosesWithoutOne() {
        AppDriver app = new AppDriver().boot();
        // The animation gives a type but no direction; the window must still open and back must
        // still return to root.
        app.call("md", "openWin", "{\"name\":\"a\",\"url\":\"index.html\",\"animation\":{\"type\":\"push\"}}");
        assertEquals("a", app.topWebview().getName());
        app.back();
        assertEquals("root", app.topWebview().getName());
    }

    @Test
    public void backClosesTheTopWindowAndCloseToWinThoseAboveAWindow() {
        AppDriver app = new AppDriver().boot();
        for (String name : new String[]{"a", "b", "c"}) {
            app.call("md", "openWin", "{\"name\":\"" + name + "\",\"url\":\"" + name + ".html\"}");
        }
        assertEquals("file:///android_asset/widget/c.html", app.topWebview().getUrl());
        app.back();
        assertEquals("b", windows(app).getTopWindowName());
        app.call("md", "openWin", "{\"name\":\"d\",\"url\":\"d.html\"}");
        // b and d are looked up before closing because WebViewRegistry.find gives null for them
        // once closed, as asserted below.
        MDWebview b = WebViewRegistry.find("b", "b"), d = app.topWebview();
        // Drained here so that the list compared after closeToWin holds only the lines that call
        // brings.
        app.drain();
        app.call("md", "closeToWin", "{\"name\":\"a\"}");
        assertEquals("a", windows(app).getTopWindowName());
        // the windows above are closed as closeWin closes them; only a shows again
        assertEquals("[script [b]: " + EventNames.DESTROY + ", script [d]: " + EventNames.DESTROY + ", script [a]: "
                + EventNames.VIEW_APPEAR + "]", app.drain().toString());
        assertNull(WebViewRegistry.find("b", "b"));
        assertNull(WebViewRegistry.find("d", "d"));
        // shadowOf gives Robolectric's shadow of each WebView, which records whether destroy() was
        // called.
        assertTrue(shadowOf(b).wasDestroyCalled() && shadowOf(d).wasDestroyCalled());
        // Closing root is refused: after a, b, c (4 entries), back (3), d (4) and closeToWin a
        // (2), the count stays 2.
        app.call("md", "closeWin", "{\"name\":\"root\"}");
        assertEquals(2, app.main().getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void windowAttributesAndOrientation() throws Exception {
        AppDriver app = new AppDriver().boot();
        MDWebview page = app.topWebview();
        // allowEdit false makes the long-press listener consume the press, true lets it through;
        // longPressUsed returns the listener's answer.
        app.call("md", "setWinAttr", "{\"allowEdit\":false}");
        assertTrue(longPressUsed(page));
        app.call("md", "setWinAttr", "{\"allowEdit\":true}");
        assertFalse(longPressUsed(page));
        // landscapeLeft must map to SCREEN_ORIENTATION_LANDSCAPE on the main activity.
        app.call("md", "setScreenOrientation", "{\"orientation\":\"landscapeLeft\"}");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, app.main().getRequestedOrientation());
    }

    @Test
    public void framesAreOrderedAnimatedAndClosed() {
        AppDriver app = new AppDriver().boot();
        // list sits at y 50 with height 200; menu is related to list as below, which the assert
        // reads as one child index lower in the same container.
        app.call("md", "openFrame", "{\"name\":\"list\",\"url\":\"index.html\",\"rect\":{\"y\":50,\"h\":200}}");
        app.call("md", "openFrame", "{\"name\":\"menu\",\"url\":\"index.html\",\"frameRelation\":{\"name\":\"list\",\"type\":\"below\"}}");
        MDWindow root = app.main().getTopWindow();
        ViewGroup container = (ViewGroup) root.getFrames().get("list").getParent();
        assertEquals(container.indexOfChild(root.getFrames().get("list")) - 1, container.indexOfChild(root.getFrames().get("menu")));
        // bringFrameToFront moves menu to the last child index, so it is drawn above every
        // sibling.
        app.call("md", "bringFrameToFront", "{\"from\":\"menu\"}");
        assertEquals(container.getChildCount() - 1, container.indexOfChild(root.getFrames().get("menu")));

        String done = app.call("md", "doFrameAnimation", "{\"name\":\"list\",\"duration\":50,\"curve\":\"easein\",\"translation\":{\"x\":10}}").callbackId;
        // Checked apart from the call: curve easein must give an AccelerateInterpolator.
        assertTrue(MDAnimation.makeFrameAnimation(MDGsonUtil.getInstance().fromJson("{\"curve\":\"easein\"}",
                FrameAnimation.class)).getInterpolator() instanceof AccelerateInterpolator);
        // One answer whose two values are both null, printed by the helper as [[null, null]].
        assertEquals("[[null, null]]", toString(app.callbacks(done)));
        // The drained line holding this callbackId names its page in square brackets; splitting
        // "script [root]: ..." on [ or ] gives root as element 1.
        assertEquals("root", app.drain().stream().filter(line -> line.contains(done)).findFirst().get().split("[\\[\\]]")[1]);

        // This call is made from the frame list itself, and closeFrame with no arguments closes
        // the calling frame.
        app.call("list", "md", "closeFrame", null);
        assertNull(root.getFrames().get("list"));
    }

    @Test
    public void eachFrameGroupReportsItsOwnPageChanges() {
        AppDriver app = new AppDriver().boot();
        // an index for a group this window never opened changes nothing
        app.call("md", "setFrameGroupIndex", "{\"name\":\"g1\",\"index\":1}");
        // None of the lines app.changes() gives may mention Exception, so an unknown group has to
        // be skipped quietly.
        assertTrue(app.changes().stream().noneMatch(line -> line.contains("Exception")));
        String first = app.call("md", "openFrameGroup", "{\"name\":\"g1\",\"frames\":[{\"name\":\"a1\",\"url\":\"index.html\"},{\"name\":\"a2\",\"url\":\"index.html\"}]}").callbackId;
        String second = app.call("md", "openFrameGroup", "{\"name\":\"g2\",\"frames\":[{\"name\":\"b1\",\"url\":\"index.html\"},{\"name\":\"b2\",\"url\":\"index.html\"},{\"name\":\"b3\",\"url\":\"index.html\"}]}").callbackId;
        app.call("md", "setFrameGroupIndex", "{\"name\":\"g1\",\"index\":1}");
        // Index 1 in g1 is frame a2, so g1's opener gets name a2 and index 1, while g2's opener
        // gets nothing.
        assertEquals("{\"name\":\"a2\",\"index\":1}", app.callbacks(first).get(0)[0]);
        assertTrue(app.callbacks(second).isEmpty());
        app.call("md", "closeFrameGroup", "{\"name\":\"g1\"}");
        assertNull(app.main().getTopWindow().getFrameGroups().get("g1"));
    }

    @Test
    public void aFrameGoesBackAndForwardInItsHistory() {
        AppDriver app = new AppDriver().boot();
        app.call("md", "openFrame", "{\"name\":\"f\",\"url\":\"index.html\"}");
        // Opening f again with a new url loads it into the same frame, giving f two pages of
        // history, so canGoBack answers status true.
        app.call("md", "openFrame", "{\"name\":\"f\",\"url\":\"error/error.html\"}");
        assertEquals("{\"status\":true}", app.callbacks(app.call("md", "canGoBack", "{\"name\":\"f\"}").callbackId).get(0)[0]);
        // goBack returns f to index.html, after which canGoForward answers true.
        app.call("md", "goBack", "{\"name\":\"f\"}");
        assertEquals("file:///android_asset/widget/index.html", app.webview("f").getUrl());
        assertEquals("{\"status\":true}", app.callbacks(app.call("md", "canGoForward", "{\"name\":\"f\"}").callbackId).get(0)[0]);
    }

    @Test
    public void scriptsAndEventsReachTheirPages() {
        AppDriver app = new AppDriver().boot();
        app.call("md", "openFrame", "{\"name\":\"f\",\"url\":\"index.html\"}");
        // execScript finds the page by window name root and frame name f; app.scripts lists what
        // was run in f.
        app.call("md", "execScript", "{\"name\":\"root\",\"frameName\":\"f\",\"script\":\"go()\"}");
        assertTrue(app.scripts(app.webview("f")).contains("go()"));

        String kept = app.call("md", "addEventListener", "{\"name\":\"ping\"}").callbackId;
        // Root and frame f both register ping, and only f removes it, so ping reaches root once
        // with extra 1 and f not at all.
        String removed = app.call("f", "md", "addEventListener", "{\"name\":\"ping\"}").callbackId;
        app.call("f", "md", "removeEventListener", "{\"name\":\"ping\"}");
        app.call("md", "sendEvent", "{\"name\":\"ping\",\"extra\":\"1\"}");
        // keyback is sent too; kept still has one answer, so a ping listener hears no other event
        // name.
        app.call("md", "sendEvent", "{\"name\":\"keyback\"}");
        assertEquals(1, app.callbacks(kept).size());
        assertEquals("1", app.callbacks(kept).get(0)[0]);
        assertTrue(app.callbacks(removed).isEmpty());

        // extra carries a JSON string with threshold 20: scrolling to y 30 fires nothing, y 10 is
        // within it and, after app.settle(), the listener gets root.
        String top = app.call("md", "addEventListener", "{\"name\":\"scrolltotop\",\"extra\":\"{\\\"threshold\\\":20}\"}").callbackId;
        app.topWebview().scrollTo(0, 30);
        assertTrue(app.callbacks(top).isEmpty());
        app.topWebview().scrollTo(0, 10);
        app.settle();
        assertEquals("root", app.callbacks(top).get(0)[0]);
    }

    @Test
    public void removeLaunchViewClosesTheLaunchView() {
        AppDriver app = new AppDriver().boot();
        final List<String> heard = new ArrayList<>();
        // The receiver records each action sent on the local broadcast manager that matches
        // ACTION_MANUAL_CLOSE; removeLaunchView must send exactly one.
        LocalBroadcastManager.getInstance(app.app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent.getAction());
            }
        }, new IntentFilter(MDConstants.ACTION_MANUAL_CLOSE));
        app.call("md", "removeLaunchView", null);
        assertEquals("[" + MDConstants.ACTION_MANUAL_CLOSE + "]", heard.toString());
    }

    /**
     * Whether the page's long-press listener takes the press (so no text selection starts).
     */
    private static boolean longPressUsed(MDWebview page) throws Exception {
        // View keeps its listeners in the private mListenerInfo object, whose mOnLongClickListener
        // field holds the listener set on the page; calling onLongClick directly gives its answer,
        // and a missing field name throws NoSuchFieldException.
        Field info = android.view.View.class.getDeclaredField("mListenerInfo");
        info.setAccessible(true);
        Object listeners = info.get(page);
        Field longClick = listeners.getClass().getDeclaredField("mOnLongClickListener");
        longClick.setAccessible(true);
        return ((android.view.View.OnLongClickListener) longClick.get(listeners)).onLongClick(page);
    }

    /**
     * Arrays.toString is used per answer, so one answer {null, null} prints as [[null, null]].
     */
    private static String toString(List<String[]> answers) {
        List<String> text = new ArrayList<>();
        for (String[] answer : answers) {
            text.add(java.util.Arrays.toString(answer));
        }
        return text.toString();
    }
}
