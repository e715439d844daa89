/*
 * Drives one pull-to-refresh browser view directly, with both header and footer enabled and a
 * handler that allows every refresh and load-more and records each callback. The expected list
 * shows that one operation runs at a time: a load-more asked for during a refresh adds nothing, a
 * second complete adds nothing, and a later load-more begins and ends normally.
 */
package com.pelronor;

import android.view.View;
import android.view.ViewGroup;

import com.pelronor.hybird.md.engine.webview.pullrefresh.MDBrowser;
import com.pelronor.hybird.md.engine.webview.pullrefresh.Mode;
import com.pelronor.hybird.md.engine.webview.pullrefresh.PtrHandler2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MDBrowserTest {

    @Test
    public void aRefreshAndALoadMoreBeginAndEnd() {
        MDBrowser browser = new MDBrowser(RuntimeEnvironment.getApplication());
        final List<String> heard = new ArrayList<>();
        browser.setMode(Mode.BOTH);
        browser.setHeaderView(sized(60));
        browser.setFooterView(sized(60));
        browser.setPtrHandler(new PtrHandler2() {
            @Override
            public boolean checkCanDoRefresh(MDBrowser frame, View content, View header) {
                return true;
            }

            @Override
            public boolean checkCanDoLoadMore(MDBrowser frame, View content, View footer) {
                return true;
            }

            @Override
            public void onRefreshBegin(MDBrowser frame) {
                heard.add("refresh begin");
            }

            @Override
            public void onLoadMoreBegin(MDBrowser frame) {
                heard.add("load more begin");
            }

            @Override
            public void onRefreshEnd(MDBrowser frame) {
                heard.add("refresh end");
            }

            @Override
            public void onLoadMoreEnd(MDBrowser frame) {
                heard.add("load more end");
            }
        });
        browser.autoRefresh();
        // Asked while the refresh still runs; the expected list has no load-more entry at this
        // point.
        browser.autoLoadMore();
        browser.refreshComplete();
        // A second complete with nothing running must add no entry.
        browser.refreshComplete();
        browser.autoLoadMore();
        // refreshComplete also ends the load-more, which gives the last entry, load more end.
        browser.refreshComplete();
        assertEquals("[refresh begin, refresh end, load more begin, load more end]", heard.toString());
    }

    /**
     * Returns a plain view whose layout params ask for full width and the given height in pixels.
     */
    private static View sized(int height) {
        View view = new View(RuntimeEnvironment.getApplication());
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        return view;
    }
}
