/*
 * Checks the push, mdBangSafe and card-screen modules from the page's side, feeding broadcasts,
 * activity results, taps and JavaScript bridge calls through the app driver. Push broadcasts carry
 * a Gson object of extras built from JSON text, and the listener and event answers are read back
 * in order. The card-screen test follows one session from opening, through bridge calls and the
 * back key, to the download listener and closing.
 */
package com.pelronor;

import android.app.NotificationManager;
import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J23-J25: the jpush, mdBangSafe and mdescc modules and the social-security-card screen, with the
 * SDK stand-ins of stubs/.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkModulesTest {

    /**
     * The action of a pushed custom message; the listener test broadcasts it three times.
     */
    private static final String MESSAGE = "cn.jpush.android.intent.MESSAGE_RECEIVED";

    /**
     * Parses JSON text to a Gson object; the call throws if the text is not an object.
     */
    private static JsonObject json(String text) {
        return JsonParser.parseString(text).getAsJsonObject();
    }

    @Test
    public void pushConnectsAndHandsMessagesToThePage() {
        AppDriver app = new AppDriver().boot();
        // init answers status 1, and the registration id must come back as a non-empty id field.
        assertEquals("{\"status\":1}", app.callbacks(app.call("jpush", "init", null).callbackId).get(0)[0]);
        String id = JsonParser.parseString(app.callbacks(app.call("jpush", "getRegistrationId", null).callbackId).get(0)[0])
                .getAsJsonObject().get("id").getAsString();
        assertFalse(id.isEmpty());

        String listener = app.call("jpush", "setListener", null).callbackId;
        // The EXTRA value is itself JSON text, so the page receives it as an extra object, here
        // with k set to 1.
        app.broadcast(MESSAGE, json("{\"cn.jpush.android.MESSAGE\":\"hi\",\"cn.jpush.android.MSG_ID\":\"m1\",\"cn.jpush.android.EXTRA\":\"{\\\"k\\\":1}\"}"));
        assertEquals("{\"id\":\"m1\",\"content\":\"hi\",\"extra\":{\"k\":1}}", app.callbacks(listener).get(0)[0]);
        // a message without extras loses only its "extra"
        app.broadcast(MESSAGE, json("{\"cn.jpush.android.MESSAGE\":\"plain\",\"cn.jpush.android.MSG_ID\":\"m2\"}"));
        assertEquals("{\"id\":\"m2\",\"content\":\"plain\"}", app.callbacks(listener).get(1)[0]);
        // without a listener the message is dropped
        app.call("jpush", "removeListener", null);
        // After removeListener the listener's count stays at the two earlier answers.
        app.broadcast(MESSAGE, json("{\"cn.jpush.android.MESSAGE\":\"late\",\"cn.jpush.android.EXTRA\":\"{}\"}"));
        assertEquals(2, app.callbacks(listener).size());

        // a tapped push notification, with or without extras, reaches the page
        String clicked = app.call("md", "addEventListener", "{\"name\":\"notifyclicked\"}").callbackId;
        // Two opened-notification broadcasts, one with a page extra and one with only an id, give
        // exactly one notifyclicked answer each.
        app.broadcast("cn.jpush.android.intent.NOTIFICATION_OPENED", json("{\"cn.jpush.android.EXTRA\":\"{\\\"page\\\":\\\"news\\\"}\",\"cn.jpush.android.NOTIFICATION_ID\":5}"));
        app.broadcast("cn.jpush.android.intent.NOTIFICATION_OPENED", json("{\"cn.jpush.android.NOTIFICATION_ID\":6}"));
        List<String[]> taps = app.callbacks(clicked);
        assertTrue(taps.get(0)[0].contains("\"page\":\"news\""));
        assertTrue(taps.get(1)[0].contains("\"id\":6"));
        assertEquals(2, taps.size());

        app.call("md", "sendLocalNotification", "{\"notify\":{\"title\":\"T\",\"content\":\"C\"}}");
        // Id -1 clears the local notification posted just before as well, so the shadow manager
        // holds none.
        assertEquals("{\"status\":1}", app.callbacks(app.call("jpush", "clearNotification", "{\"id\":-1}").callbackId).get(0)[0]);
        NotificationManager manager = (NotificationManager) app.app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(manager).size());
        // Text that is not JSON answers status -1.
        assertEquals("{\"status\":-1}", app.callbacks(app.call("jpush", "clearNotification", "{bad").callbackId).get(0)[0]);
    }

    @Test
    public void invalidAliasAndTagsAreNotBound() {
        AppDriver app = new AppDriver().boot();
        app.call("jpush", "init", null);
        // The alias holds a space and a bang and one tag a space; the call still answers
        // statusCode 0, but no alias is stored and only the tag vip reaches the jpush preferences.
        String bound = app.call("jpush", "bindAliasAndTags", "{\"alias\":\"bad alias!\",\"tags\":[\"vip\",\"no way\"]}").callbackId;
        assertEquals("{\"statusCode\":0}", app.lastCallback(bound)[0]);
        android.content.SharedPreferences sdk = app.app.getSharedPreferences("jpush", Context.MODE_PRIVATE);
        assertFalse(sdk.contains("alias"));
        assertEquals(java.util.Collections.singleton("vip"), sdk.getStringSet("tags", null));
    }

    @Test
    public void bangSafeProtectsAndRestoresText() throws Exception {
        AppDriver app = new AppDriver().boot();
        // checkcode with dataStyle 0 answers code 0 and a result unlike the input; decheckcode on
        // that result gives the input back.
        JSONObject sealed = new JSONObject(app.lastCallback(app.call("mdBangSafe", "checkcode", "{\"msg\":\"卡号 123\",\"dataStyle\":0}").callbackId)[0]);
        assertEquals(0, sealed.getInt("code"));
        assertNotEquals("卡号 123", sealed.getString("result"));
        // Slashes in the result are written as \/ inside the JSON text of the next call.
        String opened = app.lastCallback(app.call("mdBangSafe", "decheckcode", "{\"msg\":\"" + sealed.getString("result").replace("/", "\\/") + "\"}").callbackId)[0];
        assertEquals("卡号 123", new JSONObject(opened).getString("result"));

        // Input that is not JSON answers code -1 in the first slot.
        assertTrue(app.lastCallback(app.call("mdBangSafe", "checkcode", "not json").callbackId)[0].startsWith("{\"code\":-1"));
        // The server time is passed as a string of milliseconds, and the answer is code 0.
        assertEquals("{\"code\":0}", app.callbacks(app.call("mdBangSafe", "updateServiceTime", "{\"serverTime\":\"1700000000000\"}").callbackId).get(0)[0]);
    }

    @Test
    public void theCardScreenOpensAndAnswersTheCaller() throws Exception {
        AppDriver app = new AppDriver().boot();
        // Registered first, so the PDF download at the end has a listener to answer.
        String downloads = app.call("mdescc", "setWebViewDownLoadListener", null).callbackId;
        // openSDK with no data must log no exception, and sdkType 7 must not start the card
        // screen.
        app.call("mdescc", "openSDK", null);
        assertTrue(app.changes().stream().noneMatch(line -> line.contains("Exception")));
        app.call("mdescc", "openSDK", "{\"sdkType\":7,\"envType\":1,\"sign\":\"s\"}");
        assertFalse(app.drain().toString().contains("ESSCMainActivity"));

        // sdkType 0 with envType 1 opens the card screen at the test address with the sign
        // appended as its query.
        String card = app.call("mdescc", "openSDK", "{\"sdkType\":0,\"envType\":1,\"sign\":\"sig=abc\"}").callbackId;
        assertTrue(app.drain().contains("page [ESSCMainActivity]: https://test-ssc.mohrss.gov.cn/mobile/index.html?sig=abc"));

        // Each bridge call names a page callback; the scan answer comes as an activity result and
        // the face check ends with the tap below, and every answer is sent as a Hybrid.<callback>
        // script.
        app.js("Native", "esscJSCallNativeDevicID", "{\"callBack\":\"idCb\"}");
        app.js("Native", "esscJSCallNativeScan", "{\"callBack\":\"scanCb\"}");
        app.result(-1, null, json("{\"scanresult\":{\"@class\":\"essclib.pingan.ai.request.biap.bean.ScanCodeReultBean\",\"result\":\"QR'1\"}}"));
        app.js("Native", "esscJSCallNativePAFace", "{\"callBack\":\"faceCb\"}");
        app.tap("通过");
        String scripts = app.drain().toString();
        assertTrue(scripts.contains("Hybrid.idCb('{\"result\":\"9774d56d682e549c\"}')"));
        // The quote in QR'1 is escaped as \' so the single-quoted script argument stays whole.
        assertTrue(scripts.contains("Hybrid.scanCb('{\"result\":\"QR\\'1\"}')"));
        assertTrue(scripts.contains("Hybrid.faceCb('{\"code\":\"0\""));

        // An actionType call answers the openSDK callback with the action as JSON text inside msg.
        app.js("Native", "esscJSCallNativeActionType", "{\"callBack\":\"x\",\"actionType\":\"002\"}");
        assertTrue(app.callbacks(card).get(0)[0].contains("\"msg\":\"{\\\"actionType\\\":\\\"002\\\"}\""));
        // the back key goes to the screen's own key handling, which answers the caller and closes it
        app.back();
        // The back key answers the caller with actionType 111 and the screen is no longer running.
        assertTrue(app.callbacks(card).get(1)[0].contains("\"msg\":\"{\\\"actionType\\\":\\\"111\\\"}\""));
        assertFalse(app.running(hc.mhis.paic.com.essclibrary.activity.ESSCMainActivity.class));

        // A PDF link opened from the cashier page reaches the download listener, with the mime
        // type escaped as application\/pdf.
        app.call("mdescc", "pullCashierDesk", "{\"url\":\"https://ssc.mohrss.gov.cn/pay\"}");
        app.webDownload("https://ssc.mohrss.gov.cn/a.pdf", "application/pdf");
        assertTrue(app.callbacks(downloads).get(0)[0].contains("\"mimetype\":\"application\\/pdf\""));
        // closeSdk leaves no card screen running.
        app.call("mdescc", "closeSdk", null);
        assertFalse(app.running(hc.mhis.paic.com.essclibrary.activity.ESSCMainActivity.class));
    }
}
