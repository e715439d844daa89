package com.pelronor;

import com.pelronor.hybird.md.engine.window.MDActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The window stack: opening, going back, closing to a window; the root window stays.
 */
@RunWith(RobolectricTestRunner.class)
public class WindowStackTest {

    @Test
    public void backClosesTheTopWindowAndThePageBelowAppears() {
        AppDriver app = new AppDriver().boot();
        app.call("md", "openWin", "{\"name\":\"detail\",\"url\":\"detail.html\"}");
        MDActivity main = app.main();
        assertEquals("detail", main.getMdFragmentManager().getTopWindowName());
        assertEquals("file:///android_asset/widget/detail.html", app.topWebview().getUrl());
        app.drain();

        app.back();
        assertEquals("root", main.getMdFragmentManager().getTopWindowName());
        assertTrue(app.drain().contains("script [root]: " + EventNames.VIEW_APPEAR));
    }

    @Test
    public void closeToWinClosesTheWindowsAboveTheNamedOne() {
        AppDriver app = new AppDriver().boot();
        for (String name : new String[]{"a", "b", "c"}) {
            app.call("md", "openWin", "{\"name\":\"" + name + "\",\"url\":\"" + name + ".html\"}");
        }
        app.call("md", "closeToWin", "{\"name\":\"a\"}");
        assertEquals("a", app.main().getMdFragmentManager().getTopWindowName());
        assertEquals(2, app.main().getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void theRootWindowIsNotClosedByName() {
        AppDriver app = new AppDriver().boot();
        app.call("md", "openWin", "{\"name\":\"a\",\"url\":\"a.html\"}");
        app.call("md", "closeWin", "{\"name\":\"root\"}");
        assertEquals("a", app.main().getMdFragmentManager().getTopWindowName());
        assertEquals(2, app.main().getSupportFragmentManager().getBackStackEntryCount());
    }
}
