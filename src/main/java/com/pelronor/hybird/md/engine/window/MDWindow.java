/*
 * Hosts one hybrid page as a swipe-back fragment: a main browser view, an optional native title
 * bar, free-standing named frames and swipeable frame groups, all stacked as direct children of
 * one FrameLayout. onCreate reads the WindowParam argument, onCreateView builds the container, and
 * onActivityCreated adds the title bar and main browser and loads the URL, so the frame, script
 * and navigation methods assume those three steps have run. Frames and group members are looked up
 * by name in the frames and frameGroups maps, with one pager per group in viewPagers. Browsers are
 * either reused from WebViewRegistry or taken from WebViewPool. Alerts go through a lazily built
 * AlertQueue that is re-shown when the fragment shows and dropped with the view.
 */
package com.pelronor.hybird.md.engine.window;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelronor.AlertQueue;
import com.pelronor.DialogFactory;
import com.pelronor.EventNames;
import com.pelronor.Logger;
import com.pelronor.ScriptInjector;
import com.pelronor.WebViewPool;
import com.pelronor.WebViewRegistry;
import com.pelronor.hybird.md.engine.bridge.MDModule;
import com.pelronor.hybird.md.engine.entity.AppSetting;
import com.pelronor.hybird.md.engine.entity.CallbackInfo;
import com.pelronor.hybird.md.engine.entity.FrameAnimation;
import com.pelronor.hybird.md.engine.entity.FrameRelation;
import com.pelronor.hybird.md.engine.entity.MDProgress;
import com.pelronor.hybird.md.engine.entity.NavBtnInfo;
import com.pelronor.hybird.md.engine.entity.NavigationBar;
import com.pelronor.hybird.md.engine.entity.Rect;
import com.pelronor.hybird.md.engine.entity.UIAlertParam;
import com.pelronor.hybird.md.engine.entity.UIPromptParam;
import com.pelronor.hybird.md.engine.entity.WindowAnimation;
import com.pelronor.hybird.md.engine.entity.WindowParam;
import com.pelronor.hybird.md.engine.util.DensityUtil;
import com.pelronor.hybird.md.engine.util.MDAnimation;
import com.pelronor.hybird.md.engine.util.MDConfigLoad;
import com.pelronor.hybird.md.engine.util.MDGsonUtil;
import com.pelronor.hybird.md.engine.util.MDImageUtil;
import com.pelronor.hybird.md.engine.util.MDNativeUtils;
import com.pelronor.hybird.md.engine.util.MDResourcesUtil;
import com.pelronor.hybird.md.engine.util.MDTextUtil;
import com.pelronor.hybird.md.engine.util.MDViewUtil;
import com.pelronor.hybird.md.engine.webview.MDWebview;
import com.pelronor.hybird.md.engine.webview.pullrefresh.MDBrowser;
import com.pelronor.hybird.md.engine.widget.MyViewPager;
import com.pelronor.hybird.md.engine.widget.SwipeBackLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MDWindow extends MDSwipeBackFragment {
    /**
     * Child order in this container is the stacking order. bringFrameToFront, sendFrameToBack and
     * addViewRelation all work by removing children and re-adding them at computed indexes.
     */
    private FrameLayout viewContanier;//插件容器

    /**
     * Set from the fragment arguments in onCreate and read by onActivityCreated, setWindowInfo and
     * onCreateAnimation.
     */
    private WindowParam windowParam;
    private MDBrowser mainMdBrowser;
    /**
     * Maps frame name to browser. It holds the frames opened by openFrame and also every member of
     * each frame group, because openFrameGroup puts group browsers here as well.
     */
    private HashMap<String, MDBrowser> frames;
    private HashMap<String, HashMap<String, MDBrowser>> frameGroups;//groupName->(frameName->browser)
    /**
     * Keyed by the same group names as frameGroups. closeFrameGroup removes the entries from both
     * maps together.
     */
    private HashMap<String, ViewPager> viewPagers;
    /**
     * Overwritten by each openFrameGroup call. getViewPager copies the current value into a final
     * local, so every pager keeps the callback of the group it was built for.
     */
    private CallbackInfo callbackInfoFrameGroup = null;
    private ArrayList<WindowParam> groupFrames = null;
    /**
     * Modules that receive the next onActivityResult. The set is cleared after each delivery, so a
     * module has to register again for every result it needs, and registering twice adds it once.
     */
    private HashSet<MDModule> onResultModuleLists;

    /**
     * 本地弹出对话框队列
     */
    AlertQueue mDialogStack;

    /**
     * Builds the queue on first use with double-checked locking on the AlertQueue class.
     * onDestroyView resets the field to null, so the next alert, confirm or prompt after that
     * builds a fresh queue.
     */
    public AlertQueue getmDialogStack() {
        if (mDialogStack == null) {
            synchronized (AlertQueue.class) {
                if (mDialogStack == null) {
                    mDialogStack = new AlertQueue();
                }
            }
        }
        return mDialogStack;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The arguments must carry a parcelable under "WindowParam". A missing entry leaves
        // windowParam null and onActivityCreated fails on it.
        windowParam = getArguments().getParcelable("WindowParam");
        boolean isRoot = getArguments().getBoolean("isroot");

        // This is a first setting only. setWindowInfo in onActivityCreated sets swipe-back again
        // from the fragment tag and slidBackEnabled, so the final value is decided there.
        if (isRoot) {
            setSwipeBackEnable(false);
        }

        frames = new HashMap<>();
        mSwipeBackLayout.setSwipeListener(new SwipeBackLayout.OnSwipeListener() {
            @Override
            public void onDragStateChange(int state) {

            }

            @Override
            public void onDragScrolled(int edgeFlag, float scrollPercent) {

            }

            @Override
            public void onSwipeFinish() {
                //close fragment
                onBackPressedSupport();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        viewContanier = new FrameLayout(getActivity().getApplicationContext());
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        AppSetting appSetting = MDConfigLoad.loadConfigInfo(getActivity()).appSetting;
        int statusBarHeight = DensityUtil.dip2px(getActivity(), MDNativeUtils.getNavBarHeight(getActivity()));
        if (!appSetting.navigationBarAppearance && Build.VERSION.SDK_INT >= 19) {
            layoutParams.bottomMargin = statusBarHeight;
        }
        viewContanier.setLayoutParams(layoutParams);
        viewContanier.setBackgroundColor(Color.TRANSPARENT);
        return attachToSwipeBack(viewContanier);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mainMdBrowser = getMDBrowser(windowParam, true);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        if (windowParam.navigationBar != null) {
            layoutParams.topMargin = getTitleBarHeight(getContext(), windowParam.navigationBar);
            addTitleBar(windowParam.navigationBar);
        }
        //根layout设置上边距
        mainMdBrowser.setLayoutParams(layoutParams);
        viewContanier.addView(mainMdBrowser);
        setWindowInfo(windowParam);
        if (!MDTextUtil.isEmpty(windowParam.url)) {
            // With showProgress on, a circle-type progress indicator is attached to the main
            // webview before loading starts.
            if (MDConfigLoad.loadConfigInfo(getContext()).appSetting.showProgress) {
                MDProgress mdProgress = new MDProgress();
                mdProgress.type = "circle";
                getMainWebview().setMdProgress(mdProgress);
            }
            mainMdBrowser.getMdWebview().loadUrl(windowParam.realUrl);
        }
    }

    /**
     * The height is 50 CSS px through parseCssPx, plus the status bar height when
     * statusBarAppearance is on and the API level is 19 or later. addTitleBar sizes the bar with
     * this value and onActivityCreated uses it as the browser's top margin, so the browser begins
     * exactly under the bar.
     */
    private int getTitleBarHeight(Context context, NavigationBar navigationBar) {
        AppSetting appSetting = MDConfigLoad.loadConfigInfo(context).appSetting;
        int height = MDNativeUtils.parseCssPx(50, context);
        if (appSetting.statusBarAppearance && Build.VERSION.SDK_INT >= 19) {
            int statusBarHeight = MDNativeUtils.getStatusBarHeight(context);
            statusBarHeight = DensityUtil.dip2px(context, statusBarHeight);
            height += statusBarHeight;
        }
        return height;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Builds a horizontal bar with the left button first, then the close button or a spacer, then
     * the title and finally the right button. The title gets width 0 and weight 1, so it takes
     * whatever width the side views leave.
     */
    private void addTitleBar(NavigationBar navigationBar) {
        LinearLayout navLayout = new LinearLayout(getContext());
        int height = getTitleBarHeight(getContext(), navigationBar);
        navLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        navLayout.setOrientation(LinearLayout.HORIZONTAL);

        AppSetting appSetting = MDConfigLoad.loadConfigInfo(mActivity.getApplicationContext()).appSetting;

        if (!TextUtils.isEmpty(navigationBar.background)) {
            if (!MDTextUtil.isEmpty(navigationBar.background)) {
                MDViewUtil.setViewBackground(navLayout, navigationBar.background);
            } else {
                navLayout.setBackgroundColor(Color.WHITE);
            }
        }

        //状态栏透明和版本大于v19时，增加上间距，目的是识配状态栏
        if (appSetting.statusBarAppearance && Build.VERSION.SDK_INT >= 19) {
            navLayout.setPadding(0, DensityUtil.dip2px(getContext(), MDNativeUtils.getStatusBarHeight(getContext())), 0, 0);
        }

        addLeft(navLayout, navigationBar);
        addClose(navLayout, navigationBar);
        TextView textView = getTextView(navigationBar.textColor);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.weight = 1;
        textView.setLayoutParams(layoutParams);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        textView.setText(navigationBar.title);
        textView.setPadding(25, 0, 0, 0);
        textView.setGravity(Gravity.CENTER);
        navLayout.addView(textView);

        addRight(navLayout, navigationBar);
        viewContanier.addView(navLayout);
    }

    /**
     * A text button is used when rightBtn is null or its type is not "img". It stays INVISIBLE
     * rather than GONE when rightBtn is null, which keeps its 75dp slot so the weighted title
     * stays centered. Clicking it only forwards to handleRightClick.
     */
    private void addRight(LinearLayout navLayout, NavigationBar navigationBar) {
        final NavBtnInfo rightBtn = navigationBar.rightBtn;
        if (rightBtn == null || !rightBtn.type.equals("img")) {
            int defaultswith = DensityUtil.dip2px(getContext(), 50);
            TextView rightText = getTextView(navigationBar.textColor);
            rightText.setMaxEms(4);
            rightText.setPadding(0, 0, 20, 0);
            rightText.setClickable(true);
            navLayout.addView(rightText);
            if (rightBtn == null) {
                rightText.setVisibility(View.INVISIBLE);
            } else {
                rightText.setText(rightBtn.text);
            }
            rightText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    handleRightClick();
                }
            });
        } else {
            // Only imgType "more" or "add" picks a drawable. Any other value leaves -1, and the
            // button is then hidden but still takes up its space.
            int drawableID = -1;
            if (rightBtn.imgType.equals("more")) {
                drawableID = MDResourcesUtil.getResDrawableID("plat_titlebar_more");
            } else if (rightBtn.imgType.equals("add")) {
                drawableID = MDResourcesUtil.getResDrawableID("plat_titlebar_add");
            }

            ImageButton rightImageBtn = getImgeButton(BitmapFactory.decodeResource(getResources(), drawableID), navigationBar.background);
            rightImageBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    handleRightClick();
                }
            });

            if (drawableID == -1) {
                rightImageBtn.setVisibility(View.INVISIBLE);
            }
            navLayout.addView(rightImageBtn);

        }
    }

    /**
     * A text back button is used unless leftBtn has type "img". A null leftBtn gives an invisible
     * placeholder, and empty text falls back to the default label. Both variants pass
     * leftBtn.modelType to handleLeftClick.
     */
    private void addLeft(LinearLayout navLayout, NavigationBar navigationBar) {
        final NavBtnInfo leftBtn = navigationBar.leftBtn;
        if (leftBtn == null || !leftBtn.type.equals("img")) {
            TextView leftText = getTextView(navigationBar.textColor);
            leftText.setMinWidth(DensityUtil.dip2px(getContext(), 50));
            leftText.setMaxWidth(DensityUtil.dip2px(getContext(), 60));
            if (leftBtn == null) {
                leftText.setVisibility(View.INVISIBLE);
            } else if (!TextUtils.isEmpty(leftBtn.text)) {
                leftText.setText(leftBtn.text);
            } else {
                leftText.setText("返回");
            }
            leftText.setClickable(true);
            navLayout.addView(leftText);
            leftText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleLeftClick(leftBtn.modelType);
                }
            });
        } else {
            // The image variant always uses the back drawable and does not look at imgType.
            int resDrawableID = MDResourcesUtil.getResDrawableID("plat_titlebar_back");
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resDrawableID);
            ImageButton leftImageBtn = getImgeButton(bitmap, navigationBar.background);
            leftImageBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    handleLeftClick(leftBtn.modelType);
                }
            });
            navLayout.addView(leftImageBtn);
        }
    }

    /**
     * Without an "img" close button a fixed-width spacer is added instead, so the title starts at
     * the same x position either way.
     */
    private void addClose(LinearLayout navLayout, NavigationBar navigationBar) {
        final NavBtnInfo closeBtn = navigationBar.closeBtn;
        if (closeBtn == null || !closeBtn.type.equals("img")) {
            addLeftNull(navLayout);
        } else {
            int resDrawableID = MDResourcesUtil.getResDrawableID("plat_titlebar_close");
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resDrawableID);
            // BitmapFactory.decodeResource returns null when the drawable cannot be decoded, so
            // the built-in base64 image is used in that case.
            if (bitmap == null) {
                bitmap = MDImageUtil.decodeBase64ToBitmap(MDImageUtil.closePngBase64);
            }
            ImageButton closeImageBtn = getImgeButton(bitmap, navigationBar.background);
            closeImageBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    handleCloseClick();
                }
            });
            navLayout.addView(closeImageBtn);
        }
    }

    /**
     * An empty TextView used only for width. Its layout width is 25dp, and it also has a minimum
     * width of 50dp.
     */
    private void addLeftNull(LinearLayout navLayout) {
        //占位
        TextView view = new TextView(getContext());
        view.setLayoutParams(new LinearLayout.LayoutParams(DensityUtil.dip2px(getContext(), 25), ViewGroup.LayoutParams.MATCH_PARENT));
        view.setGravity(Gravity.CENTER);
        view.setMinWidth(DensityUtil.dip2px(getContext(), 50));
        view.setMaxWidth(DensityUtil.dip2px(getContext(), 60));
        navLayout.addView(view);
    }

    /**
     * A page listener for "navleftclicked" replaces the default behavior entirely. Otherwise
     * modelType "back" steps back in the main webview's history and closes the window only when
     * there is no history left. Any other modelType closes the window at once.
     */
    private void handleLeftClick(String btnType) {
        HashMap<String, CallbackInfo> eventsLisener = getMainWebview().getEvents();
        if (eventsLisener != null && eventsLisener.containsKey("navleftclicked")) {
            CallbackInfo callbackInfo = eventsLisener.get("navleftclicked");
            getMainWebview().excuteCallback(callbackInfo);
        } else {
            if (btnType.equals("back")) {
                if (getMainWebview().canGoBack()) {
                    getMainWebview().goBack();
                } else {
                    closeWindow(null);
                }
            } else {
                closeWindow(null);
            }
        }
    }

    /**
     * A "navcloseclicked" listener takes over. Without one, the current window is closed through
     * closeWindow(null).
     */
    private void handleCloseClick() {
        HashMap<String, CallbackInfo> eventsLisener = getMainWebview().getEvents();
        if (eventsLisener != null && eventsLisener.containsKey("navcloseclicked")) {
            CallbackInfo callbackInfo = eventsLisener.get("navcloseclicked");
            getMainWebview().excuteCallback(callbackInfo);
        } else {
            closeWindow(null);
        }
    }

    /**
     * The right button has no default action. Without a "navrightclicked" listener a click does
     * nothing.
     */
    private void handleRightClick() {
        HashMap<String, CallbackInfo> eventsLisener = getMainWebview().getEvents();
        if (eventsLisener != null && eventsLisener.containsKey("navrightclicked")) {
            CallbackInfo callbackInfo = eventsLisener.get("navrightclicked");
            getMainWebview().excuteCallback(callbackInfo);
        }
    }

    /**
     * Shared factory for the title and the side buttons. It gives a 75dp-wide, single-line view
     * that is ellipsized at the end. The color is parsed only when one is given. addTitleBar
     * replaces the width with weighted params for the title.
     */
    private TextView getTextView(String textColor) {
        TextView leftText = new TextView(getContext());
        leftText.setLayoutParams(new LinearLayout.LayoutParams(DensityUtil.dip2px(getContext(), 75), ViewGroup.LayoutParams.MATCH_PARENT));
        leftText.setGravity(Gravity.CENTER);
        int padding = DensityUtil.dip2px(getContext(), 5);
        leftText.setPadding(padding, 0, padding, 0);
        if (!TextUtils.isEmpty(textColor)) {
            leftText.setTextColor(MDViewUtil.parseColor(textColor));
        }
        leftText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        leftText.setSingleLine(true);
        leftText.setEllipsize(TextUtils.TruncateAt.END);
        return leftText;
    }

    /**
     * Image buttons are 50x40dp, stretched with FIT_XY and centered vertically. They reuse the
     * bar's background value so they blend into it.
     */
    private ImageButton getImgeButton(Bitmap imageBitmap, String background) {
        ImageButton leftImageBtn = new ImageButton(getContext());
        leftImageBtn.setScaleType(ImageView.ScaleType.FIT_XY);
        leftImageBtn.setAdjustViewBounds(true);
        LinearLayout.LayoutParams leftImgParm = new LinearLayout.LayoutParams(DensityUtil.dip2px(getContext(), 50), DensityUtil.dip2px(getContext(), 40));
        leftImgParm.gravity = Gravity.CENTER_VERTICAL;
        leftImageBtn.setLayoutParams(leftImgParm);
        leftImageBtn.setMaxWidth(DensityUtil.dip2px(getContext(), 60));

        leftImageBtn.setImageBitmap(imageBitmap);
        MDViewUtil.setViewBackground(leftImageBtn, background);
        setViewClickBackgroud(leftImageBtn);
        return leftImageBtn;
    }

    private void setViewClickBackgroud(View view) {
        // Returning false leaves the touch unconsumed, so the click listeners set on the button
        // still get the event.
        view.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                motionEvent.getAction();
                return false;
            }
        });
    }

    /**
     * A fragment tagged "root" can never be swiped away. Any other window follows slidBackEnabled.
     */
    private void setWindowInfo(WindowParam windowParam) {
        if ("root".equals(getTag())) {
            setSwipeBackEnable(false);
        } else {
            if (!windowParam.slidBackEnabled) {
                setSwipeBackEnable(false);
            } else {
                setSwipeBackEnable(true);
            }
        }
    }

    /**
     * Parses the JSON description into a WindowParam and hands it to the fragment manager, which
     * decides which window to return to.
     */
    public void popToWindow(String winInfo) {
        WindowParam windowParam = MDGsonUtil.getInstance().fromJson(winInfo, WindowParam.class);
        mdFragmentManager.popTo(windowParam);
    }

    /**
     * A null or nameless param clears this window's browser cache and closes the current window. A
     * param named "root" returns without doing anything, so the root window cannot be closed this
     * way. Any other name clears that window's cache and then asks the manager to close it.
     */
    public void closeWindow(WindowParam windowParam) {
        if (windowParam == null || MDTextUtil.isEmpty(windowParam.name)) {
            remvoeMDBrowserCache();
        } else {
            if (windowParam.name.equals("root")) {
                return;
            }
            remvoeMDBrowserCache(windowParam.name);
        }

        mdFragmentManager.close(windowParam);
    }

    /**
     * A view can have only one parent, and addView throws when the view is still attached. A
     * reused webview is therefore taken out of its old parent before it goes into a new browser.
     */
    private MDWebview removeParent(MDWebview mdWebview) {
        ViewParent parent = mdWebview.getParent();
        if (parent != null && parent instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) parent;
            group.removeView(mdWebview);
        }
        return mdWebview;
    }


    /**
     * 键盘事件方法:键盘事件
     *
     * @param status 键盘隐藏或者显示的状态
     */
    public void onKeyBoardChange(String status) {
        HashMap<String, CallbackInfo> eventsLisener = getMainWebview().getEvents();
        if (status.equals("keyboardhide")) {
            if (eventsLisener != null && eventsLisener.containsKey("keyboardhide")) {
                CallbackInfo callbackInfo = eventsLisener.get("keyboardhide");
                getMainWebview().excuteCallback(callbackInfo);
                return;
            }
        } else if (status.equals("keyboardshow")) {
            if (eventsLisener != null && eventsLisener.containsKey("keyboardshow")) {
                CallbackInfo callbackInfo = eventsLisener.get("keyboardshow");
                getMainWebview().excuteCallback(callbackInfo);
                return;
            }
        }
    }

    @Override
    public boolean onBackPressedSupport() {
        HashMap<String, CallbackInfo> eventsLisener = getMainWebview().getEvents();
        if (eventsLisener != null && eventsLisener.containsKey("keyback")) {
            CallbackInfo callbackInfo = eventsLisener.get("keyback");
            getMainWebview().excuteCallback(callbackInfo);
            return true;
        }
        remvoeMDBrowserCache();
        return false;
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        if (mLocking) return MDAnimation.createNoAnimation();

        int animationStyle = transitToIndex(transit, enter);

        WindowAnimation windowAnimation = null;
        switch (animationStyle) {
            case 2:
            case 3:
                windowAnimation = MDAnimation.currentWindowAnimation;
                if (animationStyle == 3) {
                    if (windowParam != null) {
                        MDAnimation.currentWindowAnimation = windowParam.animation;
                    } else {
                        MDAnimation.currentWindowAnimation = null;
                    }
                }
                break;
            default:
                if (windowParam != null) {
                    windowAnimation = windowParam.animation;
                }
                break;
        }

        if (windowAnimation == null) {
            windowAnimation = MDAnimation.createDefaultAnimation();
        }
        windowAnimation.setAnimationStyle(animationStyle);
        return MDAnimation.createWindowAnimation(windowAnimation);
    }

    /**
     * Depends on mainMdBrowser, which is created in onActivityCreated. Any caller that runs before
     * then dereferences null.
     */
    public MDWebview getMainWebview() {
        return mainMdBrowser.getMdWebview();
    }

    public MDBrowser getMainMDBrowser() {
        return mainMdBrowser;
    }

    /**
     * Hands the JSON attributes to the main webview. Frames get the same treatment through
     * setFrameAttr.
     */
    public void setWinAttr(
            JSONObject object) {
        MDWebview mainWebview = getMainWebview();
        mainWebview.setWebviewAttr(object);
    }

    /**
     * Events are dispatched through the fragment manager, so they can reach pages in other windows
     * and not only this one.
     */
    public void dispatchEvnets(final String evnet, String data) {
        mdFragmentManager.dispatchEvent(evnet, data);
    }

    public String getEventsLisener(String evnet, String data) {
        return mdFragmentManager.getEnentListeners(evnet, data);
    }


    /**
     * When a frame of that name already exists, it is made visible and raised, and it gets the new
     * header. It reloads only when reload is set or the URL differs. Otherwise handleFromCache
     * re-sends its stored page params and a view-appear event. A new frame is built through
     * getMDBrowser, which may reuse a registered webview, and is then positioned from rect, stored
     * by name, stacked by frameRelation and loaded.
     */
    public void openFrame(WindowParam windowParam) {
        if (frames == null) {
            frames = new HashMap<>();
        }
        if (frames.containsKey(windowParam.name)) {
            //聚于上层
            bringFrameToFront(windowParam.name, null);
            MDWebview mdWebview = frames.get(windowParam.name).getMdWebview();
            String curUrl = mdWebview.getUrl();
            String realUrl = windowParam.realUrl;
            //强制刷新或url有变化时重新载入
            mdWebview.setHeader(windowParam.header);
            if (windowParam.reload || !curUrl.equals(realUrl)) {
                //恢复当前的参数
                mdWebview.setPageParams(windowParam.mdpageParams);
                mdWebview.loadUrl(realUrl);
            } else {
                handleFromCache(mdWebview, windowParam);
            }
        } else {
            MDBrowser frameBrowser = getMDBrowser(windowParam);
            frameBrowser.getMdWebview().setName(windowParam.name);
            frameBrowser.getMdWebview().setPageParams(windowParam.mdpageParams);
            frameBrowser.getMdWebview().setHeader(windowParam.header);
            LayoutParams layoutParams = getFrameLayoutParams(windowParam.rect);
            frameBrowser.setLayoutParams(layoutParams);
            frames.put(windowParam.name, frameBrowser);
            addViewRelation(windowParam.frameRelation, frameBrowser);
            frameBrowser.getMdWebview().loadUrl(windowParam.realUrl);
        }
    }

    /**
     * A GONE frame is made visible first. With a known fromFrame, the target is moved just above
     * it. For example, with children [main, A, B, C], raising A above C removes A and re-adds it
     * at index 3, which gives [main, B, C, A]. Raising C above A re-adds C at index 2 and gives
     * [main, A, C, B]. Without fromFrame the target goes to the very top.
     */
    public void bringFrameToFront(String frameName, String fromFrame) {
        if (MDTextUtil.isEmpty(frameName)) {
            return;
        }
        if (frames != null && frames.containsKey(frameName)) {
            View toFrameView = frames.get(frameName);
            if (toFrameView.getVisibility() == View.GONE) {
                toFrameView.setVisibility(View.VISIBLE);
            }
            //判空是否有fromFrame
            if (!MDTextUtil.isEmpty(fromFrame) && frames.containsKey(fromFrame)) {
                View fromFrameView = frames.get(fromFrame);
                int fromIndex = viewContanier.indexOfChild(fromFrameView);
                int toIndex = viewContanier.indexOfChild(toFrameView);
                int newIndex = fromIndex + 1;
                if (newIndex == toIndex) {
                    return;
                }
                viewContanier.removeView(toFrameView);
                if (toIndex > fromIndex) {
                    //fromIndex before toIndex
                    newIndex = fromIndex + 1;
                } else {
                    newIndex = fromIndex;
                }
                //将to移到from的上一层
                viewContanier.addView(toFrameView, newIndex);
            } else {
                viewContanier.bringChildToFront(toFrameView);
                viewContanier.invalidate();
            }
        }
    }

    /**
     * With a known fromFrame, the target is moved just below it. For example, with children [main,
     * A, B, C], sending C below A gives [main, C, A, B], and sending A below C re-adds it at index
     * 2 and gives [main, B, A, C]. Without fromFrame the frame is put at index 1, so child 0 (the
     * title bar, or the main browser when there is no bar) stays at the bottom.
     */
    public void sendFrameToBack(String frameName, String fromFrame) {
        if (MDTextUtil.isEmpty(frameName)) {
            return;
        }
        if (frames != null && frames.containsKey(frameName)) {
            View toFrameView = frames.get(frameName);
            if (!MDTextUtil.isEmpty(fromFrame) && frames.containsKey(fromFrame)) {
                View fromFrameView = frames.get(fromFrame);
                int fromIndex = viewContanier.indexOfChild(fromFrameView);
                int toIndex = viewContanier.indexOfChild(toFrameView);
                //判断是否已处于from的前一个view
                if (toIndex + 1 == fromIndex) {
                    return;
                }
                viewContanier.removeView(toFrameView);
                int newIndex = fromIndex;
                if (toIndex < fromIndex) {
                    if (fromIndex == 1) {
                        newIndex = 1;
                    } else {
                        newIndex = fromIndex - 1;
                    }
                }
                viewContanier.addView(toFrameView, newIndex);
            } else {
                viewContanier.removeView(toFrameView);
                viewContanier.addView(toFrameView, 1);
            }
        }
    }

    /**
     * Removes the frame from the map and the container, then unregisters its webview. The registry
     * prefix used is the previous window's tag, or the frame name itself when there is no previous
     * window.
     */
    public void closeFrame(String frameName) {
        if (MDTextUtil.isEmpty(frameName)) {
            return;
        }
        if (frames != null && frames.containsKey(frameName)) {
            MDBrowser mdBrowser = frames.get(frameName);
            frames.remove(frameName);
            viewContanier.removeView(mdBrowser);
            String preWindowName = getPreWindowName() != null ? getPreWindowName() : frameName;
            WebViewRegistry.removeWebview(preWindowName, frameName);
        }
    }

    /**
     * 设置属性值:windowparam 和webview 相关设置属性
     *
     * @param windowParam
     */
    public void setFrameAttr(WindowParam windowParam, JSONObject mdWebViewParams) {
        // Nameless or unknown frames are ignored. hidden maps to GONE, otherwise VISIBLE, and the
        // webview attributes are always applied to a frame that is found.
        if (MDTextUtil.isEmpty(windowParam.name)) {
            return;
        }
        MDBrowser frame = frames.get(windowParam.name);
        if (frame == null) {
            return;
        }
        if (windowParam.hidden) {
            frame.setVisibility(View.GONE);
        } else {
            frame.setVisibility(View.VISIBLE);
        }
        frame.getMdWebview().setWebviewAttr(mdWebViewParams);

        // Without a rect only visibility and attributes change, and the layout stays as it was.
        if (windowParam.rect == null) {
            return;
        }

        //frameGroup中的frame不修改布局参数
        if (frameGroups != null) {
            for (HashMap<String, MDBrowser> group : frameGroups.values()) {
                if (group.containsKey(windowParam.name)) {
                    return;
                }
            }
        }
        LayoutParams layoutParams = getFrameLayoutParams(windowParam.rect);
        frame.setLayoutParams(layoutParams);
        // 强制跟新
        frame.requestLayout();
    }

    /**
     * The calling page's callback fires when the animation ends. No callback fires when the name is
     * empty or unknown.
     */
    public void doFrameAnimation(FrameAnimation frameAnimation, String callbackId, final MDWebview caller) {
        // The lookup covers only the frames map, which includes group members, so the main browser
        // cannot be animated here. The callback goes to the caller webview, not to the animated
        // frame.
        if (frameAnimation == null) {
            return;
        }
        if (MDTextUtil.isEmpty(frameAnimation.name)) {
            return;
        }
        if (!frames.containsKey(frameAnimation.name)) {
            return;
        }
        final MDBrowser mdBrowser = frames.get(frameAnimation.name);
        Animation animation = MDAnimation.makeFrameAnimation(frameAnimation);
        // The callback carries only the id, with no data.
        final CallbackInfo callbackInfo = new CallbackInfo();
        callbackInfo.callbackId = callbackId;
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                caller.excuteCallback(callbackInfo);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mdBrowser.startAnimation(animation);
    }

    /**
     * 从缓存中获取Frame加载
     *
     * @param windowParam
     */
    public void setFrameGroupIndex(WindowParam windowParam) {
        // The group must exist and have a pager. The index is clamped to [0, size-1]: with 3
        // frames, 7 becomes 2 and -1 becomes 0. The page is switched with or without animation
        // according to scroll, and the browser at that position in the adapter is then reloaded
        // from its current URL or refreshed through handleFromCache.
        if (windowParam == null) {
            return;
        }
        HashMap<String, MDBrowser> hashMap = frameGroups == null ? null : frameGroups.get(windowParam.name);
        if (hashMap == null || hashMap.size() == 0) {
            return;
        }
        ViewPager viewPager = viewPagers.get(windowParam.name);
        if (viewPager == null) {
            return;
        }
        //设置index
        int index = windowParam.index;
        if (index < 0) {
            index = 0;
        }
        if (index > hashMap.size() - 1) {
            index = hashMap.size() - 1;
        }
        //切换页面
        if (windowParam.scroll) {
            viewPager.setCurrentItem(index, true);
        } else {
            viewPager.setCurrentItem(index, false);
        }
        //获取当前的显示的frame是否需要刷新
        MDBrowser mdBrowser = ((BrowserPagerAdapter) viewPager.getAdapter()).browsers.get(index);
        MDWebview mdWebview = mdBrowser.getMdWebview();
        String curUrl = mdWebview.getUrl();
        if (windowParam.reload) {
            mdWebview.loadUrl(curUrl);
        } else {
            handleFromCache(mdWebview, windowParam);
        }
    }

    /**
     * 设置属性值:windowparam 和webview 相关设置属性
     *
     * @param windowParam
     */
    public void setFrameGroupAttr(WindowParam windowParam) {
        // The cast holds because every pager in viewPagers is made by getViewPager. Visibility
        // changes only when it differs from the current state. scrollEnabled is applied on each
        // call, and the rect only when one is given.
        MyViewPager viewPager = (MyViewPager) viewPagers.get(windowParam.name);
        if (viewPager == null) {
            return;
        }
        if (windowParam.hidden && viewPager.getVisibility() == View.VISIBLE) {
            viewPager.setVisibility(View.GONE);
        } else if (!windowParam.hidden && viewPager.getVisibility() == View.GONE) {
            viewPager.setVisibility(View.VISIBLE);
        }

        viewPager.setCanScroll(windowParam.scrollEnabled);

        if (windowParam.rect != null) {
            LayoutParams layoutParams = getFrameLayoutParams(windowParam.rect);
            viewPager.setLayoutParams(layoutParams);
            // 强制跟新
            viewPager.requestLayout();
        }
    }

    /**
     * Does nothing when the name is empty, unknown or has no pager. Otherwise the pager leaves the
     * container and the group entry is dropped.
     */
    public void closeFrameGroup(String name) {
        if (MDTextUtil.isEmpty(name)) {
            return;
        }
        if (frameGroups != null && frameGroups.containsKey(name)) {
            ViewPager pager = viewPagers.remove(name);
            if (pager == null) {
                return;
            }
            viewContanier.removeView(pager);
            frameGroups.remove(name);
        }
    }

    /**
     * Opening a name that is already a group returns at once, and the earlier callback is kept.
     * The callback fields are set before getViewPager because the pager captures them. Each member
     * browser fills its page, is stored in the group map and in frames, and starts loading right
     * away.
     */
    public void openFrameGroup(WindowParam windowParam, String eventName, String callbackId) {
        if (frameGroups == null) {
            frameGroups = new HashMap<>();
        }
        if (viewPagers == null) {
            viewPagers = new HashMap<>();
        }
        if (frameGroups.containsKey(windowParam.name)) {// exist
            return;
        }
        callbackInfoFrameGroup = new CallbackInfo();
        callbackInfoFrameGroup.callbackId = callbackId;
        callbackInfoFrameGroup.name = eventName;
        MyViewPager viewPager = getViewPager(windowParam);
        addViewRelation(windowParam.frameRelation, viewPager);
        viewPagers.put(windowParam.name, viewPager);
        // groupFrames holds the frame list of the most recently opened group.
        groupFrames = windowParam.frames;
        List<MDBrowser> datas = new ArrayList<>();
        HashMap<String, MDBrowser> frameGroupWeb = new HashMap<>();
        for (WindowParam frame : windowParam.frames) {
            MDBrowser mdBrowser = getMDBrowser(frame);
            LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mdBrowser.setLayoutParams(layoutParams);
            frameGroupWeb.put(frame.name, mdBrowser);
            datas.add(mdBrowser);
            frames.put(frame.name, mdBrowser);
            // new mdwebview load url ;
            mdBrowser.getMdWebview().loadUrl(frame.realUrl);
        }
        frameGroups.put(windowParam.name, frameGroupWeb);
        //set max
        viewPager.setOffscreenPageLimit(datas.size());
        //bind adapter index
        BrowserPagerAdapter adapter = new BrowserPagerAdapter(datas);
        viewPager.setAdapter(adapter);
        // The start page is clamped the same way as in setFrameGroupIndex: with 4 frames, an index
        // of 9 becomes 3.
        int index = windowParam.index;
        if (index < 0) {
            index = 0;
        }
        if (index > datas.size() - 1) {
            index = datas.size() - 1;
        }
        viewPager.setCurrentItem(index);
    }

    /**
     * Only names found in frames can serve as a target. A missing relation, an empty name or an
     * unknown name puts the view on top of the container.
     */
    private void addViewRelation(FrameRelation relation, View view) {
        if (relation == null || MDTextUtil.isEmpty(relation.name) || frames == null || !frames.containsKey(relation.name)) {
            viewContanier.addView(view);
            return;
        }
        MDBrowser mdBrowser = frames.get(relation.name);
        int index = viewContanier.indexOfChild(mdBrowser);
        // "above" inserts right after the target. "below" takes the target out and re-adds it at
        // index + 1, so the new view ends up just under it. Any other type value adds it on top.
        if (relation.type.equals("above")) {
            viewContanier.addView(view, index + 1);
        } else if (relation.type.equals("below")) {
            // For example, with [main, A] and target A at index 1: A is removed, the new view goes
            // in at 1 and A comes back at 2, which gives [main, V, A].
            viewContanier.removeView(mdBrowser);
            viewContanier.addView(view, index);
            viewContanier.addView(mdBrowser, index + 1);
        } else {
            viewContanier.addView(view);
        }
    }

    /**
     * An empty window name targets this window. Otherwise the fragment manager finds the window by
     * name, and an unknown name runs nothing.
     */
    public void execScript(final String name, final String frameName, final String script) {
        MDWindow winFragment;
        if (MDTextUtil.isEmpty(name)) {
            winFragment = this;
        } else {
            winFragment = mdFragmentManager.findWindowFragment(name);
        }
        if (winFragment == null) {
            return;
        }
        execScript(winFragment, frameName, script);
    }

    /**
     * An empty frame name runs the script in the target window's main browser. Otherwise that
     * window's frames are searched first, then each of its groups in map order. When no browser is
     * found, the script is dropped without notice.
     */
    private void execScript(MDWindow winFragment, String frameName, String script) {
        MDBrowser execBrowser = null;
        //window
        if (MDTextUtil.isEmpty(frameName)) {
            execBrowser = winFragment.getMainMDBrowser();
        } else {
            HashMap<String, MDBrowser> frames = winFragment.getFrames();
            HashMap<String, HashMap<String, MDBrowser>> frameGroups = winFragment.getFrameGroups();
            execBrowser = frames.get(frameName);
            if (execBrowser == null) {
                //try find javascript frame group
                if (frameGroups != null) {
                    for (Map.Entry<String, HashMap<String, MDBrowser>> entry : frameGroups.entrySet()) {
                        HashMap<String, MDBrowser> frameGroup = entry.getValue();
                        if (frameGroup == null) {
                            continue;
                        }
                        execBrowser = frameGroup.get(frameName);
                        if (execBrowser != null) {
                            break;
                        }
                    }
                }
            }
        }
        if (execBrowser != null) {
            ScriptInjector.execute(execBrowser.getMdWebview(), script);
        }
    }

    /**
     * Returns the tag of the window below this one, or null when there is none.
     */
    private String getPreWindowName() {
        MDWindow preFragment = mdFragmentManager.getPreWindowFragment();
        String preWindowName = null;
        if (preFragment != null) {
            preWindowName = preFragment.getTag();
        }
        return preWindowName;
    }

    private MDBrowser getMDBrowser(WindowParam windowParam) {
        return getMDBrowser(windowParam, false);
    }

    /**
     * Without reload, a webview registered under (name, name) is reused. It is detached, rebound
     * to this window, marked as from cache, emptied of child views and sent its page params, and
     * its URL is not reloaded here. Otherwise a pooled webview is set up and registered, but only
     * when the name is non-empty. The post runs after layout, because width and height read 0
     * before the first layout pass.
     */
    private MDBrowser getMDBrowser(final WindowParam windowParam, boolean isWin) {
        long startTime = System.currentTimeMillis();
        String prefix = windowParam.name;
        final MDBrowser mdBrowser = new MDBrowser(mActivity.getApplicationContext());
        MDWebview mdWebview;

        if (!windowParam.reload && (mdWebview = WebViewRegistry.find(prefix, windowParam.name)) != null) { //非强制刷新，复用缓存
            mdWebview = removeParent(mdWebview);
            mdWebview.setMDWindow(this);
            mdWebview.setFromCache(true);
            mdWebview.setPageParams(windowParam.mdpageParams);
            mdWebview.removeAllViews();
            handleFromCache(mdWebview, windowParam);
        } else { //强制刷新或无缓存
            mdWebview = WebViewPool.getInstance().obtainWebView(this);
            if (isWin)
                mdWebview.setWindow(true);

            mdWebview.setName(windowParam.name);
            mdWebview.setPageParams(windowParam.mdpageParams);
            if (!TextUtils.isEmpty(prefix))
                WebViewRegistry.register(prefix, windowParam.name, mdWebview);
        }

        mdBrowser.addMdWebview(mdWebview);
        mdWebview.setMdBrowser(mdBrowser);
        mdWebview.setWebivewInfo(windowParam);

        //布局完成后记录frame的宽高
        mdBrowser.post(new Runnable() {
            @Override
            public void run() {
                mdBrowser.getMdWebview().setFrameHeight(mdBrowser.getHeight());
                mdBrowser.getMdWebview().setFrameWidth(mdBrowser.getWidth());
            }
        });

        long endTime = System.currentTimeMillis();
        long usetime = endTime - startTime;
        Logger.log("", 1, "instanc Md browser cust time :" + usetime, 0);
        return mdBrowser;
    }

    /**
     * 从缓存中拿出新的参数，更新到当前页面
     *
     * @param mdWebview
     * @param windowParam
     */
    private void handleFromCache(MDWebview mdWebview, WindowParam windowParam) {
        ScriptInjector.setVariable(mdWebview, "pageParam", mdWebview.getPageParams());
        ScriptInjector.fireEvent(mdWebview, EventNames.VIEW_APPEAR);
    }

    /**
     * Returns the live map, not a copy. execScript reads it from other window instances.
     */
    public HashMap<String, MDBrowser> getFrames() {
        return frames;
    }

    public HashMap<String, HashMap<String, MDBrowser>> getFrameGroups() {
        return frameGroups;
    }

    /**
     * Only pagers built here are stored in viewPagers. scrollEnabled false turns paging off, while
     * true leaves MyViewPager's default in place.
     */
    private MyViewPager getViewPager(final WindowParam windowParam) {
        // this group's callback, set just before by openFrameGroup
        final CallbackInfo callbackInfoFrameGroup = this.callbackInfoFrameGroup;
        MyViewPager viewPager = new MyViewPager(mActivity);
        if (!windowParam.scrollEnabled) {
            viewPager.setCanScroll(false);
        }
        viewPager.setLayoutParams(getFrameLayoutParams(windowParam.rect));
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                //回调到h5
                if (callbackInfoFrameGroup == null) {
                    return;
                }
                MDWebview mdWebview = null;
                // The callback's name, filled from openFrameGroup's eventName, has to match the
                // main webview's name or a key in frames. Otherwise nothing is sent.
                if (callbackInfoFrameGroup.name.equals(mainMdBrowser.getMdWebview().getName())) {
                    mdWebview = mainMdBrowser.getMdWebview();
                } else if (frames.get(callbackInfoFrameGroup.name) != null) {
                    MDBrowser mdBrowser = frames.get(callbackInfoFrameGroup.name);
                    mdWebview = mdBrowser.getMdWebview();
                }

                if (mdWebview == null) {
                    return;
                }
                JSONObject jsonObject = new JSONObject();
                // frame name in page order
                try {
                    jsonObject.put("name", windowParam.frames.get(position).name);
                    jsonObject.put("index", position);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callbackInfoFrameGroup.data = jsonObject.toString();
                mdWebview.excuteCallback(callbackInfoFrameGroup);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        return viewPager;
    }

    /**
     * A null rect is replaced by a fresh Rect. A width or height that parses to 0 becomes
     * MATCH_PARENT. A non-zero marginTop wins over y, and marginLeft over x: x 10 with marginLeft
     * 0 gives a left margin of parseCssPx(10), while x 10 with marginLeft 20 gives parseCssPx(20).
     */
    private LayoutParams getFrameLayoutParams(Rect rect) {
        if (rect == null) {
            rect = new Rect();
        }
        int width = MDNativeUtils.parseCssPx(rect.w, mActivity.getApplicationContext());
        int height = MDNativeUtils.parseCssPx(rect.h, mActivity.getApplicationContext());
        if (width == 0) {
            width = LayoutParams.MATCH_PARENT;
        }
        if (height == 0) {
            height = LayoutParams.MATCH_PARENT;
        }
        LayoutParams params = new LayoutParams(width, height);
        int topMargin = rect.marginTop == 0 ? rect.y : rect.marginTop;
        int leftMargin = rect.marginLeft == 0 ? rect.x : rect.marginLeft;
        params.topMargin = MDNativeUtils.parseCssPx(topMargin, mActivity.getApplicationContext());
        params.leftMargin = MDNativeUtils.parseCssPx(leftMargin, mActivity.getApplicationContext());
        params.bottomMargin = MDNativeUtils.parseCssPx(rect.marginBottom, mActivity.getApplicationContext());
        params.rightMargin = MDNativeUtils.parseCssPx(rect.marginRight, mActivity.getApplicationContext());
        return params;
    }

    /**
     * Adds the view as the container's topmost child, so it is drawn over every browser and frame.
     */
    public void insertViewToCurWindow(View view, FrameLayout.LayoutParams layoutParams) {
        viewContanier.addView(view, layoutParams);
    }

    /**
     * Only the width, height, leftMargin and topMargin carry over, as AbsoluteLayout x and y.
     * Right and bottom margins and gravity are dropped. Nothing happens when no webview matches
     * the name.
     */
    public void insertViewToWebview(View view, FrameLayout.LayoutParams layoutParams, String frameName) {
        MDWebview mdWebview = getMDWebview(frameName);
        if (mdWebview != null) {
            mdWebview.addView(view, new AbsoluteLayout.LayoutParams(layoutParams.width, layoutParams.height, layoutParams.leftMargin, layoutParams.topMargin));
        }
    }

    public void removeFromWebview(View view, String windowName) {
        MDWebview mdWebview = getMDWebview(windowName);
        if (mdWebview != null && view != null) {
            mdWebview.removeView(view);
        }
    }

    /**
     * An empty name gives the main webview. Otherwise frames is checked first, and a match in any
     * group replaces that result. An unknown name returns null.
     */
    private MDWebview getMDWebview(String windowName) {
        MDWebview mdWebview;
        if (TextUtils.isEmpty(windowName)) {
            mdWebview = getMainWebview();
        } else {
            if (frames != null && frames.keySet().contains(windowName)) {
                mdWebview = frames.get(windowName).getMdWebview();
            } else {
                mdWebview = null;
            }
            if (frameGroups != null) {
                for (String key : frameGroups.keySet()) {
                    HashMap<String, MDBrowser> browserHashMap = frameGroups.get(key);
                    if (browserHashMap.containsKey(windowName)) {
                        mdWebview = browserHashMap.get(windowName).getMdWebview();
                        break;
                    }
                }
            }
        }
        return mdWebview;
    }

    /**
     * A null view is ignored. A view that is not in the container is left as it is.
     */
    public void removeViewFromCurWindow(View view) {
        if (view != null) {
            viewContanier.removeView(view);
        }
    }

    @Override
    public void openWindow(WindowParam windowParam) {
        super.openWindow(windowParam);
    }

    /**
     * The page views are the browsers themselves, so isViewFromObject compares identity.
     * instantiateItem first detaches a browser from any earlier parent, since a view cannot be
     * added to two parents.
     */
    static class BrowserPagerAdapter extends PagerAdapter {
        List<MDBrowser> browsers;

        public BrowserPagerAdapter(List<MDBrowser> browsers) {
            this.browsers = browsers;
        }

        @Override
        public int getCount() {
            // A null list reports zero pages.
            return browsers == null ? 0 : browsers.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            MDBrowser mdBrowser = browsers.get(position);
            if (mdBrowser.getParent() == null) {
                container.addView(mdBrowser);
            } else {
                ViewGroup parent = (ViewGroup) mdBrowser.getParent();
                parent.removeView(mdBrowser);
                container.addView(mdBrowser);
            }
            return mdBrowser;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes by position from the same list, so the list must not change while the
            // adapter is in use.
            container.removeView(browsers.get(position));
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * Sends the view-disappear event to the main webview, to each browser in frames and to each
     * browser in every group.
     */
    @Override
    protected void handleViewDisapper() {
        //获取到当前的webview，执行disapper
        MDWebview mainMDWebivew = getMainWebview();
        excuteViewDisapper(mainMDWebivew);
        //获取当前下面所有的frame
        if (frames != null) {
            for (Map.Entry<String, MDBrowser> entry : frames.entrySet()) {
                MDBrowser value = entry.getValue();
                excuteViewDisapper(value.getMdWebview());
            }
        }
        if (frameGroups != null) {
            for (Map.Entry<String, HashMap<String, MDBrowser>> group : frameGroups.entrySet()) {
                HashMap<String, MDBrowser> value = group.getValue();

                for (Map.Entry<String, MDBrowser> entry : value.entrySet()) {
                    MDBrowser newValue = entry.getValue();
                    excuteViewDisapper(newValue.getMdWebview());
                }
            }
        }
    }

    private void excuteViewDisapper(MDWebview mainMDWebivew) {
        // Runs through the same ScriptInjector.execute entry that execScript uses.
        ScriptInjector.execute(mainMDWebivew, EventNames.VIEW_DISAPPEAR);
    }

    /**
     * One-shot registration. onActivityResult clears the set after delivering a result.
     */
    public void registerFragmetForResult(MDModule module) {
        if (onResultModuleLists == null) {
            onResultModuleLists = new HashSet<>();
        }
        onResultModuleLists.add(module);
    }

    /**
     * Registers with the hosting activity instead of this fragment.
     */
    public void registerAcitvityForResult(MDModule module) {
        mActivity.registerAcitvityForResult(module);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each registered module gets the result whatever its requestCode is, in HashSet order,
        // and then all registrations are cleared.
        super.onActivityResult(requestCode, resultCode, data);
        if (onResultModuleLists != null) {
            for (MDModule module : onResultModuleLists) {
                module.onActivityResult(requestCode, resultCode, data);
            }
            onResultModuleLists.clear();
        }
    }

    /**
     * The name is resolved only among frames and group members, never the main webview. An unknown
     * name returns false.
     */
    public boolean canGoBack(String name) {
        MDWebview webview = getWebviewByName(name);
        if (webview != null) {
            return webview.canGoBack();
        }
        return false;
    }

    /**
     * When the name matches no frame, the given webview goes back instead, so it must be non-null
     * in that case.
     */
    public void goBack(String name, MDWebview mdWebview) {
        MDWebview webview = getWebviewByName(name);
        if (webview != null) {
            webview.goBack();
        } else {
            mdWebview.goBack();
        }
    }

    public boolean canGoForward(String name) {
        MDWebview webview = getWebviewByName(name);
        if (webview != null) {
            return webview.canGoForward();
        }
        return false;
    }

    /**
     * An unknown name does nothing.
     */
    public void goForward(String name) {
        MDWebview webview = getWebviewByName(name);
        if (webview != null) {
            webview.goForward();
        }
    }

    /**
     * Checks frames first, then each group in map order, and returns null when the name is found
     * in neither.
     */
    private MDWebview getWebviewByName(String name) {
        MDWebview webview = null;
        if (frames != null && frames.containsKey(name)) {
            MDBrowser mdBrowser = frames.get(name);
            webview = mdBrowser.getMdWebview();
            return webview;
        }

        if (frameGroups != null) {
            for (Map.Entry<String, HashMap<String, MDBrowser>> entry : frameGroups.entrySet()) {
                HashMap<String, MDBrowser> sValue = entry.getValue();
                if (sValue.containsKey(name)) {
                    MDBrowser mdBrowser = sValue.get(name);
                    webview = mdBrowser.getMdWebview();
                    return webview;
                }
            }
        }
        return webview;
    }

    //================================Alert===================================
    public void registerReceiver(BroadcastReceiver receiver, IntentFilter intentFilter) {

    }

    @Override
    protected void onFragmentShow() {
        super.onFragmentShow();
        if (mDialogStack != null) {
            mDialogStack.showTop();
        }
    }

    @Override
    public void onDestroyView() {
        // Clears every queued dialog and drops the queue, so dialogs do not outlive the view.
        // getmDialogStack builds a new one on demand.
        super.onDestroyView();
        if (mDialogStack != null) {
            mDialogStack.clearAll();
            mDialogStack = null;
        }
    }

    public void alert(UIAlertParam param, final Context context) {
        // Passes fragmentIsShow so the queue knows whether this window is currently shown when the
        // alert is queued.
        getmDialogStack().enqueueAlert(param, context, fragmentIsShow);
    }


    /**
     * 确认对话框
     *
     * @param param
     * @param context
     * @param callback
     */
    public void confirm(UIAlertParam param, final Context context, DialogFactory.ButtonCallback callback) {
        // Same queue as alert, with a button callback for the user's choice.
        getmDialogStack().enqueueAlertWithCallback(param, context, callback, fragmentIsShow);
    }

    /**
     * 提示对话框
     *
     * @param param
     * @param context
     * @param callback
     * @param watcher
     */
    public void prompt(UIPromptParam param, final Context context, DialogFactory.ButtonCallback callback, TextWatcher watcher) {
        // Same queue as alert, with a text watcher for the input field as well as the button
        // callback.
        getmDialogStack().enqueuePrompt(param, context, callback, watcher, fragmentIsShow);

    }

    /**
     * Maps fragment transits to animation styles: open gives 1 for the entering fragment and 2 for
     * the exiting one, close gives 3 for entering and 4 for exiting, and any other transit gives
     * -1, which onCreateAnimation treats like 1 and 4.
     */
    private int transitToIndex(int transit, boolean enter) {
        int style = -1;
        switch (transit) {
            case 8194: // FragmentTransaction.TRANSIT_FRAGMENT_CLOSE
                if (enter) {
                    style = 3;
                } else {
                    style = 4;
                }
                break;
            case 4097: // FragmentTransaction.TRANSIT_FRAGMENT_OPEN
                if (enter) {
                    style = 1;
                } else {
                    style = 2;
                }
                break;
        }
        return style;
    }

}
