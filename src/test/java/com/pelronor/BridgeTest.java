/*
 * Checks how md.mdp calls reach native modules: each app.call gives back what the method returned
 * at once, plus a callback id whose answers app.callbacks lists. A module either returns a value
 * or answers through the callback, and a call to an unknown or unlisted target yields no value, no
 * callback and no event.
 */
package com.pelronor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * How md.mdp reaches the native modules.
 */
@RunWith(RobolectricTestRunner.class)
public class BridgeTest {

    @Test
    public void aValueGoesBackAtOnceAnAnswerThroughTheCallback() {
        AppDriver app = new AppDriver().boot();
        AppDriver.Call returning = app.call("md", "appIsInstalled", "{\"appBundle\":\"no.such.app\"}");
        assertEquals("false", returning.returned);
        assertTrue(app.callbacks(returning.callbackId).isEmpty());

        AppDriver.Call answering = app.call("md", "canGoBack", null);
        // canGoBack returns nothing and answers through its callback instead; a freshly booted app
        // has no history, so the status is false.
        assertNull(answering.returned);
        assertEquals("{\"status\":false}", app.callbacks(answering.callbackId).get(0)[0]);
    }

    @Test
    public void unknownModulesAndMethodsAreNotCalled() {
        AppDriver app = new AppDriver().boot();
        // Clears the boot's events so the last drain sees only what these calls caused.
        app.drain();
        assertNull(app.call("noSuchModule", "open", "{}").returned);
        assertNull(app.call("md", "noSuchMethod", "{}").returned);
        // a public method that res/raw/module doesn't list for the module
        AppDriver.Call unlisted = app.call("mdjiagu", "handleCallback", "{}");
        assertTrue(app.callbacks(unlisted.callbackId).isEmpty());
        assertTrue(app.drain().isEmpty());
    }
}
