/*
 * Drives the whole app inside one Robolectric process. The constructor resets the engine's static
 * state and sets up the phone's sensors, location, identity, cameras, media store and player.
 * boot() starts from the launcher, and each action method (bridge calls, taps, keys, results,
 * notifications) ends in settle(). settle() repeatedly runs the main looper, replays recorded page
 * loads into each web view's WebViewClient, answers permission requests, finishes and starts
 * activities, and waits for background tasks until nothing has happened for a short while. drain()
 * and changes() report only what is newer than their previous call; scripts() and callbacks()
 * search the full recording.
 */
package com.pelronor;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelronor.hybird.md.engine.ui.MDMainActivity;
import com.pelronor.hybird.md.engine.ui.SplashActivity;
import com.pelronor.hybird.md.engine.util.MDConstants;
import com.pelronor.hybird.md.engine.webview.MDWebview;
import com.pelronor.hybird.md.engine.window.MDActivity;
import com.pelronor.hybird.md.engine.window.MDWindow;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric as a phone would, and stands in for the pages and the user: it
 * plays the web engine's part (each page a web view loads gets its WebViewClient's page-started and
 * page-finished calls; every script sent to a web view is kept), grants or refuses the
 * permissions the app asks for, follows the activities the app starts, and makes the calls a
 * page's md.mdp makes. Everything that reached the user or a page since the last look is in
 * {@link #drain()}.
 */
public class AppDriver {

    /**
     * Keeps every script and page load a web view gets (Robolectric's keeps only the last).
     */
    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        /**
         * Shared by every web view in the process, in call order. The constructor clears them;
         * step(), drain(), js() and webDownload() walk them by index.
         */
        static final List<Object[]> pageLoads = new ArrayList<>();
        static final List<Object[]> scripts = new ArrayList<>();
        @RealObject
        WebView real;

        @Implementation
        @Override
        protected void loadUrl(String url, Map<String, String> headers) {
            super.loadUrl(url, headers);
            // A javascript: URL runs a script in the current page rather than loading a new one,
            // so it is filed with the evaluateJavascript scripts, without its prefix.
            if (url.startsWith("javascript:")) {
                scripts.add(new Object[]{real, url.substring("javascript:".length())});
            } else {
                pageLoads.add(new Object[]{real, url});
            }
        }

        @Implementation
        @Override
        protected void loadUrl(String url) {
            // Routes the one-argument form through the overload that records.
            loadUrl(url, null);
        }

        @Implementation
        @Override
        protected void evaluateJavascript(String script, android.webkit.ValueCallback<String> callback) {
            super.evaluateJavascript(script, callback);
            scripts.add(new Object[]{real, script});
        }
    }

    /**
     * AsyncTasks run on these threads, so that the driver knows when they are done.
     */
    private static final AtomicInteger runningTasks = new AtomicInteger();
    /**
     * A cached pool starts threads as needed, so tasks never queue. runningTasks counts each task
     * from submission to its end.
     */
    private static final ExecutorService taskThreads = Executors.newCachedThreadPool();

    public final Application app = RuntimeEnvironment.getApplication();
    /**
     * Controllers keyed by activity class, in launch order; the last entry is treated as the top
     * activity.
     */
    private final Map<Class<?>, ActivityController<? extends Activity>> activities = new LinkedHashMap<>();
    /**
     * Dialogs already reported, so noteDialogs lists each one only once.
     */
    private final Set<Dialog> seenDialogs = new HashSet<>();
    /**
     * Activities that are out of view (another one over them, or the user left the app).
     */
    private final Set<Activity> stopped = new HashSet<>();
    private final Set<String> seenNotifications = new HashSet<>();
    /**
     * Cursors into the toast list, the exit count, page loads and scripts; drain() advances each
     * to the current size.
     */
    private int seenToasts;
    private int seenExits;
    private int pageLoadsSeen;
    private int scriptIndex;
    private int callbackSeq;
    /**
     * False: the user refuses every permission the app asks for.
     */
    public boolean grantPermissions = true;
    /**
     * The activity that made lastForResult; result() sends the answer to it.
     */
    private Activity resultRequester;
    private ShadowActivity.IntentForResult lastForResult;
    private final List<String> events = new ArrayList<>();

    /**
     * How often the app ended its process (System.exit); the exit itself is stopped.
     */
    public static volatile int exits;

    static {
        // Installed once, when the class loads. Every permission check passes. An exit is turned
        // into a SecurityException only when some frame on the calling stack belongs to the app's
        // packages, so exits from the test runner or the JVM go ahead.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission permission) {
            }

            @Override
            public void checkPermission(java.security.Permission permission, Object context) {
            }

            @Override
            public void checkExit(int status) {
                for (StackTraceElement frame : Thread.currentThread().getStackTrace()) {
                    if (frame.getClassName().startsWith("com.pelronor.hybird")) {
                        exits++;
                        throw new SecurityException("System.exit(" + status + ")");
                    }
                }
            }
        });
    }

    /**
     * Started once and shared by every driver in the process.
     */
    private static geocoder.GeocoderServer geocoder;

    public AppDriver() {
        // The exit count restarts with each driver, as do the cursors held in instance fields.
        exits = 0;
        startServers();
        resetEngineState();
        shareThisRunsFiles();
        // Each AsyncTask is counted before it is handed to a thread and uncounted in finally. A
        // task that throws still ends its count, so settle() can stop waiting.
        ShadowPausedAsyncTask.overrideExecutor(runnable -> {
            runningTasks.incrementAndGet();
            taskThreads.execute(() -> {
                try {
                    runnable.run();
                } finally {
                    runningTasks.decrementAndGet();
                }
            });
        });
        // The recordings are static, so a new driver empties them; its cursors start at zero to
        // match.
        RecordingWebView.pageLoads.clear();
        RecordingWebView.scripts.clear();
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // An accelerometer must exist for shake() to find a default sensor.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // the phone has an id, and cameras at the back and the front
        // ANDROID_ID moved to Settings.Secure; Android hands a Settings.System read of it on there
        android.provider.Settings.Secure.putString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        // The same key is also written to Settings.System, so a read through either table finds a
        // value.
        android.provider.Settings.System.putString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        org.robolectric.shadows.ShadowTelephonyManager phone = shadowOf((android.telephony.TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
        phone.setDeviceId("864120030123456");
        phone.setImei("864120030123456");
        phone.setMeid("A0000049F1C2D3");
        phone.setSubscriberId("460001234567890");
        // Facing 0 and 1 are registered under camera ids 0 and 1.
        for (int facing = 0; facing < 2; facing++) {
            android.hardware.Camera.CameraInfo camera = new android.hardware.Camera.CameraInfo();
            camera.facing = facing;
            org.robolectric.shadows.ShadowCamera.addCameraInfo(facing, camera);
        }
        LegacyMediaStore.files.clear();
        // Registered under the media authority, so MediaStore URIs resolve to LegacyMediaStore.
        Robolectric.buildContentProvider(LegacyMediaStore.class).create("media");
        // a file that is there (or a web address) plays for three seconds
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> {
            String path;
            try {
                // The shadow keeps the data source's path only in a private field.
                Field field = source.getClass().getDeclaredField("dataSource");
                field.setAccessible(true);
                path = (String) field.get(source);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
            // Any http address, or a path naming an existing file, gets a duration of 3000 ms and
            // no preparation delay. Any other source gets no media info.
            return path.startsWith("http") || new java.io.File(path).isFile()
                    ? new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(3000, 0) : null;
        });
    }

    /**
     * The phone's media store as an app targeting SDK 28 sees it: an entry may name its file
     * (the _data column), which is where its content goes.
     */
    public static class LegacyMediaStore extends android.content.ContentProvider {
        /**
         * Row ids are positions in this list: insert appends, and query and openFile read back the
         * entry at the id.
         */
        public static final List<String> files = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, android.content.ContentValues values) {
            String path = values.getAsString("_data");
            // Without _data, the entry gets a path in the cache folder numbered by the list size,
            // so the first such entry is media0 and its id is 0.
            files.add(path != null ? path : getContext().getCacheDir() + "/media" + files.size());
            return android.content.ContentUris.withAppendedId(uri, files.size() - 1);
        }

        @Override
        public android.database.Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            android.database.MatrixCursor cursor = new android.database.MatrixCursor(new String[]{"_data"});
            cursor.addRow(new Object[]{files.get((int) android.content.ContentUris.parseId(uri))});
            return cursor;
        }

        @Override
        public android.os.ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            java.io.File file = new java.io.File(files.get((int) android.content.ContentUris.parseId(uri)));
            // Parent folders are created so that a path never written before can still be opened.
            file.getParentFile().mkdirs();
            return android.os.ParcelFileDescriptor.open(file, android.os.ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, android.content.ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * The phone gets a location fix.
     */
    public void location(double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        // Hands the fix to the shadow location manager, which passes it to the app's listeners;
        // settle() then lets the app act on it.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        settle();
    }

    /**
     * The web server of runs and tests, and the geocoder stand-in, which the JVM's HTTP proxy
     * points at (the local server is reached directly).
     */
    private static synchronized void startServers() {
        try {
            // LocalServer.start runs for every driver; the geocoder starts only once, because the
            // proxy properties then point at its port.
            LocalServer.start();
            if (geocoder == null) {
                geocoder = new geocoder.GeocoderServer(0);
                System.setProperty("http.proxyHost", "127.0.0.1");
                System.setProperty("http.proxyPort", String.valueOf(geocoder.port()));
                System.setProperty("http.nonProxyHosts", "localhost|127.0.0.1");
            }
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The engine keeps web views, caches and settings in static fields; one process (Robolectric's)
     * runs many app starts here.
     */
    private static void resetEngineState() {
        // Each line clears a static of the engine, so a new app start in this process does not see
        // web views, single instances or settings left by an earlier one.
        WebViewRegistry.webviews.clear();
        WebViewPool.instance = null;
        CacheManager.instance = null;
        setStatic(NotificationHelper.class, "instance", null);
        setStatic(com.pelronor.hybird.md.engine.net.HttpControl.class, "instance", null);
        MDConstants.dbMap.clear();
        MDConstants.ORIENTATION = false;
        MDConstants.orientationMap.clear();
        MDConstants.THRESHOLDTOP = -1;
        MDConstants.THRESHOLDBOTTOM = -1;
        MDConstants.mIWinClose = null;
        com.pelronor.hybird.md.engine.util.MDAnimation.currentWindowAnimation = null;
        com.pelronor.hybird.md.engine.util.MDModlueUtil.PHOTOBROWSER_VIEW = null;
    }

    /**
     * A phone keeps one files folder, while each test run gets a new one; FileProvider keeps the
     * folders of the run that first used it, so it is given this run's folder too.
     */
    private void shareThisRunsFiles() {
        try {
            // sCache maps a provider authority to its path strategy. Because it is static, it
            // outlives one run.
            Field cache = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            // Nothing is cached until the provider is first used, and until then there is nothing
            // to add to.
            Object paths = ((Map<?, ?>) cache.get(null)).get(app.getPackageName() + ".fileProvider");
            if (paths != null) {
                java.lang.reflect.Method addRoot = paths.getClass().getDeclaredMethod("addRoot", String.class, java.io.File.class);
                addRoot.setAccessible(true);
                // Adds this run's files folder under the root name run, so URIs can be made for
                // files there.
                addRoot.invoke(paths, "run", app.getFilesDir());
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Writes a static field, private or not, by reflection; a wrong name fails the test as an
     * AssertionError.
     */
    static void setStatic(Class<?> type, String name, Object value) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Starts the app from the launcher and agrees to the privacy agreement when it shows (with
     * -Dconsent=ask the agreement stays on the screen for the user's taps).
     */
    public AppDriver boot() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, SplashActivity.class);
        // launch builds the splash activity; settle lets it open whatever comes next.
        launch(launcher);
        settle();
        // The agreement is recognised by the text of its accept control. Its dialog is noted into
        // events before the tap, so drain() still reports it after it closes.
        if (find("同意") != null) {
            noteDialogs(events);
            // With consent=ask, the agreement is left on screen for the test to answer.
            if (!"ask".equals(System.getProperty("consent"))) {
                tap("同意");
            }
        }
        return this;
    }

    // ------------------------------------------------------------------ what the driver does

    /**
     * A page's md.mdp(module, method, [data, callback]) on the top window's page, or on the page
     * (frame) of that name in the top window.
     */
    public Call call(String webviewName, String module, String method, String data) {
        MDWebview webview = webviewName == null ? topWebview() : webview(webviewName);
        if (webview == null) {
            throw new IllegalStateException("no page " + (webviewName == null ? "on top" : webviewName));
        }
        // Ids run cb1, cb2 and so on per driver; callbacks() matches answers against them.
        String callbackId = "cb" + (++callbackSeq);
        // The bridge is the object the app registered as a JavascriptInterface under the engine's
        // interface name. Calling its call method does what md.mdp does from the page.
        Object bridge = ((ShadowWebView) Shadow.extract(webview)).getJavascriptInterface(EventNames.JS_INTERFACE);
        // The bridge's direct return value comes back synchronously; asynchronous answers arrive
        // later as md.cb scripts.
        String returned = (String) invoke(bridge, "call", module, method, data, callbackId);
        settle();
        return new Call(callbackId, returned);
    }

    public Call call(String module, String method, String data) {
        return call(null, module, method, data);
    }

    public static class Call {
        public final String callbackId;
        public final String returned;

        Call(String callbackId, String returned) {
            this.callbackId = callbackId;
            this.returned = returned;
        }
    }

    /**
     * Calls a @JavascriptInterface method on the newest web view that has the interface.
     */
    public Object js(String interfaceName, String method, String arg) {
        // Newest load first, so a later page with the interface wins over an older one.
        for (int i = RecordingWebView.pageLoads.size() - 1; i >= 0; i--) {
            WebView webview = (WebView) RecordingWebView.pageLoads.get(i)[0];
            Object target = ((ShadowWebView) Shadow.extract(webview)).getJavascriptInterface(interfaceName);
            if (target != null) {
                // A null arg calls the no-argument method; otherwise the one-argument method is
                // called, matched by name and count in invoke.
                Object value = arg == null ? invoke(target, method) : invoke(target, method, arg);
                settle();
                return value;
            }
        }
        throw new IllegalStateException("no page has " + interfaceName);
    }

    /**
     * Taps the control showing this text: in the newest dialog that has it, else on the screen.
     */
    public void tap(String text) {
        View view = find(text);
        if (view == null) {
            throw new IllegalStateException("nothing shows \"" + text + "\"");
        }
        // Text often sits in a non-clickable child. The click goes to the nearest clickable
        // ancestor, or to the topmost view reached if none is clickable.
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        settle();
    }

    /**
     * Types into the text field of the newest dialog that has one.
     */
    public void type(String text) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Newest dialog first; showing dialogs without an EditText are passed over.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing()) {
                TextView field = findEditable(dialogs.get(i).getWindow().getDecorView());
                if (field != null) {
                    field.setText(text);
                    settle();
                    return;
                }
            }
        }
        throw new IllegalStateException("no text field");
    }

    /**
     * The back key's down and up events, which the top activity dispatches to its own key handling.
     */
    /**
     * The user taps a text input of the top page: the page takes the focus and the keyboard shows.
     */
    public void keyboard() {
        MDWebview page = topWebview();
        // Focus is put on the page before the keyboard request, as a tap on an input would do.
        shadowOf(main()).setCurrentFocus(page);
        ((android.view.inputmethod.InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(page, 0);
        settle();
    }

    public void back() {
        // Both down and up are sent, since back handling may act on either one.
        topActivity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        topActivity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        settle();
    }

    public void menu() {
        // Only onKeyDown is called for the menu key, without going through dispatchKeyEvent.
        topActivity().onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        settle();
    }

    public void shake() {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // A reading of 30 on every axis is far above resting gravity, so the app sees a sudden
        // movement.
        SensorEvent event = org.robolectric.shadows.SensorEventBuilder.newBuilder(
                sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), new float[]{30, 30, 30}).build();
        shadowOf(sensors).sendSensorEventToListeners(event);
        settle();
    }

    /**
     * The user leaves the app (home key).
     */
    public void home() {
        ActivityController<? extends Activity> top = topController();
        // The top activity goes to stopped, and reopen() brings back that same one.
        top.pause().stop();
        stopped.add(top.get());
        settle();
    }

    /**
     * The user comes back to the app.
     */
    public void reopen() {
        ActivityController<? extends Activity> top = topController();
        // restart, start, resume is the order Android gives a stopped activity that comes back.
        top.restart().start().resume();
        stopped.remove(top.get());
        settle();
    }

    /**
     * A link in the app's own URL scheme (or any VIEW intent the app handles).
     */
    public void open(String uri) {
        // Aimed explicitly at MDMainActivity; launch() hands the intent to the running instance
        // when there is one.
        launch(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).setClass(app, MDMainActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        settle();
    }

    public void broadcast(String action, JsonObject extras) {
        Intent intent = new Intent(action).setPackage(app.getPackageName());
        putExtras(intent, extras);
        app.sendBroadcast(intent);
        // Moves the broadcast cursor past everything sent so far, this broadcast included.
        // changes() then lists only broadcasts sent after it.
        seenBroadcasts = shadowOf(app).getBroadcastIntents().size();
        settle();
    }

    /**
     * The answer to the last startActivityForResult. A page path (fs://...) in data stands for the
     * file the user chose; a camera asked to write to an output uri writes that file
     * there and answers without data, as they do.
     */
    public void result(int resultCode, String data, JsonObject extras) throws java.io.IOException {
        // Only the latest non-permission request is kept, and answering it clears it.
        if (lastForResult == null) {
            throw new IllegalStateException("nothing waits for a result");
        }
        if (data != null && data.startsWith("fs://")) {
            data = "file://" + com.pelronor.hybird.md.engine.util.MDModlueUtil.getRealFilePath(data, app);
        }
        Uri output = lastForResult.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        // For a capture intent that carries EXTRA_OUTPUT, the chosen file's bytes are copied to
        // the output URI, and the reply carries no data URI.
        if (output != null && data != null && lastForResult.intent.getAction().endsWith("_CAPTURE")) {
            try (java.io.OutputStream out = app.getContentResolver().openOutputStream(output)) {
                out.write(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(Uri.parse(data).getPath())));
            }
            data = null;
        }
        Intent intent = null;
        // With neither data nor extras, the result intent is null.
        if (data != null || extras != null) {
            intent = new Intent();
            if (data != null) {
                intent.setData(Uri.parse(data));
            }
            putExtras(intent, extras);
        }
        ShadowActivity.IntentForResult request = lastForResult;
        lastForResult = null;
        // Delivered to the activity that asked, which may no longer be on top.
        shadowOf(resultRequester).receiveResult(request.intent, resultCode, intent);
        settle();
    }

    /**
     * A page's file input is tapped (the web view asks its WebChromeClient for files); the answer
     * the page gets shows in drain().
     */
    public void chooseFile() {
        // The callback records the URIs the app answers with, or null, into events.
        MDWebview webview = topWebview();
        ((ShadowWebView) Shadow.extract(webview)).getWebChromeClient().onShowFileChooser(webview,
                uris -> events.add("file chooser answered: " + (uris == null ? null : java.util.Arrays.toString(uris))), null);
        settle();
    }

    /**
     * The user taps a download link in the newest page whose web view has a download listener.
     */
    public void webDownload(String url, String mimeType) {
        for (int i = RecordingWebView.pageLoads.size() - 1; i >= 0; i--) {
            WebView webview = (WebView) RecordingWebView.pageLoads.get(i)[0];
            android.webkit.DownloadListener listener = ((ShadowWebView) Shadow.extract(webview)).getDownloadListener();
            if (listener != null) {
                // The user agent, disposition and content length of 1024 are fixed values passed
                // to the listener.
                listener.onDownloadStart(url, "Mozilla/5.0", "attachment", mimeType, 1024);
                settle();
                return;
            }
        }
        throw new IllegalStateException("no page takes downloads");
    }

    /**
     * Time passes on the main thread (timers, media playing).
     */
    public void waitFor(long ms) {
        // Advances the main looper's clock by ms, running the delayed messages that come due
        // within it.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
        settle();
    }

    /**
     * The user taps a posted notification.
     */
    public void tapNotification(int id) throws Exception {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(id);
        if (notification == null) {
            throw new IllegalStateException("no notification " + id);
        }
        // Sends the PendingIntent as a tap would; settle() then picks up any activity it starts.
        notification.contentIntent.send();
        settle();
    }

    private static void putExtras(Intent intent, JsonObject extras) {
        if (extras == null) {
            return;
        }
        for (Map.Entry<String, JsonElement> extra : extras.entrySet()) {
            JsonElement value = extra.getValue();
            // An object with an @class member is deserialised by Gson into that class and added as
            // a Serializable. The member is removed first, so Gson does not see it.
            if (value.isJsonObject() && value.getAsJsonObject().has("@class")) {
                // an object of the named (Serializable) class
                try {
                    Class<?> type = Class.forName(value.getAsJsonObject().remove("@class").getAsString());
                    intent.putExtra(extra.getKey(), (java.io.Serializable) new com.google.gson.Gson().fromJson(value, type));
                } catch (ClassNotFoundException e) {
                    throw new IllegalArgumentException(e);
                }
            } else if (value.isJsonPrimitive() && value.getAsJsonPrimitive().isBoolean()) {
                intent.putExtra(extra.getKey(), value.getAsBoolean());
            } else if (value.isJsonPrimitive() && value.getAsJsonPrimitive().isNumber()) {
                // Every number becomes an int extra, whatever its JSON form.
                intent.putExtra(extra.getKey(), value.getAsInt());
            } else {
                // Strings go in as their text; arrays, objects without @class and null go in as
                // their JSON text.
                intent.putExtra(extra.getKey(), value.isJsonPrimitive() ? value.getAsString() : value.toString());
            }
        }
    }

    // ------------------------------------------------------------------ the phone's part

    /**
     * Runs the main thread and the background work until the app is quiet.
     */
    public void settle() {
        // Returns once more than 150 ms pass with no step doing work and no task running; each
        // busy step or running task restarts that window. After 20 s it returns regardless. A step
        // that did nothing is followed by a 10 ms sleep.
        long quietSince = System.currentTimeMillis();
        long deadline = quietSince + 20000;
        while (System.currentTimeMillis() < deadline) {
            boolean busy = step();
            if (busy || runningTasks.get() > 0) {
                quietSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - quietSince > 150) {
                return;
            }
            if (!busy) {
                sleep(10);
            }
        }
    }

    private boolean step() {
        boolean busy = false;
        // idle() runs every message on the main looper that is due now.
        shadowOf(Looper.getMainLooper()).idle();
        // pages load
        while (!RecordingWebView.pageLoads.isEmpty() && pageLoadsDone < RecordingWebView.pageLoads.size()) {
            Object[] load = RecordingWebView.pageLoads.get(pageLoadsDone++);
            WebView webview = (WebView) load[0];
            android.webkit.WebViewClient client = ((ShadowWebView) Shadow.extract(webview)).getWebViewClient();
            if (client != null && !((ShadowWebView) Shadow.extract(webview)).wasDestroyCalled()) {
                ((ShadowWebView) Shadow.extract(webview)).pushEntryToHistory((String) load[1]);
                client.onPageStarted(webview, (String) load[1], null);
                client.onPageFinished(webview, (String) load[1]);
            }
            busy = true;
        }
        // requests for a result are kept for the whole app: the top activity made them
        List<ActivityController<? extends Activity>> topFirst = new ArrayList<>(activities.values());
        java.util.Collections.reverse(topFirst);
        for (ActivityController<? extends Activity> controller : topFirst) {
            Activity activity = controller.get();
            ShadowActivity.IntentForResult forResult = shadowOf(activity).getNextStartedActivityForResult();
            // Permission requests are answered at once from grantPermissions; any other request
            // waits for result().
            if (forResult != null && REQUEST_PERMISSIONS.equals(forResult.intent.getAction())) {
                answerPermissions(activity, forResult.intent);
                busy = true;
            } else if (forResult != null) {
                resultRequester = activity;
                lastForResult = forResult;
            }
            // finished activities go away
            if (activity.isFinishing() && !activity.isDestroyed()) {
                activities.values().remove(controller);
                events.add("finished: " + activity.getClass().getSimpleName());
                try {
                    controller.pause().stop().destroy();
                } catch (SecurityException exit) {
                    events.add("app exited");
                }
                // the activity below shows again
                ActivityController<? extends Activity> below = activities.isEmpty() ? null : topController();
                // Only an activity that was stopped is resumed; stopped.remove returns false for
                // any other.
                if (below != null && stopped.remove(below.get())) {
                    below.restart().start().resume();
                }
                busy = true;
            }
        }
        // activities the app starts
        Intent started;
        // Every start the app makes is recorded, but only components of the app's own package are
        // launched; intents for other apps are only noted.
        while ((started = shadowOf(app).getNextStartedActivity()) != null) {
            if (REQUEST_PERMISSIONS.equals(started.getAction())) {
                // Permission requests also show up among the plain starts; they are answered
                // through the for-result check above, so they are skipped here.
                continue;
            }
            events.add("started: " + describe(started));
            startedIntents.add(started);
            if (started.getComponent() != null && app.getPackageName().equals(started.getComponent().getPackageName())) {
                launch(started);
            }
            busy = true;
        }
        return busy;
    }

    /**
     * Replay cursor into pageLoads, kept apart from drain()'s pageLoadsSeen.
     */
    private int pageLoadsDone;
    /**
     * Every activity the app started, in order.
     */
    public final List<Intent> startedIntents = new ArrayList<>();
    private static final String REQUEST_PERMISSIONS = "android.content.pm.action.REQUEST_PERMISSIONS";

    /**
     * The user's answer to the permissions the app asks for, as the system gives it.
     */
    private void answerPermissions(Activity activity, Intent request) {
        String[] names = request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        // One result per requested name, all with the same answer.
        int[] results = new int[names.length];
        java.util.Arrays.fill(results, grantPermissions ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (grantPermissions) {
            // The app's grant state is changed too, so later permission checks agree with the
            // answer.
            shadowOf(app).grantPermissions(names);
        } else {
            shadowOf(app).denyPermissions(names);
        }
        events.add("permissions asked: " + String.join(", ", names) + (grantPermissions ? " (granted)" : " (refused)"));
        // The reply carries the names and results extras that the system's permission reply uses.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
    }

    @SuppressWarnings("unchecked")
    private void launch(Intent intent) {
        Class<? extends Activity> type;
        try {
            type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        ActivityController<? extends Activity> existing = activities.get(type);
        // Only MDMainActivity is handled as single-instance. Opening any other class again builds
        // a new controller stored under the same key.
        if (existing != null && type == MDMainActivity.class) {
            // singleTask: the running one gets the intent
            existing.newIntent(intent);
            return;
        }
        ActivityController<? extends Activity> below = activities.isEmpty() ? null : topController();
        // The activity below is paused before the new one is set up and stopped afterwards, in
        // Android's order. One that is already finishing is left for step() to destroy.
        if (below != null && !below.get().isFinishing()) {
            below.pause();
        }
        // setup() takes the new activity through create, start, resume and becoming visible.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        activities.put(type, controller);
        if (below != null && !below.get().isFinishing()) {
            below.stop();
            stopped.add(below.get());
        }
    }

    private ActivityController<? extends Activity> topController() {
        ActivityController<? extends Activity> top = null;
        // The map's insertion order serves as the activity stack, so its last entry is the top.
        for (ActivityController<? extends Activity> controller : activities.values()) {
            top = controller;
        }
        return top;
    }

    public Activity topActivity() {
        return topController().get();
    }

    public boolean running(Class<? extends Activity> type) {
        return activities.containsKey(type);
    }

    public MDActivity main() {
        ActivityController<? extends Activity> controller = activities.get(MDMainActivity.class);
        // Null before the main activity is launched, or after step() has removed it.
        return controller == null ? null : (MDActivity) controller.get();
    }

    public MDWebview topWebview() {
        MDWindow top = main() == null ? null : main().getTopWindow();
        return top == null ? null : top.getMainWebview();
    }

    /**
     * The web view of that name: in the top window its main page or a frame, else any window's.
     */
    public MDWebview webview(String name) {
        MDWindow top = main().getTopWindow();
        // The top window's own name gives its main page, then its frames are searched. Any other
        // name is looked up in the registry, with the name passed for both arguments.
        if (name.equals(top.getTag())) {
            return top.getMainWebview();
        }
        if (top.getFrames() != null && top.getFrames().containsKey(name)) {
            return top.getFrames().get(name).getMdWebview();
        }
        // a window's page, or a frame, of a window below
        return WebViewRegistry.find(name, name);
    }

    private View find(String text) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Dialog dialog = dialogs.get(i);
            if (dialog.isShowing()) {
                View view = findText(dialog.getWindow().getDecorView(), text);
                if (view != null) {
                    return view;
                }
            }
        }
        // When no showing dialog has the text, the top activity's views are searched.
        return activities.isEmpty() ? null : findText(topActivity().getWindow().getDecorView(), text);
    }

    private static View findText(View view, String text) {
        // Hidden views, and everything under them, are skipped.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children are searched last to first, so a view drawn on top is found before one
            // beneath it.
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static TextView findEditable(View view) {
        // Returns the first EditText in child order, depth first.
        if (view instanceof android.widget.EditText) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findEditable(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static List<String> texts(View view, List<String> into) {
        if (view.getVisibility() != View.VISIBLE) {
            return into;
        }
        // Empty texts are left out; children are read in order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            into.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), into);
            }
        }
        return into;
    }

    // ------------------------------------------------------------------ what came out

    /**
     * What reached the user or a page since the last look: scripts (with the page's name),
     * toasts, dialogs, activities started, notifications, permission requests.
     */
    public List<String> drain() {
        // Events gathered by the driver come first, followed by exits, non-engine page loads,
        // scripts, toasts, new dialogs and notifications.
        List<String> out = new ArrayList<>(events);
        events.clear();
        // Each cursor moves up to the current size, so the same item is never reported twice.
        for (; seenExits < exits; seenExits++) {
            out.add("app ended its process (System.exit)");
        }
        for (; pageLoadsSeen < RecordingWebView.pageLoads.size(); pageLoadsSeen++) {
            Object[] load = RecordingWebView.pageLoads.get(pageLoadsSeen);
            // Loads into the engine's own web views are left out; only other web views' pages are
            // listed, each named by its activity.
            if (!(load[0] instanceof MDWebview)) {
                out.add("page [" + ((WebView) load[0]).getContext().getClass().getSimpleName() + "]: " + load[1]);
            }
        }
        for (; scriptIndex < RecordingWebView.scripts.size(); scriptIndex++) {
            Object[] script = RecordingWebView.scripts.get(scriptIndex);
            out.add("script [" + (script[0] instanceof MDWebview ? ((MDWebview) script[0]).getName()
                    : ((WebView) script[0]).getContext().getClass().getSimpleName()) + "]: " + (String) script[1]);
        }
        List<Toast> toasts = shadowOf(app).getShownToasts();
        for (; seenToasts < toasts.size(); seenToasts++) {
            out.add("toast: " + toastText(toasts.get(seenToasts)));
        }
        noteDialogs(out);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (android.service.notification.StatusBarNotification posted : manager.getActiveNotifications()) {
            Notification notification = posted.getNotification();
            String line = "notification #" + posted.getId() + ": "
                    + notification.extras.getCharSequence(Notification.EXTRA_TITLE) + " / "
                    + notification.extras.getCharSequence(Notification.EXTRA_TEXT);
            // Notifications are keyed by their text line. One reposted with new text is reported
            // again; an unchanged one is not.
            if (seenNotifications.add(line)) {
                out.add(line);
            }
        }
        return out;
    }

    private Map<String, String> lastState = new LinkedHashMap<>();
    private int seenBroadcasts;
    private int seenLogs;

    /**
     * What changed since the last look that drain() doesn't show: each activity's window (secure
     * flag, brightness, requested orientation, system UI, its result, moved to the back), the soft
     * keyboard, the broadcasts the app sent and its error-level log lines.
     */
    public List<String> changes() {
        // Snapshot of every activity's window and of the keyboard, compared key by key with the
        // previous call's snapshot.
        Map<String, String> state = new LinkedHashMap<>();
        for (ActivityController<? extends Activity> controller : activities.values()) {
            Activity activity = controller.get();
            String window = "window [" + activity.getClass().getSimpleName() + "]: ";
            android.view.WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
            state.put(window + "FLAG_SECURE", (attributes.flags & android.view.WindowManager.LayoutParams.FLAG_SECURE) != 0 ? "on" : "off");
            state.put(window + "brightness", String.valueOf(attributes.screenBrightness));
            state.put(window + "requested orientation", String.valueOf(activity.getRequestedOrientation()));
            state.put(window + "system UI", "0x" + Integer.toHexString(activity.getWindow().getDecorView().getSystemUiVisibility()));
            Intent data = shadowOf(activity).getResultIntent();
            state.put(window + "result", shadowOf(activity).getResultCode() + (data == null ? "" : " " + describe(data)));
            state.put(window + "moved to back", String.valueOf(shadowOf(activity).isTaskMovedToBack()));
        }
        state.put("keyboard", shadowOf((android.view.inputmethod.InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE))
                .isSoftInputVisible() ? "shown" : "hidden");
        List<String> out = new ArrayList<>();
        for (Map.Entry<String, String> entry : state.entrySet()) {
            String before = lastState.get(entry.getKey());
            // A key seen for the first time is not reported; its value becomes the baseline for
            // the next call.
            if (before != null && !before.equals(entry.getValue())) {
                out.add(entry.getKey() + " " + entry.getValue());
            }
        }
        lastState = state;
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        for (; seenBroadcasts < broadcasts.size(); seenBroadcasts++) {
            out.add("broadcast: " + describe(broadcasts.get(seenBroadcasts)));
        }
        List<org.robolectric.shadows.ShadowLog.LogItem> logs = org.robolectric.shadows.ShadowLog.getLogs();
        for (; seenLogs < logs.size(); seenLogs++) {
            org.robolectric.shadows.ShadowLog.LogItem log = logs.get(seenLogs);
            // Keeps only ERROR and ASSERT lines.
            if (log.type >= android.util.Log.ERROR) {
                out.add("error log: " + log.tag + ": " + log.msg + (log.throwable == null ? "" : " (" + log.throwable + ")"));
            }
        }
        return out;
    }

    private void noteDialogs(List<String> out) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // seenDialogs.add returns false for a dialog already reported, so each dialog is
            // listed once, the first time it is seen showing.
            if (dialog.isShowing() && seenDialogs.add(dialog)) {
                out.add("dialog: " + String.join(" | ", texts(dialog.getWindow().getDecorView(), new ArrayList<>())));
            }
        }
    }

    static String toastText(Toast toast) {
        try {
            // The toast's text is read from the shadow's private field.
            Field text = ShadowToast.class.getDeclaredField("text");
            text.setAccessible(true);
            return (String) text.get(Shadow.extract(toast));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The scripts a web view got, in order.
     */
    public List<String> scripts(WebView webview) {
        List<String> scripts = new ArrayList<>();
        for (Object[] script : RecordingWebView.scripts) {
            if (script[0] == webview) {
                scripts.add((String) script[1]);
            }
        }
        return scripts;
    }

    /**
     * The answers a page callback got, each as [data, error] (JSON text or null), in order.
     */
    public List<String[]> callbacks(String callbackId) {
        List<String[]> answers = new ArrayList<>();
        // Answers are scripts of the form window.md&&md.cb(id, data, error). The text between the
        // parentheses is parsed as a JSON array.
        String prefix = "window.md&&md.cb(";
        for (Object[] script : RecordingWebView.scripts) {
            String text = (String) script[1];
            if (text.startsWith(prefix)) {
                // Dropping the closing parenthesis and adding brackets turns
                // md.cb("cb3","{}",null) into ["cb3","{}",null].
                JsonArray args = JsonParser.parseString("[" + text.substring(prefix.length(), text.length() - 1) + "]").getAsJsonArray();
                if (callbackId.equals(args.get(0).getAsString())) {
                    answers.add(new String[]{args.get(1).isJsonNull() ? null : args.get(1).getAsString(),
                            args.get(2).isJsonNull() ? null : args.get(2).getAsString()});
                }
            }
        }
        return answers;
    }

    /**
     * The last answer a callback got, waiting for it (network answers come from other threads).
     */
    public String[] lastCallback(String callbackId) {
        // Polls for up to 10 s, settling between looks, and returns null if no answer came.
        long deadline = System.currentTimeMillis() + 10000;
        List<String[]> answers = callbacks(callbackId);
        while (answers.isEmpty() && System.currentTimeMillis() < deadline) {
            sleep(20);
            settle();
            answers = callbacks(callbackId);
        }
        return answers.isEmpty() ? null : answers.get(answers.size() - 1);
    }

    public List<String> dialogs() {
        List<String> shown = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                shown.add(String.join(" | ", texts(dialog.getWindow().getDecorView(), new ArrayList<>())));
            }
        }
        return shown;
    }

    static String describe(Intent intent) {
        StringBuilder text = new StringBuilder();
        if (intent.getAction() != null) {
            text.append("act=").append(intent.getAction()).append(' ');
        }
        if (intent.getData() != null) {
            text.append("dat=").append(intent.getData()).append(' ');
        }
        if (intent.getType() != null) {
            text.append("typ=").append(intent.getType()).append(' ');
        }
        if (intent.getComponent() != null) {
            text.append("cmp=").append(intent.getComponent().getShortClassName()).append(' ');
        }
        if (intent.getExtras() != null && !intent.getExtras().isEmpty()) {
            text.append("extras={");
            for (String key : intent.getExtras().keySet()) {
                Object value = intent.getExtras().get(key);
                text.append(key).append('=').append(value instanceof Object[] ? java.util.Arrays.toString((Object[]) value) : value).append(' ');
            }
            // Drops the space after the last extra before closing the brace.
            text.setLength(text.length() - 1);
            text.append('}');
        }
        return text.toString().trim();
    }

    private static Object invoke(Object target, String name, Object... args) {
        // Calls the first public method with this name and argument count; overloads with the same
        // count are not told apart.
        for (Method method : target.getClass().getMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                try {
                    return method.invoke(target, args);
                } catch (ReflectiveOperationException e) {
                    // The test sees the exception thrown inside the called method, not the
                    // reflection wrapper.
                    throw new AssertionError(e.getCause() != null ? e.getCause() : e);
                }
            }
        }
        throw new IllegalStateException("no method " + name);
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so callers can still see it.
            Thread.currentThread().interrupt();
        }
    }
}
