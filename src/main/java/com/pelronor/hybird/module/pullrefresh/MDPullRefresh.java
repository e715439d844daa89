/*
 * Bridges a pull-down refresh header and a pull-up load-more footer on the web view's MDBrowser
 * container to the web side. setHeader and setFooter store a callback id, build a view, switch the
 * browser mode to include that direction and install a PtrHandler2. That handler reports begin and
 * end events back as {"state":"begin"} or {"state":"end"} through the stored callback.
 * headerLoading and footerLoading trigger an automatic refresh or load after a short delay,
 * headerDone and footerDone complete it, and hideHeader and hideFooter swap in blank views. The
 * shared isHideHeader and isHideFooter flags turn the trigger and complete calls into no-ops and
 * suppress begin events while a side is hidden.
 */
package com.pelronor.hybird.module.pullrefresh;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.pelronor.hybird.md.engine.bridge.MDModule;
import com.pelronor.hybird.md.engine.entity.CallbackInfo;
import com.pelronor.hybird.md.engine.util.MDGsonUtil;
import com.pelronor.hybird.md.engine.util.MDTextUtil;
import com.pelronor.hybird.md.engine.webview.MDWebview;
import com.pelronor.hybird.md.engine.webview.pullrefresh.MDBrowser;
import com.pelronor.hybird.md.engine.webview.pullrefresh.Mode;
import com.pelronor.hybird.md.engine.webview.pullrefresh.PtrDefaultHandler;
import com.pelronor.hybird.md.engine.webview.pullrefresh.PtrDefaultHandler2;
import com.pelronor.hybird.md.engine.webview.pullrefresh.PtrHandler2;
import com.pelronor.hybird.md.engine.webview.pullrefresh.PtrLocalDisplay;
import com.pelronor.hybird.md.engine.webview.pullrefresh.PtrUIHandler;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MDPullRefresh extends MDModule {

    /**
     * Values sent as the "state" field of the callback payload.
     */
    private static final String BEGIN = "begin";
    private static final String END = "end";
    /**
     * Callback ids stored by setHeader and setFooter. While a side's id is empty, its state events
     * are dropped.
     */
    private String headerCallback;
    private String footerCallback;
    /**
     * Set by hideHeader and hideFooter; cleared by setHeader and setFooter, and also by hideHeader
     * when hide is false.
     */
    private boolean isHideFooter;
    private boolean isHideHeader;

    public MDPullRefresh(Context context, MDWebview webview) {
        super(context, webview);
    }


    /**
     *设置下拉刷新header,调用一次生效
     * @param param
     * @param callBackId
     */
    public void setHeader(String param, String callBackId) {
        // Only the latest callback id is kept, so a second call replaces the first.
        headerCallback = callBackId;
        isHideHeader = false;
        View headerView = getHeaderView(param);
        MDBrowser mdBrowser = getMdBrowser();
        // The mode depends on what already exists: with a footer already set it becomes BOTH,
        // otherwise REFRESH. setFooter mirrors this, so calling both, in either order, ends in
        // BOTH.
        if (mdBrowser.isHasFooterView()) {
            mdBrowser.setMode(Mode.BOTH);
        } else {
            mdBrowser.setMode(Mode.REFRESH);
        }
        mdBrowser.setHeaderView(headerView);
        mdBrowser.setHasHeaderView(true);
        // Only header views that implement PtrUIHandler are registered as UI handlers with the
        // browser.
        if (headerView instanceof PtrUIHandler) {
            mdBrowser.addPtrUIHandler((PtrUIHandler) headerView);
        }
        // The handler is rebuilt whenever either side is set. Its callbacks read the flags and
        // callback ids of this instance at event time, not at setup.
        setPtrHandler();
    }

    private void setPtrHandler() {
        final MDBrowser mdBrowser = getMdBrowser();
        mdBrowser.setPtrHandler(new PtrHandler2() {
            @Override
            public boolean checkCanDoRefresh(MDBrowser frame, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public boolean checkCanDoLoadMore(MDBrowser frame, View content, View footer) {
                return PtrDefaultHandler2.checkContentCanBePulledUp(frame, content, footer);
            }

            @Override
            public void onLoadMoreBegin(MDBrowser frame) {
                // Begin events are reported only when that side's view exists and is not hidden.
                // End events are sent unconditionally, subject only to a stored callback id.
                if (mdBrowser.isHasFooterView()) {
                    if (!isHideFooter) {
                        onLoadMoreState(BEGIN);
                    }
                }
            }

            @Override
            public void onRefreshBegin(MDBrowser frame) {
                if (mdBrowser.isHasHeaderView()) {
                    if (!isHideHeader) {
                        onRefreshState(BEGIN);
                    }
                }
            }

            @Override
            public void onRefreshEnd(MDBrowser frame) {
                onRefreshState(END);
            }

            @Override
            public void onLoadMoreEnd(MDBrowser frame) {
                onLoadMoreState(END);
            }
        });
    }

    /**
     *设置上拉加载footer footer,调用一次生效
     * @param param
     * @param callBackId
     */
    public void setFooter(String param, String callBackId) {
        footerCallback = callBackId;
        isHideFooter = false;
        // The footer is built by the same method as the header, so it is also a MaterialHeader. An
        // empty param gives the default one.
        View headerView = getHeaderView(param);
        MDBrowser mdBrowser = getMdBrowser();
        if (mdBrowser.isHasHeaderView()) {
            mdBrowser.setMode(Mode.BOTH);
        } else {
            mdBrowser.setMode(Mode.LOAD_MORE);
        }
        mdBrowser.setFooterView(headerView);
        mdBrowser.setHasFooterView(true);
        if (headerView instanceof PtrUIHandler) {
            mdBrowser.addPtrUIHandler((PtrUIHandler) headerView);
        }
        setPtrHandler();
    }


    public void headerLoading(String param, String callBackId) {
        // Ignored while the header is hidden. Otherwise autoRefresh runs 100 ms later through the
        // browser view's postDelayed.
        if (isHideHeader) {
            return;
        }
        getMdBrowser().postDelayed(new Runnable() {
            @Override
            public void run() {
                getMdBrowser().autoRefresh();
            }
        }, 100);
    }

    public void footerLoading(String param, String callBackId) {
        if (isHideFooter) {
            return;
        }
        getMdBrowser().postDelayed(new Runnable() {
            @Override
            public void run() {
                getMdBrowser().autoLoadMore();
            }
        }, 100);

    }

    public void headerDone(String param, String callBackId) {
        if (isHideHeader) {
            return;
        }
        // footerDone ends through this same refreshComplete call, gated by isHideFooter instead.
        getMdBrowser().refreshComplete();
    }

    public void footerDone(String param, String callBackId) {
        if (isHideFooter) {
            return;
        }
        getMdBrowser().refreshComplete();
    }

    public void hideHeader(String param, String callBackId) {
        // hide defaults to true, so an empty param, malformed JSON or a missing key all hide the
        // header. Only {"hide":false} restores it, and then with a fresh default header.
        boolean hide = true;
        if (!MDTextUtil.isEmpty(param)) {
            try {
                JSONObject jsonObject = new JSONObject(param);
                hide = jsonObject.optBoolean("hide", true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        MDBrowser mdBrowser = getMdBrowser();
        if (hide) {
            // A blank View replaces the header while the browser mode is left unchanged.
            View v = new View(mContext.getApplicationContext());
            mdBrowser.setHeaderView(v);
            isHideHeader = true;
        } else {
            View header = getDefaultHeader();
            mdBrowser.setHeaderView(header);
            mdBrowser.addPtrUIHandler((PtrUIHandler) header);
            isHideHeader = false;
        }
    }

    public void hideFooter(String param, String callBackId) {
        // Unlike hideHeader, this ignores param and always hides. Only setFooter clears
        // isHideFooter again.
        View v = new View(mContext.getApplicationContext());
        getMdBrowser().setFooterView(v);
        isHideFooter = true;
    }

    private View getHeaderView(String param) {
        if (MDTextUtil.isEmpty(param)) {
            return getDefaultHeader();
        } else {
            return getCustomHeaderView(param);
        }
    }

    private View getCustomHeaderView(String param) {
        // Gson parses param into HeaderParam, and only bgColor is read. It must be a string
        // Color.parseColor accepts, such as "#FF0000"; an empty value leaves the background
        // transparent. Height here is MATCH_PARENT, whereas the default header uses WRAP_CONTENT.
        HeaderParam headerParam = MDGsonUtil.getInstance().fromJson(param, HeaderParam.class);
        MaterialHeader materialHeader = new MaterialHeader(mContext);
        int[] colors = new int[]{0xfff7d23e, 0xffc93437, 0xff375bf1, 0xff34a350};
        materialHeader.setColorSchemeColors(colors);
        materialHeader.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        materialHeader.setPadding(0, PtrLocalDisplay.dp2px(15), 0, PtrLocalDisplay.dp2px(10));
        materialHeader.setPtrFrameLayout(getMdBrowser());
        if (!MDTextUtil.isEmpty(headerParam.bgColor)) {
            materialHeader.setBackgroundColor(Color.parseColor(headerParam.bgColor));
        } else {
            materialHeader.setBackgroundColor(Color.TRANSPARENT);
        }
        return materialHeader;
    }

    private View getDefaultHeader() {
        MaterialHeader materialHeader = new MaterialHeader(mContext);
        int[] colors = new int[]{0xfff7d23e, 0xffc93437, 0xff375bf1, 0xff34a350};
        materialHeader.setColorSchemeColors(colors);
        materialHeader.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        materialHeader.setPadding(0, PtrLocalDisplay.dp2px(15), 0, PtrLocalDisplay.dp2px(10));
        materialHeader.setPtrFrameLayout(getMdBrowser());
        materialHeader.setBackgroundColor(Color.TRANSPARENT);
        return materialHeader;
    }

    private void onLoadMoreState(String state) {
        // With no stored footer callback nothing is sent. Otherwise the payload is
        // {"state":state}, for example {"state":"end"} after loading finishes; onRefreshState does
        // the same with headerCallback.
        if (TextUtils.isEmpty(footerCallback)) {
            return;
        }
        CallbackInfo callbackInfo = new CallbackInfo(footerCallback);
        HashMap jsonObject = new HashMap<String, Object>();
        jsonObject.put("state", state);
        callbackInfo.data = MDGsonUtil.mapToJson(jsonObject).toString();
        excuteCallback(callbackInfo);
    }

    private void onRefreshState(String state) {
        if (TextUtils.isEmpty(headerCallback)) {
            return;
        }
        CallbackInfo callbackInfo = new CallbackInfo(headerCallback);
        HashMap jsonObject = new HashMap<String, Object>();
        jsonObject.put("state", state);
        callbackInfo.data = MDGsonUtil.mapToJson(jsonObject).toString();
        excuteCallback(callbackInfo);
    }


}
