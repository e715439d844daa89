/*
 * Drives dialogs, prefs and SQLite through md.mdp calls on a booted app and checks what each
 * call's callback gets, with dialog answers coming from tapping or typing into what the call put
 * on screen. Prefs are also read back through CacheManager and MDSharedPreference to show they
 * reached storage, and the SQL calls go through the sql helper against t.db.
 */
package com.pelronor;

import com.pelronor.hybird.md.engine.util.MDSharedPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * J10-J12: dialogs and feedback, key-value prefs, SQLite.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogsPrefsDbTest {

    @Test
    public void dialogsAnswerThePage() {
        AppDriver app = new AppDriver().boot();
        app.call("md", "toast", "{\"msg\":\"hi\"}");
        assertTrue(app.drain().contains("toast: hi"));

        String confirm = app.call("md", "confirm", "{\"title\":\"删除\",\"msg\":\"确定？\",\"buttons\":[\"取消\",\"删除\"]}").callbackId;
        app.tap("删除");
        // confirm's buttonIndex counts from 0: tapping the second of two buttons gives 1.
        assertEquals("{\"buttonIndex\":1}", app.callbacks(confirm).get(0)[0]);

        String prompt = app.call("md", "prompt", "{\"title\":\"名字\",\"buttons\":[\"取消\",\"确定\"]}").callbackId;
        app.type("张三");
        app.tap("确定");
        assertEquals("{\"buttonIndex\":1,\"text\":\"张三\"}", app.callbacks(prompt).get(0)[0]);

        String sheet = app.call("md", "actionSheet", "{\"title\":\"分享\",\"cancelTitle\":\"取消\",\"destructiveTitle\":\"删除\",\"buttons\":[\"微信\",\"微博\"]}").callbackId;
        app.tap("微博");
        // Tapping the second listed button gives buttonIndex 2 here, so the sheet numbers its
        // buttons from 1. Both flags stay false because neither the cancel title nor the
        // destructive title was tapped.
        assertEquals("{\"destructiveClicked\":false,\"cancelClicked\":false,\"buttonIndex\":2}", app.callbacks(sheet).get(0)[0]);

        String picker = app.call("md", "openPicker", "{\"type\":\"date\"}").callbackId;
        app.tap("OK");
        java.util.Calendar now = java.util.Calendar.getInstance();
        // Calendar months count from 0, so the +1 matches the 1-based month the picker reports;
        // only the month is compared, against today's.
        assertTrue(app.callbacks(picker).get(0)[0].contains("\"month\":" + (now.get(java.util.Calendar.MONTH) + 1)));

        app.drain();
        app.call("md", "permissionAlert", "{\"msg\":\"5L2g5aW9\",\"buttons\":[\"知道了\"]}");
        assertTrue(app.drain().contains("dialog: 你好 | 知道了"));
        app.tap("知道了");
        app.call("md", "permissionAlert", null);
        assertTrue(app.drain().toString().contains("隐私政策"));

        app.call("md", "showProgress", "{\"content\":\"稍等\"}");
        assertTrue(app.dialogs().contains("稍等"));
        app.call("md", "hideProgress", null);
        assertTrue(!app.dialogs().contains("稍等"));
        app.call("md", "showProgress", null);
        assertTrue(app.dialogs().contains("加载中..."));
    }

    @Test
    public void anAlertOfAHiddenWindowWaitsUntilItShows() {
        AppDriver app = new AppDriver().boot();
        app.call("md", "openWin", "{\"name\":\"a\",\"url\":\"index.html\"}");
        // The four-argument call targets the root page, which window a now covers.
        app.call("root", "md", "alert", "{\"title\":\"提示\",\"msg\":\"已保存\"}");
        // an alert with nothing to show is dropped, and the one waiting below it still shows
        app.call("root", "md", "alert", null);
        assertTrue(app.dialogs().isEmpty());
        // Back closes window a and uncovers the root page, so its waiting alert shows, with the
        // default 确定 button since the call named none.
        app.back();
        assertEquals("[提示 | 已保存 | 确定]", app.dialogs().toString());
    }

    @Test
    public void prefsAreKeptRemovedAndCleared() throws Exception {
        AppDriver app = new AppDriver().boot();
        // setPrefs returns the stored value itself, here the object as JSON text.
        assertEquals("{\"id\":1}", app.call("md", "setPrefs", "{\"key\":\"user\",\"value\":{\"id\":1}}").returned);
        app.call("md", "setPrefs", "{\"key\":\"token\",\"value\":\"abc\"}");
        app.call("md", "removePrefs", "{\"key\":\"token\"}");
        assertNull(app.call("md", "getPrefs", "{\"key\":\"token\"}").returned);
        assertEquals("{\"id\":1}", app.call("md", "getPrefs", "{\"key\":\"user\"}").returned);
        CacheManagerTest.awaitDisk(app.app, "user");
        assertEquals("{\"id\":1}", new CacheManager(app.app).getString("user"));

        // apiPermiss is stored directly through MDSharedPreference, so the clear below can be
        // checked to leave that key in place.
        MDSharedPreference.saveData(app.app, "apiPermiss", "[]");
        app.call("md", "removePrefs", null);
        assertNull(app.call("md", "getPrefs", "{\"key\":\"user\"}").returned);
        assertEquals("[]", MDSharedPreference.getData(app.app, "apiPermiss"));
    }

    @Test
    public void sqlRunsInTransactionsAndKeepsItsNumbers() {
        AppDriver app = new AppDriver().boot();
        assertEquals("{\"status\":true}", sql(app, "openDatabase", null));
        sql(app, "executeSql", "create table t(id integer, at integer, price real)");
        sql(app, "transaction", null, "begin");
        // 1700000000123 is beyond int range and 3.14159265358 has more digits than a float holds,
        // so the select below checks that both come back unrounded.
        sql(app, "executeSql", "insert into t values(1, 1700000000123, 3.14159265358)");
        // The rollback drops the insert, so the next select finds t empty.
        sql(app, "transaction", null, "rollback");
        assertEquals("{\"status\":true,\"data\":[]}", sql(app, "selectSql", "select * from t"));
        sql(app, "executeSql", "insert into t values(2, 1700000000123, 3.14159265358)");
        // The expected text fixes the key order at, price, id, so a change in how rows become JSON
        // fails this test even when the values are equal.
        assertEquals("{\"status\":true,\"data\":[{\"at\":1700000000123,\"price\":3.14159265358,\"id\":2}]}",
                sql(app, "selectSql", "select * from t"));
        String missing = sql(app, "selectSql", "select * from nosuch");
        assertTrue(missing, missing.startsWith("{\"status\":false,\"msg\":\"no such table: nosuch"));
    }

    @Test
    public void aWidgetDatabaseIsCopiedOutOfTheApp() {
        // DatabaseHelper copies into /data/data/<package>/databases, outside Robolectric's folders
        new File("/data/data/com.pelronor.dyzhrs/databases/city.db").delete();
        AppDriver app = new AppDriver().boot();
        // Because any earlier copy was deleted first, openDatabase copies the bundled city.db
        // again before the select reads it.
        app.call("md", "openDatabase", "{\"name\":\"city.db\",\"path\":\"wgt://db/\"}");
        AppDriver.Call select = app.call("md", "selectSql", "{\"name\":\"city.db\",\"path\":\"wgt://db/\",\"sql\":\"select * from city\"}");
        assertEquals("{\"status\":true,\"data\":[{\"name\":\"北京\"}]}", app.callbacks(select.callbackId).get(0)[0]);
    }

    /**
     * One SQL call on t.db, answered through its callback.
     */
    private static String sql(AppDriver app, String method, String sql, String... operation) {
        // sql is spliced into the JSON unescaped, so it must hold no double quotes or backslashes.
        // Only the first operation is used, and the result is the success text of the first
        // answer.
        String data = "{\"name\":\"t.db\"" + (sql == null ? "" : ",\"sql\":\"" + sql + "\"")
                + (operation.length == 0 ? "" : ",\"operation\":\"" + operation[0] + "\"") + "}";
        return app.callbacks(app.call("md", method, data).callbackId).get(0)[0];
    }
}
