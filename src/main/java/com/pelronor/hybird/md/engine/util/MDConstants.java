/*
 * Holds the engine's shared constants and its process-wide mutable state as public static fields.
 * Of the four loading-mode flags, only PATH_REALSE starts on; MDConfigLoad.checkVersion changes
 * them, and loadConfigInfo reads ISAPPLOADER and PATH_MODULE to pick where config.json is read
 * from. Static initialisers fill the list of system event names and the map from privacy
 * permission names to drawable ids when the class is first used. The INTER_ keys are the curve
 * names that MDAnimation turns into interpolators.
 */
package com.pelronor.hybird.md.engine.util;

import android.database.sqlite.SQLiteDatabase;

import com.pelronor.IWinClose;
import com.pelronor.mdmodule.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class MDConstants {
	/**
	 * 加载引擎的应用方式，作为一个独立包加载
	 */
	public static boolean ISAPPLOADER = false;

	/**
	 * 加载引擎的应用方式，作为widget加载<br>
	 * 在assets/widget/目录下
	 */
	public static boolean PATH_MODULE = false;

	/**
	 * 加载引擎的应用方式，通过widget.zip加载<br>
	 * 在assets中 widget.zip压缩包
	 */
	public static boolean PATH_REALSE = true;

	/**
	 * 加载引擎的应用方式，assets中没有widget时使用
	 */
	public static boolean PATH_LOADER = false;


	public static final String ENGINE_VERSION = "2.0.9_20170120_01";

	/**
	 * Mutable defaults that other code can overwrite at run time; the title colour is a #RRGGBB
	 * hex string.
	 */
	public static String FRAME_BACKGROUNDCOLOR = "transparent";
	public static String DEFALUTTITLEBG = "#03a9f4";
	/**
	 * 非root页面标识
	 */
	public static final String KEY_FRAGMENT_ISROOT = "isroot";

	public static final String KEY_FRAGMENT_BUNDLE = "WindowParam";

	public final static int CONTAINERVIEWID = 0x10001;
	public static final String ROOTWINDOWNAME = "root";

	public final static String FLAG_CUS_GLOABLE_EVENT = "event";
	public final static String FLAG_CUS_GLOABLE_EVENT_DATA = "eventData";

	/**
	 * Lower-case HTTP method names.
	 */
	public final static String METHOD_GET = "get";
	public final static String METHOD_POST = "post";
	public final static String METHOD_PUT = "put";
	public final static String METHOD_HEAD = "head";
	public final static String METHOD_DELETE = "delete";

	public static final int STATUS_BAR_HEIGHT = 20;

	public static final int TITLE_BAR_HEIGHT = 50;
	public static int NAVIGATIONBAR_BAR_HEIGHT = 0;

	public final static String PROGRESS_TYP_BAR = "progressbar";
	public final static String PROGRESS_TYP_CIRCLE = "circle";

	public static int THRESHOLDTOP = -1; // piexls
	public static int THRESHOLDBOTTOM = -1; // piexls

	public static final String SYSTEM_INFO = "android";

	/**
	 * Every SYS_EVENT_ constant is also added to SYSTEMEVENTES in the static block below.
	 */
	public final static String SYS_EVENT_KEYBOARDSHOW = "keyboardshow";
	public final static String SYS_EVENT_KEYBOARDHIDE = "keyboardhide";
	public final static String SYS_EVENT_KEYBMENU = "keymenu"; // 配置键

	public final static String SYS_EVENT_OFFLINE = "offline"; // 离线
	public final static String SYS_EVENT_ONLINE = "online"; // 在线
	public final static String SYS_EVENT_PAUSE = "pause"; // 暂停
	public final static String SYS_EVENT_RESUME = "resume"; // 恢复

	public final static String SYS_EVENT_SCROLLTOTOP = "scrolltotop"; // 滑动到顶部
	public final static String SYS_EVENT_SCROLLTOBOTTOM = "scrolltobottom"; // 滑动到底部

	public final static String SYS_EVENT_ONREFRESH = "onRefresh"; // 下拉刷新
	public final static String SYS_EVENT_LOADMORE = "onLoadMore"; // 上拉加载

	public final static String SYS_EVENT_NOTIFYCLICKED = "notifyclicked"; // 通知推送点击事件
	/**
	 * The same string as SYS_EVENT_NOTIFYCLICKED, so a comparison against either one matches the
	 * same value.
	 */
	public final static String ACTON_JPUSH_EVENT = "notifyclicked";
	public final static String ACTON_JPUSH = "jpush";
	public final static String ACTON_JPUSH_DATA = "jpushData";

	public final static String SYS_EVENT_RIGHTBTNCLICKED = "navrightclicked"; // 导航右边按钮点击事件
	public final static String SYS_EVENT_LEFTBTNCLICKED = "navleftclicked"; //// 导航左边按钮点击事件
	public final static String SYS_EVENT_CLOSEBTNCLICKED = "navcloseclicked";

	public final static String SYS_EVENT_SWIPEUP = "swipeup";
	public final static String SYS_EVENT_SWIPEDOWN = "swipedown";
	public final static String SYS_EVENT_SWIPELEFT = "swipeleft";
	public final static String SYS_EVENT_SWIPERIGHT = "swiperight";

	public final static String SYS_EVENT_SHAKE = "shake"; // 摇一摇

	public final static String SYS_EVENT_KEYBACK = "keyback";

	/**
	 * The static block adds all 21 SYS_EVENT_ names, keyback first; the list stays public and can
	 * be changed later.
	 */
	public static ArrayList<String> SYSTEMEVENTES = new ArrayList<String>();
	static {
		SYSTEMEVENTES.add(SYS_EVENT_KEYBACK);
		SYSTEMEVENTES.add(SYS_EVENT_KEYBOARDSHOW);
		SYSTEMEVENTES.add(SYS_EVENT_KEYBOARDHIDE);
		SYSTEMEVENTES.add(SYS_EVENT_KEYBMENU);

		SYSTEMEVENTES.add(SYS_EVENT_OFFLINE);
		SYSTEMEVENTES.add(SYS_EVENT_ONLINE);
		SYSTEMEVENTES.add(SYS_EVENT_PAUSE);
		SYSTEMEVENTES.add(SYS_EVENT_RESUME);

		SYSTEMEVENTES.add(SYS_EVENT_SCROLLTOTOP);
		SYSTEMEVENTES.add(SYS_EVENT_SCROLLTOBOTTOM);

		SYSTEMEVENTES.add(SYS_EVENT_ONREFRESH);
		SYSTEMEVENTES.add(SYS_EVENT_LOADMORE);

		SYSTEMEVENTES.add(SYS_EVENT_NOTIFYCLICKED);

		SYSTEMEVENTES.add(SYS_EVENT_RIGHTBTNCLICKED);
		SYSTEMEVENTES.add(SYS_EVENT_LEFTBTNCLICKED);
		SYSTEMEVENTES.add(SYS_EVENT_CLOSEBTNCLICKED);

		SYSTEMEVENTES.add(SYS_EVENT_SWIPEUP);
		SYSTEMEVENTES.add(SYS_EVENT_SWIPEDOWN);
		SYSTEMEVENTES.add(SYS_EVENT_SWIPELEFT);
		SYSTEMEVENTES.add(SYS_EVENT_SWIPERIGHT);

		SYSTEMEVENTES.add(SYS_EVENT_SHAKE);

	}

	/** app启动的 一些公共分享数据 */
	public static Map<String, SQLiteDatabase> dbMap = new HashMap<String, SQLiteDatabase>();

	public final static String UMS_URL = "http://203.0.113.10:9089/md_count/index.php?/ums";

	/**
	 * Three distinct download state codes, 0, 1 and 2.
	 */
	public static final int DOWNLOAD_ING = 0;
	public static final int DOWNLOAD_SUCCESS = 1;
	public static final int DOWNLOAD_FAILED = 2;

	/**
	 * Title-bar button width bounds, 50 at least and 60 at most.
	 */
	public final static int MIN_TITLE_BAR_BTN_WIDTH = 50;
	public final static int MAX_TITLE_BAR_BTN_WIDTH = 60;

	/**
	 * 屏幕方向
	 */
	public final static String SCREEN_PORTRAIT = "portrait";
	public final static String SCREEN_PORTRAITUPSIDEDOWN = "portraitUpsideDown";
	public final static String SCREEN_LANDSCAPELEFT = "landscapeLeft";
	public final static String SCREEN_LANDSCAPERIGHT = "landscapeRight";

	public final static String SCREEN_UNKNOWN = "unknown";
	public static boolean ORIENTATION = false;
	/**
	 * Starts empty; nothing in this class puts entries in it.
	 */
	public static HashMap<String, Integer> orientationMap = new HashMap<String, Integer>();

	/**
	 * windiow 动画插入器
	 */
	public final static String INTER_EASEIN = "easein";
	/**
	 * Together with INTER_EASEIN, these are the keys MDAnimation.getInterpolator matches: easein
	 * accelerates, easeout decelerates and easeinout does both, while linear and any other string
	 * give a constant rate.
	 */
	public final static String INTER_EASEOUT = "easeout";
	public final static String INTER_EASEINOUT = "easeinout";
	public final static String INTER_LINEAR = "linear";

	public static final String BTN_TYPE_TXT = "txt";
	public static final String BTN_TYPE_IMG = "img";

	public static final String BTN_IMG_MORE = "more";
	public static final String BTN_IMG_CLOSE = "close";
	public static final String BTN_IMG_BACK = "back";
	public static final String BTN_IMG_ADD = "add";
	
	public static final String ACTION_HTML_LOAD_FINISH = "com.pelronor.html.loadingfinish";
	public static final String ACTION_SPLASH_FINISH = "com.pelronor.splashfinish";
	public static final String ACTION_CUS_GLOABLE_EVENT = "com.pelronor.gloable.event";
	public static final String ACTION_MANUAL_CLOSE = "com.pelronor.manualclose";
	public static final String ACTON_SENDLOACALNOTIFICATION = "com.pelronor.sendLocalNotification";
	
	/**
	 * 使用权限
	 */
	public static Set<String> apiPermissSet = new HashSet<String>();
	/**
	 * 使用权限的次数
	 */
	public static Map<String, String> apiPermissSetTime = new HashMap<String, String>();
	/**
	  * 描述：隐私权限
	  */
	public static String PERMISSCONTENT = "PERMISS_CONTENT";

	/**
	 * The static block below fills it with five permission names, each mapped to a drawable
	 * resource id from the module's R class.
	 */
	public static Map<String, Integer> privacyIcons = new HashMap<String, Integer>();
	static {
		// 隐私权限icon
		privacyIcons.put("CAMERA", R.drawable.pri_camera);
		privacyIcons.put("CONTACTS", R.drawable.pri_plist);
		privacyIcons.put("LOCATION", R.drawable.pri_location);
		privacyIcons.put("MICROPHONE", R.drawable.pri_microphone);
		privacyIcons.put("STORAGE", R.drawable.pri_ablum);
	}

	/**
	 * A single shared IWinClose reference, null until some code assigns it.
	 */
	public static IWinClose mIWinClose;
}
