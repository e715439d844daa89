/*
 * Routes a JS call to the JSBridge method of the same name through one string switch, passing data
 * and callbackId unchanged. Cases that return the bridge's result give the caller a string; every
 * other case, and any unknown name, ends at return null. getResultMode keeps its own list of
 * mode-1 names. A new method therefore needs a case in each switch to be both dispatched and
 * classified.
 */
package com.pelronor;

import com.pelronor.hybird.md.engine.bridge.JSBridge;

/**
 * 按方法名将 JS 调用直接委托到 JSBridge 上对应的原生方法。
 * 有返回值的方法直接返回结果，其余方法返回 null。
 */
public final class JsBridgeDispatcher {

    /**
     * 根据方法名将 JS 调用直接委托到对应的原生方法
     *
     * @param bridge  原生方法实现对象
     * @param methodName  JS 端请求的方法名
     * @param data  页面传入的数据
     * @param callbackId  页面回调的 id
     */
    public static String dispatch(JSBridge bridge, String methodName, String data, String callbackId) {
        // Switching on a String throws NullPointerException when methodName is null; names must
        // match exactly, including case.
        switch (methodName) {
            case "locationServicesEnabled":
                // Returns the bridge's string directly; the plain cases below end with break and
                // reach the final return null.
                return bridge.locationServicesEnabled(data, callbackId);
            // Window cases, openWin through setWinAttr, only forward the call.
            case "openWin":
                bridge.openWin(data, callbackId); break;
            case "setScreenOrientation":
                bridge.setScreenOrientation(data, callbackId); break;
            case "closeToWin":
                bridge.closeToWin(data, callbackId); break;
            case "closeWin":
                bridge.closeWin(data, callbackId); break;
            case "setWinAttr":
                bridge.setWinAttr(data, callbackId); break;
            // Frame cases forward and return null, whatever the bridge method produces.
            case "openFrame":
                bridge.openFrame(data, callbackId); break;
            case "setFrameAttr":
                bridge.setFrameAttr(data, callbackId); break;
            case "doFrameAnimation":
                bridge.doFrameAnimation(data, callbackId); break;
            case "bringFrameToFront":
                bridge.bringFrameToFront(data, callbackId); break;
            case "sendFrameToBack":
                bridge.sendFrameToBack(data, callbackId); break;
            case "closeFrame":
                bridge.closeFrame(data, callbackId); break;
            // Frame-group cases are likewise forwarded with a null result.
            case "openFrameGroup":
                bridge.openFrameGroup(data, callbackId); break;
            case "closeFrameGroup":
                bridge.closeFrameGroup(data, callbackId); break;
            case "setFrameGroupIndex":
                bridge.setFrameGroupIndex(data, callbackId); break;
            case "setFrameGroupAttr":
                bridge.setFrameGroupAttr(data, callbackId); break;
            // Launch view and method tracing calls are forwarded with a null result.
            case "removeLaunchView":
                bridge.removeLaunchView(data, callbackId); break;
            case "startMethodTracing":
                bridge.startMethodTracing(data, callbackId); break;
            case "stopMethodTracing":
                bridge.stopMethodTracing(data, callbackId); break;
            case "execScript":
                bridge.execScript(data, callbackId); break;
            // Among the event cases, getEventList is the only one that returns the bridge's
            // result.
            case "addEventListener":
                bridge.addEventListener(data, callbackId); break;
            case "sendEvent":
                bridge.sendEvent(data, callbackId); break;
            case "removeEventListener":
                bridge.removeEventListener(data, callbackId); break;
            case "getEventList":
                return bridge.getEventList(data, callbackId);
            // Ajax and download calls and their cancellations forward and return null.
            case "ajax":
                bridge.ajax(data, callbackId); break;
            case "cancelAjax":
                bridge.cancelAjax(data, callbackId); break;
            case "download":
                bridge.download(data, callbackId); break;
            case "cancelDownload":
                bridge.cancelDownload(data, callbackId); break;
            // sendLocalNotification returns the bridge's result, while cancelLocalNotification
            // does not.
            case "sendLocalNotification":
                return bridge.sendLocalNotification(data, callbackId);
            case "cancelLocalNotification":
                bridge.cancelLocalNotification(data, callbackId); break;
            // Dialog, progress and picker calls are all forwarded with a null result.
            case "toast":
                bridge.toast(data, callbackId); break;
            case "permissionAlert":
                bridge.permissionAlert(data, callbackId); break;
            case "alert":
                bridge.alert(data, callbackId); break;
            case "confirm":
                bridge.confirm(data, callbackId); break;
            case "prompt":
                bridge.prompt(data, callbackId); break;
            case "actionSheet":
                bridge.actionSheet(data, callbackId); break;
            case "showProgress":
                bridge.showProgress(data, callbackId); break;
            case "hideProgress":
                bridge.hideProgress(data, callbackId); break;
            case "openPicker":
                bridge.openPicker(data, callbackId); break;
            // setPrefs and getPrefs return the bridge's result; removePrefs returns null.
            case "setPrefs":
                return bridge.setPrefs(data, callbackId);
            case "getPrefs":
                return bridge.getPrefs(data, callbackId);
            case "removePrefs":
                bridge.removePrefs(data, callbackId); break;
            // All five database operations return the bridge's string, matching their mode 1 in
            // getResultMode.
            case "openDatabase":
                return bridge.openDatabase(data, callbackId);
            case "closeDatabase":
                return bridge.closeDatabase(data, callbackId);
            case "transaction":
                return bridge.transaction(data, callbackId);
            case "executeSql":
                return bridge.executeSql(data, callbackId);
            case "selectSql":
                return bridge.selectSql(data, callbackId);
            // Location start, stop and address lookup return null here.
            case "startLocation":
                bridge.startLocation(data, callbackId); break;
            case "stopLocation":
                bridge.stopLocation(data, callbackId); break;
            case "getAddress":
                bridge.getAddress(data, callbackId); break;
            // Of the call, messaging and device cases, only devices and deviceId return the
            // bridge's result.
            case "call":
                bridge.call(data, callbackId); break;
            case "sms":
                bridge.sms(data, callbackId); break;
            case "devices":
                return bridge.devices(data, callbackId);
            case "deviceId":
                return bridge.deviceId(data, callbackId);
            case "mail":
                bridge.mail(data, callbackId); break;
            // getSchemeURLRealPath and appIsInstalled return results; the other cases between here
            // and getMedia return null.
            case "getSchemeURLRealPath":
                return bridge.getSchemeURLRealPath(data, callbackId);
            case "installApp":
                bridge.installApp(data, callbackId); break;
            case "openApp":
                bridge.openApp(data, callbackId); break;
            case "getSystemFilePath":
                bridge.getSystemFilePath(data, callbackId); break;
            case "appIsInstalled":
                return bridge.appIsInstalled(data, callbackId);
            case "rebootApp":
                bridge.rebootApp(data, callbackId); break;
            // Media and recording cases all end with break.
            case "getMedia":
                bridge.getMedia(data, callbackId); break;
            case "saveMediaToAlbum":
                bridge.saveMediaToAlbum(data, callbackId); break;
            case "startRecord":
                bridge.startRecord(data, callbackId); break;
            case "stopRecord":
                bridge.stopRecord(data, callbackId); break;
            case "startPlay":
                bridge.startPlay(data, callbackId); break;
            case "setPlayMode":
                bridge.setPlayMode(data, callbackId); break;
            // moveTaskToBack and closeApp sit among the playback cases but are forwarded the same
            // way.
            case "moveTaskToBack":
                bridge.moveTaskToBack(data, callbackId); break;
            case "closeApp":
                bridge.closeApp(data, callbackId); break;
            case "stopPlay":
                bridge.stopPlay(data, callbackId); break;
            case "openVideo":
                bridge.openVideo(data, callbackId); break;
            // canGoBack and canGoForward end with break like the rest, so this switch returns null
            // for them.
            case "canGoBack":
                bridge.canGoBack(data, callbackId); break;
            case "goBack":
                bridge.goBack(data, callbackId); break;
            case "canGoForward":
                bridge.canGoForward(data, callbackId); break;
            case "goForward":
                bridge.goForward(data, callbackId); break;
            case "getAppIcon":
                bridge.getAppIcon(data, callbackId); break;
            case "setAppIconBadge":
                bridge.setAppIconBadge(data, callbackId); break;
            case "setBrightness":
                bridge.setBrightness(data, callbackId); break;
            case "setStatusBarStyle":
                bridge.setStatusBarStyle(data, callbackId); break;
            case "setAppResult":
                bridge.setAppResult(data, callbackId); break;
            case "closeKeyboard":
                bridge.closeKeyboard(data, callbackId); break;
            case "unZip":
                bridge.unZip(data, callbackId); break;
            // Permission cases forward and return null.
            case "checkApiPermiss":
                bridge.checkApiPermiss(data, callbackId); break;
            case "requireApiPermiss":
                bridge.requireApiPermiss(data, callbackId); break;
            case "setNotRequireApiPermiss":
                bridge.setNotRequireApiPermiss(data, callbackId); break;
            // An unknown name does nothing and yields null, the same as a case that only forwards.
            default:
                break;
        }
        // Reached by every case that ends with break and by the default.
        return null;
    }

    /**
     * 获取方法的结果模式
     *
     * 下列方法返回 1，其余方法返回 3。
     *
     * @param methodName JS 端请求的方法名
     * @return 结果模式：1 或 3
     */
    public static int getResultMode(String methodName) {
        // Names listed here get mode 1, and every other name, including an unknown one, gets 3. As
        // in dispatch, a null name throws NullPointerException.
        switch (methodName) {
            case "locationServicesEnabled":
            case "getEventList":
            case "sendLocalNotification":
            case "setPrefs":
            case "getPrefs":
            case "openDatabase":
            case "closeDatabase":
            case "transaction":
            case "executeSql":
            case "selectSql":
            case "devices":
            case "deviceId":
            case "getSchemeURLRealPath":
            case "appIsInstalled":
            case "setNotRequireApiPermiss":
                return 1;
            default:
                // Covers every name not listed above, so a new bridge method stays mode 3 until it
                // is added to the list.
                return 3;
        }
    }
}
