package com.pelronor;

import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.PrintStream;
import java.util.List;

/**
 * The program's start: runs the app as a phone would (see AppDriver) and reads lines of calls
 * from the file -Dcalls names, printing what came back after each:
 * <pre>
 *   [@page] module method [json]         a page's md.mdp call (top window, or its page/frame)
 *   js Interface.method [arg]            a @JavascriptInterface method of a page
 *   tap text | type text                 the user taps a control / types into a dialog's field
 *   keyboard                             the user taps a text input of the page (the keyboard shows)
 *   back | menu | shake | home | reopen  keys, a shake, leaving the app and coming back
 *   open uri                             a link that opens the app
 *   result OK|CANCELED|code [uri] [json] the answer to the last startActivityForResult (fs://...
 *                                        names a file the app can reach; an extra {"@class":...}
 *                                        is an object of that class)
 *   broadcast action [json]              a broadcast to the app
 *   notification id                      the user taps a notification
 *   location latitude longitude          the phone gets a location fix
 *   choosefile                           the user taps a page's file input
 *   webdownload url mimetype             the user taps a download link in a page
 *   wait ms                              time passes (timers, media playing, network)
 *   refuse | grant                       the user refuses / grants the permissions asked next
 * </pre>
 * With -Dconsent=ask the privacy agreement is left on the screen for the file's tap lines; the
 * root page's address prints once the app reaches it.
 * After each line come what the user and the pages got, then what else the line changed: the
 * activities' windows (secure flag, brightness, orientation, system UI, result, moved to back),
 * the keyboard, the broadcasts the app sent and its error-level log lines.
 * Pages can talk to the web server of LocalServer (http://127.0.0.1:18765); other http requests go
 * through the stand-in servers of stubs/server (the geocoder).
 * Run it with: mvn -q test -Dtest=AppRun -Dcalls=calls.txt
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {

    /**
     * Boots the app once and runs every line of the calls file against that same app, so state
     * carries over from one line to the next.
     */
    @Test
    public void run() throws Exception {
        // Kept before stderr is redirected, so the listing still goes to the console while the
        // app's stack traces go to the log file.
        PrintStream out = System.out;
        // the app's own error logs (e.printStackTrace) go to a file
        System.setErr(new PrintStream(new java.io.FileOutputStream("apprun-errors.log"), true));
        // The "started" block lists what booting alone produced, before any line of the file runs.
        AppDriver driver = new AppDriver().boot();
        out.println("== started");
        print(out, driver);
        String calls = System.getProperty("calls");
        // Without -Dcalls only the boot is run and printed.
        if (calls == null) {
            return;
        }
        // a relative path is the project's (the tests run in target/)
        java.io.File file = new java.io.File(calls);
        if (!file.isAbsolute()) {
            // basedir, when it is set, names the project folder; otherwise the parent of the
            // working folder is taken.
            file = new java.io.File(System.getProperty("basedir", ".."), calls);
        }
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                // Blank lines and lines starting with # are skipped and print nothing, not even
                // the "> " echo.
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                out.println("> " + line);
                // AssertionError is caught as well, so one failing line never stops the file; the
                // state is still printed after it.
                try {
                    run(driver, line, out);
                } catch (Exception | AssertionError e) {
                    out.println("  failed: " + e);
                }
                print(out, driver);
            }
        }
    }

    /**
     * Runs one line: the first word picks the command and the rest of the line is its argument.
     */
    private static void run(AppDriver driver, String line, PrintStream out) throws Exception {
        // Split in two only, so JSON with spaces stays in one piece; rest is null for a one-word
        // line, and a command that needs an argument then fails with "failed:".
        String[] words = line.split("\\s+", 2);
        String rest = words.length > 1 ? words[1] : null;
        switch (words[0]) {
            case "js": {
                String[] call = rest.split("\\s+", 2);
                // The first dot splits interface from method; without a dot substring throws and
                // the line is reported as failed.
                int dot = call[0].indexOf('.');
                out.println("  returned: " + driver.js(call[0].substring(0, dot), call[0].substring(dot + 1),
                        call.length > 1 ? call[1] : null));
                return;
            }
            case "tap":
                driver.tap(rest);
                return;
            case "type":
                driver.type(rest);
                return;
            case "keyboard":
                driver.keyboard();
                return;
            case "back":
                driver.back();
                return;
            case "menu":
                driver.menu();
                return;
            case "shake":
                driver.shake();
                return;
            case "home":
                driver.home();
                return;
            case "reopen":
                driver.reopen();
                return;
            case "open":
                driver.open(rest);
                return;
            case "refuse":
            case "grant":
                // Only sets the answer for the next permission request; nothing is called now.
                driver.grantPermissions = words[0].equals("grant");
                return;
            case "location": {
                String[] where = rest.split("\\s+");
                driver.location(Double.parseDouble(where[0]), Double.parseDouble(where[1]));
                return;
            }
            case "choosefile":
                driver.chooseFile();
                return;
            case "webdownload": {
                String[] parts = rest.split("\\s+");
                driver.webDownload(parts[0], parts.length > 1 ? parts[1] : null);
                return;
            }
            case "wait":
                // as much time passes for the app's threads (network) as on its clock
                AppDriver.sleep(Long.parseLong(rest));
                // rest is parsed twice; a non-number fails before any time passes.
                driver.waitFor(Long.parseLong(rest));
                return;
            case "notification":
                driver.tapNotification(Integer.parseInt(rest));
                return;
            case "broadcast": {
                String[] parts = rest.split("\\s+", 2);
                driver.broadcast(parts[0], parts.length > 1 ? JsonParser.parseString(parts[1]).getAsJsonObject() : null);
                return;
            }
            case "result": {
                // the JSON is the rest of the line from its first {
                int json = rest == null ? -1 : rest.indexOf('{');
                // A bare "result" is OK with no uri and no JSON; the text before the { gives the
                // code and an optional uri.
                String[] parts = rest == null ? new String[]{"OK"} : (json < 0 ? rest : rest.substring(0, json)).trim().split("\\s+");
                int code = parts[0].equals("OK") ? -1 : parts[0].equals("CANCELED") ? 0 : Integer.parseInt(parts[0]);
                driver.result(code, parts.length > 1 ? parts[1] : null,
                        json < 0 ? null : JsonParser.parseString(rest.substring(json)).getAsJsonObject());
                return;
            }
            default: {
                String page = null;
                // "@page" names the page or frame; the name loses its @ and the rest of the line
                // becomes the call.
                if (line.startsWith("@")) {
                    page = words[0].substring(1);
                    words = rest.split("\\s+", 2);
                    line = rest;
                }
                // Split in three so the JSON stays whole; fewer than two words throws and the line
                // is reported as failed.
                String[] call = line.split("\\s+", 3);
                AppDriver.Call result = driver.call(page, call[0], call[1], call.length > 2 ? call[2] : null);
                out.println("  returned: " + result.returned + "   (callback " + result.callbackId + ")");
            }
        }
    }

    /**
     * Static so the root page's address is printed once per run.
     */
    private static boolean rootPrinted;

    private static void print(PrintStream out, AppDriver driver) {
        // The line's events come first, then its other changes.
        List<String> events = driver.drain();
        events.addAll(driver.changes());
        for (String event : events) {
            // Events longer than 300 characters are cut to 300 and end in "...".
            out.println("  " + (event.length() > 300 ? event.substring(0, 300) + "..." : event));
        }
        // With -Dconsent=ask there is no top page at boot, so the address prints after whichever
        // line first makes one.
        if (!rootPrinted && driver.topWebview() != null) {
            rootPrinted = true;
            out.println("  root page: " + driver.topWebview().getUrl());
        }
    }
}
