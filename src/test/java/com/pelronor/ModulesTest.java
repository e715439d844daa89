/*
 * Checks three page-facing modules through the app driver: opening a file in another app, the
 * background warning and screenshot blocking, and pull-to-refresh events. Each test boots a fresh
 * app, calls module methods by name with JSON text and reads the answers kept under the returned
 * callback id, where the tests expect a success answer in the first slot and an error in the
 * second. The pull-refresh test also reads the browser's private handler list by reflection.
 */
package com.pelronor;

import android.content.Intent;
import android.view.View;
import android.view.WindowManager;

import com.pelronor.hybird.md.engine.webview.pullrefresh.MDBrowser;
import com.pelronor.hybird.module.pullrefresh.MaterialHeader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/**
 * J22, J26, J27: the docReader, mdjiagu and pullRefresh modules, as a page calls them.
 */
@RunWith(RobolectricTestRunner.class)
public class ModulesTest {

    @Test
    public void docReaderOpensAFileInAnotherApp() throws Exception {
        AppDriver app = new AppDriver().boot();
        java.nio.file.Files.write(new java.io.File(app.call("md", "getSchemeURLRealPath", "{\"url\":\"fs://app.log.xyz\"}").returned).toPath(), new byte[1]);
        app.call("md", "getAppIcon", null);
        String opened = app.call("docReader", "open", "{\"path\":\"fs://appIcon.png\"}").callbackId;
        assertEquals("{\"status\":true}", app.callbacks(opened).get(0)[0]);
        Intent viewer = app.startedIntents.get(app.startedIntents.size() - 1);
        assertEquals("image/png", viewer.getType());
        // The file goes out as a content URI from the app's file provider under files/, and the
        // two flags let the viewer start outside the app's task and read the URI.
        assertEquals("content://com.pelronor.dyzhrs.fileProvider/files/appIcon.png", viewer.getDataString());
        assertNotEquals(0, viewer.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        assertNotEquals(0, viewer.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // Each failure answers in the second slot: a path with no file, an unknown extension and a
        // name with no extension, the last two with the same message.
        String missing = app.call("docReader", "open", "{\"path\":\"fs://none.pdf\"}").callbackId;
        assertEquals("{\"msg\":\"文件不存在\"}", app.callbacks(missing).get(0)[1]);
        String unknown = app.call("docReader", "open", "{\"path\":\"fs://app.log.xyz\"}").callbackId;
        assertEquals("{\"msg\":\"文件格式不支持\"}", app.callbacks(unknown).get(0)[1]);
        java.nio.file.Files.write(new java.io.File(app.call("md", "getSchemeURLRealPath", "{\"url\":\"fs://noext\"}").returned).toPath(), new byte[1]);
        assertEquals("{\"msg\":\"文件格式不支持\"}", app.callbacks(app.call("docReader", "open", "{\"path\":\"fs://noext\"}").callbackId).get(0)[1]);
        // no app on the phone opens it
        org.robolectric.Shadows.shadowOf(app.app).checkActivities(true);
        // With checkActivities on, starting an activity that nothing resolves throws, and open
        // answers with the generic error text instead of success.
        String noViewer = app.call("docReader", "open", "{\"path\":\"fs://appIcon.png\"}").callbackId;
        assertTrue(app.callbacks(noViewer).get(0)[1].contains("未知错误"));
    }

    @Test
    public void jiaguWarnsInTheBackgroundAndBlocksScreenshots() {
        AppDriver app = new AppDriver().boot();
        // Turns on the background warning with the text that the loop below waits to see as a
        // toast.
        app.call("mdjiagu", "setAntiStatus", "{\"isOpen\":true,\"content\":\"注意安全\"}");
        app.drain();
        app.home();
        // The toast can come some time after going home, so the loop polls every 50 ms for up to
        // five seconds, settling pending work and collecting output on each round.
        long deadline = System.currentTimeMillis() + 5000;
        List<String> seen = app.drain();
        while (!seen.contains("toast: 注意安全") && System.currentTimeMillis() < deadline) {
            AppDriver.sleep(50);
            app.settle();
            seen.addAll(app.drain());
        }
        assertTrue(seen.contains("toast: 注意安全"));
        app.reopen();

        // isOpen false sets FLAG_SECURE on the main window, blocking screenshots, and isOpen true
        // clears it again.
        app.call("mdjiagu", "setScreenStatus", "{\"isOpen\":false}");
        assertNotEquals(0, app.main().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE);
        app.call("mdjiagu", "setScreenStatus", "{\"isOpen\":true}");
        assertEquals(0, app.main().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE);
    }

    @Test
    public void pullRefreshTellsThePageWhenItBeginsAndEnds() {
        AppDriver app = new AppDriver().boot();
        // The header callback id collects each begin and end state; the 200 ms waits let the
        // refresh start before it is ended.
        String header = app.call("pullRefresh", "setHeader", null).callbackId;
        app.call("pullRefresh", "headerLoading", null);
        app.waitFor(200);
        app.call("pullRefresh", "headerDone", null);
        assertEquals("[{\"state\":\"begin\"}, {\"state\":\"end\"}]", answers(app, header));

        String footer = app.call("pullRefresh", "setFooter", "{\"bgColor\":\"#336699\"}").callbackId;
        app.call("pullRefresh", "footerLoading", null);
        app.waitFor(200);
        app.call("pullRefresh", "footerDone", null);
        assertEquals("[{\"state\":\"begin\"}, {\"state\":\"end\"}]", answers(app, footer));

        // a hidden header gives no callbacks
        app.call("pullRefresh", "hideHeader", "{\"hide\":true}");
        // While the header is hidden, headerLoading must not add a third answer to the header
        // callback.
        app.call("pullRefresh", "headerLoading", null);
        app.waitFor(200);
        assertEquals(2, app.callbacks(header).size());

        // shown again, its header follows the refresh
        app.call("pullRefresh", "hideHeader", "{\"hide\":false}");
        // Shown again, the refresh begins and the header callback gets its third answer.
        app.call("pullRefresh", "headerLoading", null);
        app.waitFor(200);
        assertEquals(3, app.callbacks(header).size());
        MDBrowser browser = app.topWebview().getMdBrowser();
        // Every MaterialHeader child of the browser must also be in its uiHandlers list, which is
        // how the shown header follows the refresh.
        for (int i = 0; i < browser.getChildCount(); i++) {
            View child = browser.getChildAt(i);
            if (child instanceof MaterialHeader) {
                assertTrue(uiHandlers(browser).contains(child));
            }
        }
    }

    /**
     * Joins the first slot of each answer into a list such as [a, b]; the length check leaves out
     * the comma before the first item, since at that point only the bracket has been written.
     */
    private static String answers(AppDriver app, String callbackId) {
        StringBuilder out = new StringBuilder("[");
        for (String[] answer : app.callbacks(callbackId)) {
            out.append(out.length() > 1 ? ", " : "").append(answer[0]);
        }
        return out.append(']').toString();
    }

    @SuppressWarnings("unchecked")
    private static List<Object> uiHandlers(MDBrowser browser) {
        try {
            java.lang.reflect.Field field = MDBrowser.class.getDeclaredField("uiHandlers");
            field.setAccessible(true);
            return (List<Object>) field.get(browser);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
