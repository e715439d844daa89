/*
 * Checks the app's start and what the main screen does for its pages: the consent dialog, the root
 * page and the scripts injected into it, and the pause, resume, shake, menu, back and link events.
 * Each test boots a fresh app driver. One test swaps MDConfigLoad's static config and puts null
 * back in a finally block, so later tests do not boot with the reduced config.
 */
package com.pelronor;

import com.pelronor.hybird.md.engine.entity.ConfigInfo;
import com.pelronor.hybird.md.engine.ui.MDMainActivity;
import com.pelronor.hybird.md.engine.util.MDConfigLoad;
import com.pelronor.hybird.md.engine.util.MDGsonUtil;
import com.pelronor.hybird.md.engine.ui.SplashActivity;
import com.pelronor.hybird.md.engine.webview.MDWebview;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * J1: the app's start, and what the main screen does for its pages.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startsAtTheRootPageWithItsScripts() {
        AppDriver app = new AppDriver().boot();
        List<String> out = app.drain();
        // Boot output must include a dialog whose text holds the checked policy words, and the
        // splash screen must no longer run.
        assertTrue(out.toString(), out.stream().anyMatch(line -> line.startsWith("dialog: ") && line.contains("隐私政策")));
        assertFalse(app.running(SplashActivity.class));

        MDWebview root = app.topWebview();
        assertEquals("root", root.getName());
        assertEquals("file:///android_asset/widget/index.html", root.getUrl());
        // The first injected script defines md.mdp; the pullRefresh binding, winName set to root
        // and the page-loaded event must also be among the scripts.
        List<String> scripts = app.scripts(root);
        assertTrue(scripts.get(0).contains("md.mdp=function"));
        assertTrue(scripts.stream().anyMatch(script -> script.contains("window.pullRefresh= m")));
        assertTrue(scripts.contains("window.md&&md.setVar(\"winName\",\"root\")"));
        assertTrue(scripts.contains(EventNames.PAGE_LOADED));
        // The root WebView refuses mixed content.
        assertEquals(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW, root.getSettings().getMixedContentMode());
    }

    @Test
    public void aConfigWithoutAppSettingStartsWithItsDefaults() {
        // A config holding only defaultSrc must still start at widget/index.html under the asset
        // root.
        AppDriver.setStatic(MDConfigLoad.class, "configInfo", MDGsonUtil.getInstance().fromJson("{\"defaultSrc\":\"index.html\"}", ConfigInfo.class));
        try {
            assertEquals("file:///android_asset/widget/index.html", new AppDriver().boot().topWebview().getUrl());
        } finally {
            AppDriver.setStatic(MDConfigLoad.class, "configInfo", null);
        }
    }

    @Test
    public void theConsentIsAskedOnce() {
        new AppDriver().boot();
        // A second splash start after the first boot must show no dialog holding the consent text.
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertTrue(new AppDriver().dialogs().stream().noneMatch(dialog -> dialog.contains("同意")));
    }

    @Test
    public void pagesHearTheAppGoToTheBackgroundAndComeBack() {
        AppDriver app = new AppDriver().boot();
        String pause = app.call("md", "addEventListener", "{\"name\":\"pause\"}").callbackId;
        String resume = app.call("md", "addEventListener", "{\"name\":\"resume\"}").callbackId;
        // Going home fires pause only; reopening then fires resume once.
        app.home();
        assertEquals(1, app.callbacks(pause).size());
        assertEquals(0, app.callbacks(resume).size());
        app.reopen();
        assertEquals(1, app.callbacks(resume).size());
    }

    @Test
    public void shakeAndMenuReachListeningPages() {
        AppDriver app = new AppDriver().boot();
        String shake = app.call("md", "addEventListener", "{\"name\":\"shake\"}").callbackId;
        String menu = app.call("md", "addEventListener", "{\"name\":\"keymenu\"}").callbackId;
        app.shake();
        app.menu();
        // Shake and menu answer with the name of the listening page, here root.
        assertEquals("root", app.callbacks(shake).get(0)[0]);
        assertEquals("root", app.callbacks(menu).get(0)[0]);
    }

    @Test
    public void backTwiceLeavesTheApp() {
        AppDriver app = new AppDriver().boot();
        // The first back only shows the press-again toast; the second finishes the main screen and
        // counts one exit.
        app.back();
        assertTrue(app.drain().contains("toast: 再按一次返回退出程序"));
        assertTrue(app.running(MDMainActivity.class));
        app.back();
        assertFalse(app.running(MDMainActivity.class));
        assertEquals(1, AppDriver.exits);
    }

    @Test
    public void aLinkInTheAppsSchemeHandsItsParamToThePages() {
        AppDriver app = new AppDriver().boot();
        app.open("mdlife://order?id=7");
        assertTrue(app.scripts(app.topWebview()).contains("window.md&&md.setVar(\"appParam\",\"order?id=7\")"));
    }
}
