package com.pelronor;

import android.Manifest;
import android.app.Activity;
import android.os.Environment;
import android.view.View;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J16-J20: files and paths, other apps and the app's lifecycle, camera and gallery, audio and
 * video, screen and system UI.
 */
@RunWith(RobolectricTestRunner.class)
public class FilesAppsMediaTest {

    private static String fsPath(AppDriver app, String name) {
        return app.call("md", "getSchemeURLRealPath", "{\"url\":\"fs://" + name + "\"}").returned;
    }

    private static void download(AppDriver app, String url, String savePath) {
        String id = app.call("md", "download", "{\"url\":\"" + LocalServer.URL + url + "\",\"savePath\":\"" + savePath + "\"}").callbackId;
        // Polls until the download's latest callback reports state 1. There is no time limit, so
        // the test waits as long as the download takes.
        while (!app.lastCallback(id)[0].contains("\"state\":1")) {
            AppDriver.sleep(20);
        }
    }

    @Test
    public void filesAreCopiedUnzippedAndTheIconSaved() throws Exception {
        AppDriver app = new AppDriver().boot();
        download(app, "/zip", "fs://w.zip");
        // the app's file folder is there already (and empty)
        File folder = new File(Environment.getExternalStorageDirectory(), app.app.getPackageName() + "/file");
        // mkdirs makes sure the target folder exists for getSystemFilePath to copy into; the
        // assertion then compares the copy's length with the source's.
        folder.mkdirs();
        String copied = app.lastCallback(app.call("md", "getSystemFilePath", "{\"filePath\":\"fs://w.zip\",\"fileName\":\"c.zip\"}").callbackId)[0];
        assertEquals(new File(folder, "c.zip").length(), new File(fsPath(app, "w.zip")).length());
        assertTrue(copied.contains("c.zip"));

        // Entries land under tarPath plus fileName, so the archive's docs/hello.txt is read below
        // from out/w.
        assertEquals("{\"code\":0,\"msg\":\"解压完成\"}", app.lastCallback(app.call("md", "unZip",
                "{\"sourcePath\":\"fs://w.zip\",\"tarPath\":\"fs://out\",\"fileName\":\"w\"}").callbackId)[0]);
        assertEquals("hello", new String(Files.readAllBytes(new File(fsPath(app, "out/w/docs/hello.txt")).toPath()), StandardCharsets.UTF_8));
        download(app, "/file?size=64", "fs://bad.zip");
        // The 64 bytes from /file fail to unzip, and the answer carries code -1 rather than the
        // call throwing.
        assertTrue(app.lastCallback(app.call("md", "unZip", "{\"sourcePath\":\"fs://bad.zip\",\"tarPath\":\"fs://out\"}").callbackId)[0].startsWith("{\"code\":-1"));

        // getAppIcon writes the icon to a file and answers with its path under url; the test
        // checks only that the file is not empty.
        String icon = new JSONObject(app.lastCallback(app.call("md", "getAppIcon", null).callbackId)[0]).getString("url");
        assertTrue(new File(icon).length() > 0);
    }

    @Test
    public void otherAppsAreOpenedAndAnswerThroughTheScheme() throws Exception {
        AppDriver app = new AppDriver().boot();
        app.drain();
        assertEquals("false", app.call("md", "appIsInstalled", "{\"appBundle\":\"com.nosuch.app\"}").returned);
        assertEquals("true", app.call("md", "appIsInstalled", "{\"appBundle\":\"com.pelronor.dyzhrs\"}").returned);

        download(app, "/file?size=16", "fs://a.apk");
        app.drain();
        app.call("md", "installApp", "{\"appUri\":\"fs://a.apk\"}");
        // installApp hands the apk on through the file provider's content URI with the apk MIME
        // type, which shows as the first event after the drain.
        assertTrue(app.drain().get(0).contains("dat=content://com.pelronor.dyzhrs.fileProvider/files/a.apk typ=application/vnd.android.package-archive"));

        String opened = app.call("md", "openApp", "{\"androidPkg\":\"com.other\",\"uri\":\"other://pay\",\"appParam\":{\"order\":\"7\"}}").callbackId;
        assertEquals("started: act=android.intent.action.VIEW dat=other://pay?order=7", app.drain().get(0));
        app.open("mdlife://paid?order=7");
        // The reply arrives as a link to the app's own scheme; openApp's callback gets it without
        // the scheme, paid?order=7, as appParam.
        assertEquals("paid?order=7", new JSONObject(app.callbacks(opened).get(0)[0]).getString("appParam"));

        app.call("md", "setAppResult", "{\"ok\":1}");
        assertEquals(Activity.RESULT_OK, shadowOf(app.main()).getResultCode());
        app.call("md", "rebootApp", null);
        // AppDriver.exits counts the app's exits: rebootApp brings it to 1 and starts
        // SplashActivity again, and closeApp brings it to 2.
        assertEquals(1, AppDriver.exits);
        assertTrue(app.drain().contains("started: act=android.intent.action.MAIN cmp=com.pelronor.hybird.md.engine.ui.SplashActivity"));
        app.call("md", "closeApp", null);
        assertEquals(2, AppDriver.exits);
    }

    @Test
    public void picturesAndVideosComeBackFromGalleryAndCamera() throws Exception {
        AppDriver app = new AppDriver().boot();
        app.call("md", "getAppIcon", null);
        String pick = "{\"mediaType\":\"pic\",\"sourceType\":\"album\",\"encodingType\":\"jpg\",\"destinationType\":\"base64\",\"quality\":50}";
        String first = app.call("md", "getMedia", pick).callbackId;
        // Result code -1 is Activity.RESULT_OK and 0 is RESULT_CANCELED; the uri names the file
        // the gallery handed back.
        app.result(-1, "fs://appIcon.png", null);
        JSONObject picked = new JSONObject(app.lastCallback(first)[0]);
        assertTrue(new File(picked.getString("data")).isFile());
        assertTrue(picked.getString("base64Data").startsWith("/9j/"));
        // a second picture within the same second gets its own file
        String second = app.call("md", "getMedia", pick).callbackId;
        app.result(-1, "fs://appIcon.png", null);
        // Two picks of the same file within one second still get different file names.
        assertNotEquals(picked.getString("data"), new JSONObject(app.lastCallback(second)[0]).getString("data"));

        String camera = app.call("md", "getMedia", "{\"mediaType\":\"pic\",\"sourceType\":\"camera\",\"encodingType\":\"png\",\"destinationType\":\"url\",\"quality\":50}").callbackId;
        app.result(0, null, null);
        // A canceled camera answers in the error slot, index 1, with the user-canceled message.
        assertEquals("{\"msg\":\"用户取消\"}", app.lastCallback(camera)[1]);

        String video = app.call("md", "getMedia", "{\"mediaType\":\"video\",\"sourceType\":\"camera\"}").callbackId;
        app.result(-1, "fs://appIcon.png", null);
        assertTrue(app.lastCallback(video)[0].endsWith(".mp4\",\"duration\":3000}"));

        assertEquals("{\"status\":true}", app.callbacks(app.call("md", "saveMediaToAlbum", "{\"path\":\"fs://appIcon.png\"}").callbackId).get(0)[0]);
        // LegacyMediaStore.files lists what was saved to the album, and its last entry is the
        // newest.
        List<String> album = AppDriver.LegacyMediaStore.files;
        assertTrue(new File(album.get(album.size() - 1)).length() > 0);
    }

    @Test
    public void theFileChooserAnswersThePage() throws Exception {
        AppDriver app = new AppDriver().boot();
        app.call("md", "getAppIcon", null);
        // The camera permission is granted so the chooser offers both sources; tapping 相册 takes
        // the album path.
        shadowOf(app.app).grantPermissions(Manifest.permission.CAMERA);
        app.drain();
        app.chooseFile();
        app.tap("相册");
        app.result(-1, "fs://appIcon.png", null);
        List<String> events = app.drain();
        assertTrue(events.get(events.size() - 1).matches("file chooser answered: \\[file:///.*appIcon.png]"));

        // a camera may answer with extras and no data: the photo is in the file it was given
        app.chooseFile();
        app.tap("拍照");
        app.result(-1, "fs://appIcon.png", com.google.gson.JsonParser.parseString("{\"k\":\"v\"}").getAsJsonObject());
        events = app.drain();
        assertTrue(events.get(events.size() - 1).matches("file chooser answered: \\[content://.*\\.jpg]"));

        // without the camera permission the page still gets its answer
        shadowOf(app.app).denyPermissions(Manifest.permission.CAMERA);
        app.chooseFile();
        // With the permission denied, the chooser answers null at once and shows nothing to tap.
        assertEquals("[file chooser answered: null]", app.drain().toString());
    }

    @Test
    public void soundIsRecordedAndPlayed() throws Exception {
        AppDriver app = new AppDriver().boot();
        app.call("md", "startRecord", "{\"path\":\"fs://rec.amr\"}");
        JSONObject recorded = new JSONObject(app.callbacks(app.call("md", "stopRecord", null).callbackId).get(0)[0]);
        assertTrue(recorded.getString("path").endsWith("rec.amr"));
        // a page's call without data records to a new file of its own
        app.call("md", "startRecord", null);
        recorded = new JSONObject(app.callbacks(app.call("md", "stopRecord", null).callbackId).get(0)[0]);
        // Without a path the file name is digits plus .amr under an audio folder.
        assertTrue(recorded.getString("path").matches(".*/audio/\\d+\\.amr"));

        app.call("md", "getAppIcon", null);
        // the next clip stops the one playing
        String stopped = app.call("md", "startPlay", "{\"url\":\"fs://appIcon.png\"}").callbackId;
        // Starting this clip stops the first one. Neither callback fires until a clip ends, and
        // waitFor(4000) moves the clock past the end of this one.
        String played = app.call("md", "startPlay", "{\"url\":\"fs://appIcon.png\"}").callbackId;
        assertTrue(app.callbacks(played).isEmpty());
        app.waitFor(4000);
        assertEquals("{\"status\":true}", app.callbacks(played).get(0)[0]);
        assertTrue(app.callbacks(stopped).isEmpty());
        // repeats -1 plays on after the end
        app.call("md", "startPlay", "{\"url\":\"fs://appIcon.png\",\"repeats\":-1}");
        app.waitFor(4000);
        // Reads the private player field of the md module's JSBridge, so renaming that field
        // breaks this test.
        Field player = com.pelronor.hybird.md.engine.bridge.JSBridge.class.getDeclaredField("player");
        player.setAccessible(true);
        assertTrue(((android.media.MediaPlayer) player.get(app.topWebview().getMdModleManager().getModules().get("md"))).isPlaying());
        // stopPlay ends the endless repeat so nothing keeps playing.
        app.call("md", "stopPlay", null);

        // The expected message keeps its trailing space, which assertEquals compares exactly.
        assertEquals("参数不能为空 ", app.callbacks(app.call("md", "startPlay", "{\"path\":\"fs://none.mp3\"}").callbackId).get(0)[1]);
        assertEquals("参数不能为空 ", app.callbacks(app.call("md", "openVideo", "{}").callbackId).get(0)[1]);
        app.drain();
        app.call("md", "openVideo", "{\"url\":\"http://127.0.0.1:1/v.mp4\"}");
        assertEquals("started: act=android.intent.action.VIEW dat=http://127.0.0.1:1/v.mp4 typ=video/mp4", app.drain().get(0));

        assertEquals("参数不能为空 ", app.callbacks(app.call("md", "setPlayMode", null).callbackId).get(0)[1]);
        // Mode 1 puts the audio manager into MODE_IN_COMMUNICATION; a call without data answers
        // with the empty-parameter error instead.
        app.call("md", "setPlayMode", "{\"mode\":1}");
        android.media.AudioManager audio = (android.media.AudioManager) app.app.getSystemService(android.content.Context.AUDIO_SERVICE);
        assertEquals(android.media.AudioManager.MODE_IN_COMMUNICATION, audio.getMode());
    }

    @Test
    public void aFileThatDoesNotPlayIsReported() {
        AppDriver app = new AppDriver().boot();
        download(app, "/file?size=16", "fs://empty.mp3");
        // the file is there, but the player can't prepare it
        org.robolectric.shadows.ShadowMediaPlayer.addException(org.robolectric.shadows.util.DataSource.toDataSource(
                fsPath(app, "empty.mp3")), new java.io.IOException("not a sound"));
        // The exception is registered for the same path the app opens, so preparing that path
        // fails and the callback gets the play-error message.
        String played = app.call("md", "startPlay", "{\"path\":\"fs://empty.mp3\"}").callbackId;
        assertEquals("播放文件出错", app.callbacks(played).get(0)[1]);
    }

    @Test
    public void screenAndStatusBarFollowThePage() {
        AppDriver app = new AppDriver().boot();
        String brightness = app.call("md", "setBrightness", "{\"value\":0.3}").callbackId;
        // The callback carries 1.0 while the window takes the requested 0.3, and the test expects
        // both.
        assertEquals("{\"value\":1.0}", app.callbacks(brightness).get(0)[0]);
        assertEquals(0.3f, app.main().getWindow().getAttributes().screenBrightness, 0.001);

        View decor = app.main().getWindow().getDecorView();
        app.call("md", "setStatusBarStyle", "{\"style\":\"dark\"}");
        // dark clears SYSTEM_UI_FLAG_LIGHT_STATUS_BAR and light sets it.
        assertEquals(0, decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        app.call("md", "setStatusBarStyle", "{\"style\":\"light\"}");
        assertFalse((decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) == 0);

        // A focused EditText with the keyboard shown gives closeKeyboard something to hide.
        android.widget.EditText field = new android.widget.EditText(app.main());
        ((android.view.ViewGroup) app.main().findViewById(android.R.id.content)).addView(field);
        field.requestFocus();
        shadowOf(app.main()).setCurrentFocus(field);
        android.view.inputmethod.InputMethodManager keyboard = (android.view.inputmethod.InputMethodManager)
                app.app.getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
        keyboard.showSoftInput(field, 0);
        app.call("md", "closeKeyboard", null);
        assertFalse(shadowOf(keyboard).isSoftInputVisible());
    }
}
