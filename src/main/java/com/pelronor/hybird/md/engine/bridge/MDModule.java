/*
 * Gives native modules called from a web page their shared plumbing: a context, the owning
 * MDWebview, a method-lookup cache built over the module itself, runtime permission requests, and
 * forwarding of callbacks, events, views and activity results to the webview's MDWindow. The
 * two-argument setPermiss asks PermissionUtils whether a request is needed. When one is, it calls
 * the four-argument setPermiss with filtering on. That overload drops permissions already listed
 * in the shared MDConstants.apiPermissSet, requests the rest through PermissionX, and adds each
 * newly denied permission to that set with a timestamp, saving both to MDSharedPreference. A
 * permission recorded there is later reported as denied without a new prompt.
 */
package com.pelronor.hybird.md.engine.bridge;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import com.permissionx.guolindev.PermissionX;
import com.permissionx.guolindev.callback.ForwardToSettingsCallback;
import com.permissionx.guolindev.callback.RequestCallback;
import com.permissionx.guolindev.request.ForwardScope;
import com.pelronor.ModuleMethodCache;
import com.pelronor.hybird.md.engine.entity.CallbackInfo;
import com.pelronor.hybird.md.engine.ui.MDMainActivity;
import com.pelronor.hybird.md.engine.util.MDConstants;
import com.pelronor.hybird.md.engine.util.MDGsonUtil;
import com.pelronor.hybird.md.engine.util.MDModlueUtil;
import com.pelronor.hybird.md.engine.util.MDSharedPreference;
import com.pelronor.hybird.md.engine.util.MDTextUtil;
import com.pelronor.hybird.md.engine.util.PermissionUtils;
import com.pelronor.hybird.md.engine.webview.MDWebview;
import com.pelronor.hybird.md.engine.webview.pullrefresh.MDBrowser;
import com.pelronor.ModuleMethod;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Base class for native modules called from an MDWebview. Callbacks, events and view insertion all
 * go through mdWebview.getMDWindow(), so mdWebview must be set before any of them is used.
 */
public abstract class MDModule{
    /**
     * Used for PermissionX grant checks and for saving preferences; setPermiss also casts it to
     * MDMainActivity.
     */
    protected Context mContext;
    protected MDWebview mdWebview;
    private String moduleName;
    /**
     * Package-private lookup cache; getModuleExecuteInfo reads it to resolve method names for this
     * module.
     */
    ModuleMethodCache moduleMethodHandler;
    
    public MDModule(Context context_, MDWebview mdWebview_) {
        this.mContext = context_;
        this.mdWebview = mdWebview_;
        // The cache is built from this instance, so lookups resolve against the concrete subclass.
        this.moduleMethodHandler = new ModuleMethodCache(this);
    }
    
    /**
     * Keeps the webview only through a WeakReference, so a pending permission result does not keep
     * the webview reachable; both callbacks here do no work.
     */
    public static class WebviewPermissionListener implements PermissionUtils.OnPermissionListener{
    	
    	String tag;
    	WeakReference<MDWebview> webviewRef;
    	
    	public WebviewPermissionListener(MDWebview webview,String tag){
    		this.webviewRef = new WeakReference<MDWebview>(webview);
    		this.tag = tag;
    	}
    	
		@Override
		public void onPermissionGranted() {
		}

		@Override
		public void onPermissionDenied(String[] deniedPermiss) {
			
		}
    	
    }
    
    /**
     * Keeps input order and returns an empty list when everything is granted; for example
     * ["A","B"] with only B granted yields ["A"].
     */
    public List<String> checkPermiss(String[] permiss) {
        List<String> deniedPermiss = new ArrayList<>();
        for(int j=0;j<permiss.length;j++) {
        	if(!PermissionX.isGranted(mContext,permiss[j])) {
        		deniedPermiss.add(permiss[j]);
        	}
        }
        return deniedPermiss;
    }
    
    //如果申请的权限有多个，那么只有当所有的权限均申请成功才会调用onPermissionGranted()，
    //否则会返回申请失败的列表给onPermissionDenied()方法。
    public void setPermiss(boolean isPermissionRequestGranted,boolean checkMDConstantsSet, String[] errorPermiss, PermissionUtils.OnPermissionListener onPermissionListener) {
    	// When isPermissionRequestGranted is false, nothing is requested and the listener is never
    	// called; only a log line is written.
    	if (isPermissionRequestGranted) {
			if (checkMDConstantsSet) {
				// allowed is sized to the whole input, and k counts the kept entries in order; for
				// example ["CAMERA","LOCATION"] with LOCATION already recorded gives allowed
				// ["CAMERA",null] and k 1.
				String[] allowed = new String[errorPermiss.length];
				int k = 0;
				for (String permission : errorPermiss) {
					if (!MDConstants.apiPermissSet.contains(permission)) {
						allowed[k] = permission;
						k++;
					}
				}

				// If every permission was filtered out, allowed[0] stays null and the listener hears
				// that they are denied.
				if (allowed == null || allowed.length < 1 || MDTextUtil.isEmpty(allowed[0])){
					MDModlueUtil.log("当前权限被禁止申请："+java.util.Arrays.toString(errorPermiss));
					// The listener receives the original full array, not a filtered copy.
					onPermissionListener.onPermissionDenied(errorPermiss);
					return;
				}
				// Shrinks the request to the first k surviving entries, because the tail of allowed is
				// null.
				errorPermiss = new String[k];
				for (int i = 0; i < k; i++) {
					errorPermiss[i] = allowed[i];
				}
			}

			// mContext must really be an MDMainActivity; any other Context throws
			// ClassCastException here, before anything is requested.
			PermissionX.init((MDMainActivity)mContext)
					.permissions(errorPermiss)
					.onForwardToSettings(new ForwardToSettingsCallback() {
						@Override
						public void onForwardToSettings(ForwardScope scope, List<String> deniedList) {
							// PermissionX calls this for denied permissions that can only be
							// turned on in system settings, and this shows its dialog with a
							// confirm and a cancel button.
							scope.showForwardToSettingsDialog(deniedList,
									"您需要在设置中允许此权限才能使用该功能",
									"设置",
									"取消");
						}
					})
					.request(new RequestCallback() {
						@Override
						public void onResult(boolean allGranted, List<String> grantedList, List<String> deniedList) {
							//成功
							if(allGranted){
								// Called only when every requested permission was granted,
								// matching the rule in the comment above the method.
								onPermissionListener.onPermissionGranted();
							}else{
								//失败
								String[] deniedPermiss = new String[deniedList.size()];
								// The array is sized exactly to deniedList, so toArray fills it
								// rather than allocating a new one.
								onPermissionListener.onPermissionDenied(deniedList.toArray(deniedPermiss));

								// Each denied permission is remembered, so the next filtered
								// request skips it and the listener hears it is denied without a
								// prompt.
								for(int i=0;i<deniedList.size();i++){
									MDConstants.apiPermissSet.add(deniedList.get(i));
									Date date = new Date();
									// Stored as epoch milliseconds converted to a decimal string.
									long timeStamp = date.getTime();
									MDConstants.apiPermissSetTime.put(deniedList.get(i),""+timeStamp);

									// Both collections are serialized in full on every pass, so
									// the saved copies match memory once the loop ends.
									String apiPermissSetObj_ = MDGsonUtil.getInstance().toJson(MDConstants.apiPermissSet);
									String apiPermissSetTimeObj_ = MDGsonUtil.getInstance().toJson(MDConstants.apiPermissSetTime);
									MDSharedPreference.saveData(mContext,"apiPermiss",apiPermissSetObj_);
									MDSharedPreference.saveData(mContext,"apiPermissTime",apiPermissSetTimeObj_);
								}
							}
						}
					});
		}else {
			MDModlueUtil.log("无法获取权限，请手动调用requireApiPermiss()方法获取！");
		}
    }
    
    //组合方法
    public void setPermiss(String[] errorPermiss, PermissionUtils.OnPermissionListener onPermissionListener) {
    	// Routes PermissionUtils' decision: onSuccess starts a filtered request, and noNeedPermis
    	// grants immediately without PermissionX.
    	PermissionUtils.setPermiss(mContext, errorPermiss, onPermissionListener, new PermissionUtils.PermissCheckCallback() {
			
			@Override
			public void onSuccess(String[] errorPermiss) {
				// Filtering is on here, so permissions already in MDConstants.apiPermissSet are
				// reported as denied instead of being requested again.
				setPermiss(true, true, errorPermiss,onPermissionListener);
				
			}
			
			@Override
			public void onFail() {
				
			}
			
			@Override
			public void noNeedPermis() {
				// Nothing needs requesting, so the listener is told the permissions are granted
				// without showing any dialog.
				onPermissionListener.onPermissionGranted();
			}
		});
    }

	public void showPermissionDialog(String tag, String errorPermiss) {
	}
    
    public String getModuleName() {
        return moduleName;
    }
    
    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }
    
    public void clean() {
    }
    
    /**
     * Every later callback, event or view call goes through the webview set here.
     */
    public void setMDWebview(MDWebview mdWebview) {
        this.mdWebview = mdWebview;
    }
    
    public void setContext(Context context_) {
        this.mContext = context_;
    }
    
    public void excuteCallback(CallbackInfo callbackInfo_) {
        mdWebview.excuteCallback(callbackInfo_);
    }
    
    /**
     * Packs the three strings into a new CallbackInfo and forwards them unchanged; null values are
     * not checked here.
     */
    public void excuteCallback(String callbackId_, String data_, String error_) {
        CallbackInfo callbackInfo = new CallbackInfo();
        callbackInfo.callbackId = callbackId_;
        callbackInfo.data = data_;
        callbackInfo.error = error_;
        excuteCallback(callbackInfo);
    }
    
    public void excuteCallbackOnMainThread(CallbackInfo callbackInfo_) {
        mdWebview.excuteCallbackOnMainThread(callbackInfo_);
    }
    
    /**
     * getMDWindow() is not null-checked, so this and the view methods below need the webview to
     * already have a window.
     */
    public void sendEvent(String event_, String data_) {
        mdWebview.getMDWindow().dispatchEvnets(event_, data_);
    }
    
    public void insertViewToCurWindow(View child_, FrameLayout.LayoutParams layoutParam_) {
        mdWebview.getMDWindow().insertViewToCurWindow(child_, layoutParam_);
    }
    
    public void insertViewToCurWebview(View child_, FrameLayout.LayoutParams layoutParam_, String insertWhere_) {
        mdWebview.getMDWindow().insertViewToWebview(child_, layoutParam_, insertWhere_);
    }
    
    public void removeViewFromCurWindow(View child_) {
        mdWebview.getMDWindow().removeViewFromCurWindow(child_);
    }
    
    public void onActivityResult(int requestCode_, int resultCode_, Intent data_) {
    }

    /**
     * Registers this module with the window before starting the activity, so the registration is
     * in place before any result can come back.
     */
    protected void startActivityForResult(Intent intent_, int requestCode_) {
        mdWebview.getMDWindow().registerFragmetForResult(this);
        mdWebview.getMDWindow().startActivityForResult(intent_, requestCode_);
    }

    /**
     * Lets this module register another module, not just itself, with the window.
     */
    protected void registerAcitvityForResult(MDModule moduleAnyc_) {
        mdWebview.getMDWindow().registerAcitvityForResult(moduleAnyc_);
    }
    
    public MDBrowser getMdBrowser() {
        return mdWebview.getMdBrowser();
    }
    
    /**
     * Returns null when no cache exists; otherwise the cache decides what an unknown name yields.
     */
    public ModuleMethod getModuleExecuteInfo(String methodName_) {
        if (moduleMethodHandler != null) {
            return moduleMethodHandler.getInvoker(methodName_);
        }
        return null;
    }
    
    public final void onDestroy() {
    }
}
