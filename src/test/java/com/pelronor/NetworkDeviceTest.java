/*
 * Checks the md module's network, notification, location, contact-app, device-id and permission
 * calls against the local HTTP server and Robolectric's shadow services. Each test boots a fresh
 * app driver, calls a method with JSON text and reads either the value returned at once or the
 * answers kept under the callback id. The cancellation checks wait past the two-second /slow
 * answer and then settle, so a late answer would be recorded before the list is checked to be
 * empty. The permission test switches off the driver's grantPermissions and reads the
 * apiPermissTime preference.
 */
package com.pelronor;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.pelronor.hybird.md.engine.util.MDSharedPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSmsManager;

import java.util.List;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J8, J9, J13-J15, J21: network, local notifications, location, phone/SMS/mail, device identity,
 * runtime permissions.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkDeviceTest {

    @Test
    public void ajaxSendsTheRequestAndAnswersItsResult() {
        AppDriver app = new AppDriver().boot();
        // data.values become the query string, so the echo shows q=1, and headers go out as
        // request headers, echoed as header t.
        String get = app.call("md", "ajax", "{\"url\":\"" + LocalServer.URL + "/echo\",\"data\":{\"values\":{\"q\":\"1\"}},"
                + "\"headers\":{\"X-Test\":\"t\"}}").callbackId;
        // A success answer carries status 1 with the echoed body parsed as an object rather than
        // kept as a string.
        assertEquals("{\"status\":1,\"body\":{\"method\":\"GET\",\"query\":\"q=1\",\"body\":\"\",\"header\":\"t\"},\"headers\":{}}",
                app.lastCallback(get)[0]);
        // A lowercase post still goes out as POST, data.body is sent as the raw request body, and
        // the echo returns it with its quotes escaped.
        String post = app.call("md", "ajax", "{\"url\":\"" + LocalServer.URL + "/echo\",\"method\":\"post\",\"data\":{\"body\":\"{\\\"a\\\":1}\"}}").callbackId;
        assertTrue(app.lastCallback(post)[0].contains("\"method\":\"POST\",\"query\":\"\",\"body\":\"{\\\"a\\\":1}\""));
        String missing = app.call("md", "ajax", "{\"url\":\"" + LocalServer.URL + "/status/404\",\"method\":\"get\"}").callbackId;
        // A 404 answers in the error slot with the status code and the HTTP reason phrase.
        assertEquals("{\"statusCode\":404,\"msg\":\"Not Found\"}", app.lastCallback(missing)[1]);

        // The tag ties this request to cancelAjax; /slow answers after two seconds, so the 2500 ms
        // sleep gives any late answer time to arrive before the empty check.
        String cancelled = app.call("md", "ajax", "{\"url\":\"" + LocalServer.URL + "/slow\",\"tag\":\"t1\"}").callbackId;
        app.call("md", "cancelAjax", "{\"tag\":\"t1\"}");
        AppDriver.sleep(2500);
        app.settle();
        assertTrue(app.callbacks(cancelled).isEmpty());
    }

    @Test
    public void aDownloadReportsItsProgressAndCanBeCancelled() {
        AppDriver app = new AppDriver().boot();
        // With report true the download answers more than once: the first answer has state 0 and
        // the last has state 1 with percent 100.
        String download = app.call("md", "download", "{\"url\":\"" + LocalServer.URL + "/file?size=100000\","
                + "\"savePath\":\"fs://down/a.bin\",\"report\":true}").callbackId;
        String last = app.lastCallback(download)[0];
        assertTrue(last, last.contains("\"state\":1") && last.contains("\"percent\":100"));
        List<String[]> answers = app.callbacks(download);
        assertTrue(answers.get(0)[0].contains("\"state\":0"));
        assertEquals(100000, new java.io.File(app.call("md", "getSchemeURLRealPath", "{\"url\":\"fs://down/a.bin\"}").returned).length());

        // The URL keeps a raw space, and cancelDownload gets exactly the same text, so the running
        // download is matched by this URL as written.
        String url = LocalServer.URL + "/slow?name=a b";
        String cancelled = app.call("md", "download", "{\"url\":\"" + url + "\",\"savePath\":\"fs://down/b.txt\"}").callbackId;
        app.call("md", "cancelDownload", "{\"url\":\"" + url + "\"}");
        AppDriver.sleep(2500);
        app.settle();
        assertTrue(app.callbacks(cancelled).isEmpty());

        // a download link or a pay link that no app on the phone opens is left alone
        shadowOf(app.app).checkActivities(true);
        // With checkActivities on, an ftp link that nothing opens must be passed over without
        // throwing.
        app.webDownload("ftp://127.0.0.1/a.bin", "application/octet-stream");
        android.webkit.WebViewClient client = shadowOf(app.topWebview()).getWebViewClient();
        // shouldOverrideUrlLoading returns true for the pay link, so the WebView does not load it
        // itself even though no app opens it.
        assertTrue(client.shouldOverrideUrlLoading(app.topWebview(), "weixin://wap/pay?prepayid=1"));
    }

    @Test
    public void aNotificationIsPostedTappedAndCancelledByItsId() throws Exception {
        AppDriver app = new AppDriver().boot();
        // Registers for notifyclicked before posting, so the tap below has a listener to answer.
        String clicked = app.call("md", "addEventListener", "{\"name\":\"notifyclicked\"}").callbackId;
        // The notification id comes back as text; the shadow manager looks the notification up by
        // that number.
        String id = app.call("md", "sendLocalNotification", "{\"notify\":{\"title\":\"新消息\",\"content\":\"你好\",\"extra\":{\"id\":5}}}").returned;
        NotificationManager manager = (NotificationManager) app.app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("新消息", shadowOf(manager).getNotification(Integer.parseInt(id)).extras.getString("android.title"));
        app.tapNotification(Integer.parseInt(id));
        // The tap answers with the notify's extra object, not its title or content.
        assertEquals("{\"id\":5}", app.callbacks(clicked).get(0)[0]);
        app.call("md", "cancelLocalNotification", "{\"id\":" + id + "}");
        assertEquals(0, manager.getActiveNotifications().length);
        // a notify that is no object still posts, with the default text and channel
        String plain = app.call("md", "sendLocalNotification", "{\"notify\":true}").returned;
        // A notify that is no object still gets an id, and its text is the default asserted here.
        assertEquals("有新消息", shadowOf(manager).getNotification(Integer.parseInt(plain)).extras.getString("android.text"));

        app.call("md", "setAppIconBadge", "{\"number\":3}");
        List<Intent> broadcasts = shadowOf(app.app).getBroadcastIntents();
        // The badge count is checked on the last broadcast sent, whose badge_count extra must be
        // 3.
        assertEquals(3, broadcasts.get(broadcasts.size() - 1).getIntExtra("badge_count", 0));
    }

    @Test
    public void locationFixesAndAddresses() {
        AppDriver app = new AppDriver().boot();
        assertEquals("true", app.call("md", "locationServicesEnabled", null).returned);
        String fixes = app.call("md", "startLocation", "{\"accuracy\":\"10m\"}").callbackId;
        app.location(30.27, 120.15);
        // stopLocation between the two fixes means only the first, 30.27 and 120.15, reaches the
        // callback.
        app.call("md", "stopLocation", null);
        app.location(30.28, 120.16);
        assertEquals(1, app.callbacks(fixes).size());
        assertTrue(app.callbacks(fixes).get(0)[0].startsWith("{\"latitude\":30.27,\"longitude\":120.15,"));

        String address = app.call("md", "getAddress", "{\"latitude\":31.23,\"longitude\":121.47}").callbackId;
        // The address string is province, city, district and street joined with no separator,
        // leaving out the country.
        assertEquals("{\"component\":{\"country\":\"中国\",\"province\":\"上海市\",\"city\":\"上海市\",\"district\":\"黄浦区\","
                + "\"street\":\"人民大道200号\"},\"address\":\"上海市上海市黄浦区人民大道200号\"}", app.lastCallback(address)[0]);
    }

    @Test
    public void callSmsAndMailStartTheirApps() throws Exception {
        AppDriver app = new AppDriver().boot();
        // Draining boot output first leaves the next drain holding only the three started intents,
        // in call order.
        app.drain();
        app.call("md", "call", "{\"number\":\"10086\"}");
        app.call("md", "sms", "{\"numbers\":[\"10086\"],\"text\":\"hi\"}");
        app.call("md", "mail", "{\"recipients\":[\"a@b.c\"],\"subject\":\"s\",\"body\":\"b\"}");
        List<String> started = app.drain();
        assertEquals("started: act=android.intent.action.DIAL dat=tel:10086", started.get(0));
        assertEquals("started: act=android.intent.action.SENDTO dat=smsto:10086 extras={sms_body=hi}", started.get(1));
        // Mail starts SEND_MULTIPLE with the message/rfc822 type; only the start of its line is
        // checked.
        assertTrue(started.get(2).startsWith("started: act=android.intent.action.SEND_MULTIPLE typ=message/rfc822"));

        // With silent true the text goes through SmsManager rather than the messaging app, and the
        // callback answers status true.
        String silent = app.call("md", "sms", "{\"numbers\":[\"10086\"],\"text\":\"hi\",\"silent\":true}").callbackId;
        ShadowSmsManager.TextSmsParams sent = shadowOf(android.telephony.SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("10086", sent.getDestinationAddress());
        assertEquals("{\"status\":true}", app.callbacks(silent).get(0)[0]);

        org.json.JSONObject phone = new org.json.JSONObject(app.call("md", "devices", null).returned);
        // While the phone-state permission is held, devices returns the four ids directly.
        assertEquals("864120030123456 A0000049F1C2D3 460001234567890 9774d56d682e549c", phone.getString("imei") + " "
                + phone.getString("meid") + " " + phone.getString("imsi") + " " + phone.getString("androidId"));
        // asked before the user grants the phone permission, the ids come through the callback
        shadowOf(app.app).denyPermissions(android.Manifest.permission.READ_PHONE_STATE);
        assertTrue(app.lastCallback(app.call("md", "devices", null).callbackId)[0].contains("\"imei\":\"864120030123456\""));
        // Denied once more before deviceId, which answers through its callback with the imei value
        // alone.
        shadowOf(app.app).denyPermissions(android.Manifest.permission.READ_PHONE_STATE);
        assertEquals("864120030123456", app.lastCallback(app.call("md", "deviceId", null).callbackId)[0]);
    }

    @Test
    public void permissionsAreCheckedAskedAndNotAskedAgain() {
        AppDriver app = new AppDriver().boot();
        // As asserted, STORAGE gives code 0, CAMERA gives -1 with its Android permission name,
        // CONTACTS gives -2 and an unknown type name gives -3.
        assertEquals("{\"code\":0}", answer(app, "checkApiPermiss", "{\"type\":[\"STORAGE\"]}"));
        assertEquals("{\"permissList\":[\"android.permission.CAMERA\"],\"code\":-1,\"msg\":\"平台权限已勾选，但是用户未授权\"}",
                answer(app, "checkApiPermiss", "{\"type\":[\"CAMERA\"]}"));
        assertTrue(answer(app, "checkApiPermiss", "{\"type\":[\"CONTACTS\"]}").startsWith("{\"code\":-2"));
        assertTrue(answer(app, "checkApiPermiss", "{\"type\":[\"NOSUCH\"]}").startsWith("{\"code\":-3"));

        // With the driver refusing requests, requireApiPermiss answers status false and the
        // refused permission's Android name.
        app.grantPermissions = false;
        assertEquals("{\"status\":false,\"permissList\":[\"android.permission.RECORD_AUDIO\"]}",
                answer(app, "requireApiPermiss", "{\"type\":[\"MICROPHONE\"]}"));

        // Type 0 stores CAMERA under apiPermissTime, type 1 answers with what is stored and type 2
        // removes it, as the preference checks show.
        answer(app, "setNotRequireApiPermiss", "{\"type\":0,\"permissList\":[\"android.permission.CAMERA\"]}");
        assertTrue(answer(app, "setNotRequireApiPermiss", "{\"type\":1}").contains("android.permission.CAMERA"));
        assertTrue(MDSharedPreference.getData(app.app, "apiPermissTime").contains("android.permission.CAMERA"));
        answer(app, "setNotRequireApiPermiss", "{\"type\":2,\"permissList\":[\"android.permission.CAMERA\"]}");
        assertFalse(MDSharedPreference.getData(app.app, "apiPermissTime").contains("android.permission.CAMERA"));
    }

    /**
     * Returns the first slot of the first answer to an md method; it fails with an index error if
     * the method answered nothing.
     */
    private static String answer(AppDriver app, String method, String data) {
        return app.callbacks(app.call("md", method, data).callbackId).get(0)[0];
    }
}
