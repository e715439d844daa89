/*
 * Starts the app: it installs an uncaught-exception handler, stores the singleton, reads the
 * APP_TYPE build value and runs ApplicationInitializer. It then runs a series of environment
 * checks, for root, emulator, Java tracing, a debuggable build, a Wi-Fi proxy and Xposed, each
 * switched on by a Boolean build-config flag, and then sets SSL ignoring from another flag. A
 * check that finds its condition only warns, through a log line and a toast, when APP_TYPE is 1.
 * Otherwise it sets Logger's exit flags and ends the process. If the app survives the checks, init
 * registers an ActivityStack and an ActivityTracker, which turns foreground and background changes
 * of an MDActivity into "resume" and "pause" events. The static accessors return null until
 * onCreate has run.
 */
package com.pelronor.hybird.md.engine.context;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.widget.Toast;

import com.pelronor.SslTrustStore;
import com.pelronor.hybird.md.engine.util.MDBuildConfigUtil;
import com.pelronor.hybird.md.engine.util.MDConfigLoad;
import com.pelronor.hybird.md.engine.util.MDModlueUtil;
import com.pelronor.hybird.md.engine.util.MDUncatchExHandler;
import com.pelronor.hybird.md.engine.window.MDActivity;
import com.pelronor.ActivityTracker;
import com.pelronor.ActivityStack;
import com.pelronor.ApplicationInitializer;
import com.pelronor.Logger;
import com.pelronor.SecurityChecker;
import com.pelronor.EmulatorInfoCallback;

public class MDApplication extends MultiDexApplication {
	/**
	 * Created in init; until then setActivityLifecycleListener ignores its argument.
	 */
	ActivityTracker activityLifecycleHandler;
	private static MDApplication instance;
	/**
	 * Null when APP_TYPE is absent; a value other than an Integer makes the cast in onCreate
	 * throw.
	 */
	private Integer mAppType;
	/**
	 * Public and static; stays null until init runs.
	 */
	public static ActivityStack stack;
	private static Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int what = msg.what;
		}
	};
	
	@Override
	public void onCreate() {
		super.onCreate();
		MDUncatchExHandler.getAppExceptionHandler().init(getApplicationContext());
		// Set before the checks, because checkIsRunningInEmulator uses instance for its toast.
		instance = this;
		// The cast succeeds on null, so a missing APP_TYPE leaves mAppType null and isShowDebug
		// false.
		this.mAppType = (Integer) MDBuildConfigUtil.getBuildConfigValue(this, "APP_TYPE");

		// Runs before the environment checks, so it runs even when a check later exits.
		ApplicationInitializer.getInstance().init(this);

		// The checks run in this order; in exit mode the first one that fires ends the process and
		// the rest never run, while in warn mode every check runs and each may show its own toast.
		checkRootAPP();
		checkIsRunningInEmulator();
		checkIsBeingTracedByJava();
		checkIsDebug();
		checkIsWifiProxy();
		checkIsXposedExist();
		checkIsIgnoreSSL();

		// Reached only if no check called System.exit.
		init();
	}
	
	//判断是否忽略SSL证书校验
 	 private void checkIsIgnoreSSL() {
 		 // Sets the value explicitly either way, so a missing flag turns SSL ignoring off instead
 		 // of leaving it unchanged.
 		 if(getChecked("isIgnoreSSL")){
 			 SslTrustStore.getInstance().setIgnoreSsl(this,true);
 		 }else{
 			 SslTrustStore.getInstance().setIgnoreSsl(this,false);
 		 }
	 }

 	 /**
 	  * Reads the build value twice; a missing key gives false, which disables that check, and a
 	  * non-Boolean value throws ClassCastException.
 	  */
 	 private boolean getChecked(String key) {
 		if(MDBuildConfigUtil.getBuildConfigValue(this,key) == null){
 			return false;
		}else {
 			return (Boolean)MDBuildConfigUtil.getBuildConfigValue(this,key);
		}
	}

	private void checkRootAPP() {
 		// With the flag absent or false the check is skipped entirely.
 		if(!getChecked("checkRootAPP")){
 			return;
		}
		boolean root = SecurityChecker.isRooted();
		if(root){
			if(isShowDebug()){
				MDModlueUtil.log("-------checkRootAPP------"+"app处于root环境，请注意！");
				Toast.makeText(this,"app处于root环境，请注意！",Toast.LENGTH_SHORT).show();
			}else{
				// The Logger flags are set before the toast and System.exit(0), which ends the
				// process with status 0.
				Logger.appExiting = true;
				Logger.securityExit = true;
				MDModlueUtil.log("-------checkRootAPP------"+"app处于root环境，正在退出！");
				Toast.makeText(this,"app处于root环境，正在退出！",Toast.LENGTH_SHORT).show();
				System.exit(0);
			}
		}
	}

	private void checkIsRunningInEmulator() {
		if(!getChecked("checkIsRunningInEmulator")){
			return;
		}

		// The callback only logs the detail string; the Boolean return value alone decides what
		// happens next.
		boolean emulator = SecurityChecker.isRunningInEmulator(MDApplication.this, new EmulatorInfoCallback() {
			@Override
			public void onEmulatorInfo(String emulatorInfo) {
				MDModlueUtil.log("模拟器信息为：-------->"+emulatorInfo);
			}
		});
		if(emulator){
			if(isShowDebug()){
				MDModlueUtil.log("-------checkIsRunningInEmulator------"+"app处于模拟器环境，请注意！");
				Toast.makeText(this,"app处于模拟器环境，请注意！",Toast.LENGTH_SHORT).show();
			}else{
				Logger.appExiting = true;
				Logger.securityExit = true;
				MDModlueUtil.log("-------checkIsRunningInEmulator------"+"app处于模拟器环境，正在退出！");
				Toast.makeText(instance.getApplicationContext(),"app处于模拟器环境，正在退出！",Toast.LENGTH_SHORT).show();
				System.exit(0);
			}
		}
	}

	private void checkIsBeingTracedByJava() {
		if(!getChecked("checkIsBeingTracedByJava")){
			return;
		}

		boolean isTraced = SecurityChecker.isBeingTracedByJava();
		//如果被跟踪
		if(isTraced){
			if(isShowDebug()){
				MDModlueUtil.log("-------checkIsBeingTracedByJava------"+"app处于动态调试，请注意！");
				Toast.makeText(this,"app处于动态调试，请注意！",Toast.LENGTH_SHORT).show();
			}else{
				Logger.appExiting = true;
				Logger.securityExit = true;
				MDModlueUtil.log("-------checkIsBeingTracedByJava------"+"app处于动态调试，正在退出！");
				Toast.makeText(MDApplication.this,"app处于动态调试，正在退出！",Toast.LENGTH_SHORT).show();
				System.exit(0);
			}
		}
	}

	private void checkIsDebug() {
		if(!getChecked("checkIsDebug")){
			return;
		}

		// Judged by SecurityChecker from this application context, independent of APP_TYPE, which
		// only chooses warn or exit.
		boolean isDebug = SecurityChecker.isDebuggable(MDApplication.this);
		if(isDebug){
			if(isShowDebug()){
				MDModlueUtil.log("-------checkIsDebug------"+"app处于dubug状态，请注意！");
				Toast.makeText(MDApplication.this,"app处于dubug状态，请注意！",Toast.LENGTH_SHORT).show();
			}else{
				Logger.appExiting = true;
				Logger.securityExit = true;
				MDModlueUtil.log("-------checkIsDebug------"+"app处于dubug状态，正在退出！");
				Toast.makeText(MDApplication.this,"app处于dubug状态，正在退出！",Toast.LENGTH_SHORT).show();
				System.exit(0);
			}
		}
	}

	private void checkIsWifiProxy() {
		if(!getChecked("checkIsWifiProxy")){
			return;
		}

		// Same warn-or-exit handling as the checks above.
		boolean isProxy = SecurityChecker.isWifiProxy(MDApplication.this);
		if(isProxy){
			if(isShowDebug()){
				MDModlueUtil.log("-------checkIsWifiProxy------"+"app处于wifi代理模式，请注意！");
				Toast.makeText(MDApplication.this,"app处于wifi代理模式，请注意！",Toast.LENGTH_SHORT).show();
			}else{
				Logger.appExiting = true;
				Logger.securityExit = true;
				MDModlueUtil.log("-------checkIsWifiProxy------"+"app处于wifi代理模式，正在退出！");
				Toast.makeText(MDApplication.this,"app处于wifi代理模式，正在退出！",Toast.LENGTH_SHORT).show();
				System.exit(0);
			}
		}
	}

	private void checkIsXposedExist() {
		if(!getChecked("checkIsXposedExist")){
			return;
		}

		// Same warn-or-exit handling as the checks above.
		boolean isXposed = SecurityChecker.isXposedExist();
		if(isXposed){
			if(isShowDebug()){
				MDModlueUtil.log("-------checkIsXposedExist------"+"app处于xposed框架，请注意！");
				Toast.makeText(MDApplication.this,"app处于xposed框架，请注意！",Toast.LENGTH_SHORT).show();
			}else{
				Logger.appExiting = true;
				Logger.securityExit = true;
				MDModlueUtil.log("-------checkIsWifiProxy------"+"app处于xposed框架，正在退出！");
				Toast.makeText(MDApplication.this,"app处于xposed框架，正在退出！",Toast.LENGTH_SHORT).show();
				System.exit(0);
			}
		}
	}

	/**
	 * True only for APP_TYPE exactly 1; null or any other value, for example 2, selects exit mode.
	 */
	public boolean isShowDebug() {
		if (mAppType != null && mAppType.intValue() == 1) {
			return true;
		}
		return false;
	}
	

	
	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		MultiDex.install(this);
	}
	
	private void init() {

		// Registered before the tracker, so for each activity lifecycle event the stack is
		// notified first.
		stack = new ActivityStack();
		registerActivityLifecycleCallbacks(stack);

		//检测版本更新
		MDConfigLoad.checkVersion();
		
		// 注册
		activityLifecycleHandler = new ActivityTracker();
		// Registered after checkVersion has been called and before the listener below is added.
		registerActivityLifecycleCallbacks(activityLifecycleHandler);

	       //应用退出到后台的监听
	       activityLifecycleHandler.addListener(new ActivityTracker.ForegroundListener() {
	           
	           // Sends "resume" with empty data through the activity's fragment manager.
	           @Override
	           public void onForeground(Activity activity) {
	               //只判断MDActivity窗口触发，其他activity略过
	               if (activity != null && activity instanceof MDActivity) {
	                   ((MDActivity)activity).getMdFragmentManager().dispatchEvent("resume", "");
	               }
	           }
	           
	           // Sends "pause" with empty data, under the same MDActivity-only rule as
	           // onForeground.
	           @Override
	           public void onBackground(Activity activity) {
	               if (activity != null && activity instanceof MDActivity) {
	                   ((MDActivity)activity).getMdFragmentManager().dispatchEvent("pause", "");
	               }
	           }
	       });
	}

	
	/**
	 * Resolves the label through labelRes; any exception gives null, for example when the label is
	 * a plain string, labelRes is 0 and getString throws.
	 */
	public static synchronized String getAppName(Context context) {
	    try {
	    	
	        PackageManager packageManager = context.getPackageManager();
	        PackageInfo packageInfo = packageManager.getPackageInfo(
	                context.getPackageName(), 0);
	        int labelRes = packageInfo.applicationInfo.labelRes;
	        return context.getResources().getString(labelRes);
	       
	    } catch (Exception e) {
	    		e.printStackTrace();
	    }
	    return null;
	 }
	
	/**
	 * Null until onCreate has assigned it.
	 */
	public static MDApplication getInstance() {
		return instance;
	}
	
	/**
	 * Null until init has created the stack.
	 */
	public static ActivityStack getStack() {
		return stack;
	}

    public static Context getContext() {
        // Throws NullPointerException if called before onCreate has set instance.
        return instance.getApplicationContext();
    }
    
    /**
     * Calls made before init are dropped silently, because the tracker does not exist yet.
     */
    public void setActivityLifecycleListener(ActivityLifecycleListener listener) {
        if (activityLifecycleHandler != null) {

            activityLifecycleHandler.setListener(listener);
        }
    }
}
