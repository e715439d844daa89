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
     * @param arg1  第一个参数
     * @param arg2  第二个参数
     */
    public static String dispatch(JSBridge bridge, String methodName, String arg1, String arg2) {
        switch (methodName) {
            case "locationServicesEnabled":
                return bridge.locationServicesEnabled(arg1, arg2);
            case "openWin":
                bridge.openWin(arg1, arg2); break;
            case "setScreenOrientation":
                bridge.setScreenOrientation(arg1, arg2); break;
            case "closeToWin":
                bridge.closeToWin(arg1, arg2); break;
            case "closeWin":
                bridge.closeWin(arg1, arg2); break;
            case "setWinAttr":
                bridge.setWinAttr(arg1, arg2); break;
            case "openFrame":
                bridge.openFrame(arg1, arg2); break;
            case "setFrameAttr":
                bridge.setFrameAttr(arg1, arg2); break;
            case "doFrameAnimation":
                bridge.doFrameAnimation(arg1, arg2); break;
            case "bringFrameToFront":
                bridge.bringFrameToFront(arg1, arg2); break;
            case "sendFrameToBack":
                bridge.sendFrameToBack(arg1, arg2); break;
            case "closeFrame":
                bridge.closeFrame(arg1, arg2); break;
            case "openFrameGroup":
                bridge.openFrameGroup(arg1, arg2); break;
            case "closeFrameGroup":
                bridge.closeFrameGroup(arg1, arg2); break;
            case "setFrameGroupIndex":
                bridge.setFrameGroupIndex(arg1, arg2); break;
            case "setFrameGroupAttr":
                bridge.setFrameGroupAttr(arg1, arg2); break;
            case "removeLaunchView":
                bridge.removeLaunchView(arg1, arg2); break;
            case "startMethodTracing":
                bridge.startMethodTracing(arg1, arg2); break;
            case "stopMethodTracing":
                bridge.stopMethodTracing(arg1, arg2); break;
            case "execScript":
                bridge.execScript(arg1, arg2); break;
            case "addEventListener":
                bridge.addEventListener(arg1, arg2); break;
            case "sendEvent":
                bridge.sendEvent(arg1, arg2); break;
            case "removeEventListener":
                bridge.removeEventListener(arg1, arg2); break;
            case "getEventList":
                return bridge.getEventList(arg1, arg2);
            case "ajax":
                bridge.ajax(arg1, arg2); break;
            case "cancelAjax":
                bridge.cancelAjax(arg1, arg2); break;
            case "download":
                bridge.download(arg1, arg2); break;
            case "cancelDownload":
                bridge.cancelDownload(arg1, arg2); break;
            case "sendLocalNotification":
                return bridge.sendLocalNotification(arg1, arg2);
            case "cancelLocalNotification":
                bridge.cancelLocalNotification(arg1, arg2); break;
            case "toast":
                bridge.toast(arg1, arg2); break;
            case "permissionAlert":
                bridge.permissionAlert(arg1, arg2); break;
            case "alert":
                bridge.alert(arg1, arg2); break;
            case "confirm":
                bridge.confirm(arg1, arg2); break;
            case "prompt":
                bridge.prompt(arg1, arg2); break;
            case "actionSheet":
                bridge.actionSheet(arg1, arg2); break;
            case "showProgress":
                bridge.showProgress(arg1, arg2); break;
            case "hideProgress":
                bridge.hideProgress(arg1, arg2); break;
            case "openPicker":
                bridge.openPicker(arg1, arg2); break;
            case "setPrefs":
                return bridge.setPrefs(arg1, arg2);
            case "getPrefs":
                return bridge.getPrefs(arg1, arg2);
            case "removePrefs":
                bridge.removePrefs(arg1, arg2); break;
            case "openDatabase":
                return bridge.openDatabase(arg1, arg2);
            case "closeDatabase":
                return bridge.closeDatabase(arg1, arg2);
            case "transaction":
                return bridge.transaction(arg1, arg2);
            case "executeSql":
                return bridge.executeSql(arg1, arg2);
            case "selectSql":
                return bridge.selectSql(arg1, arg2);
            case "startLocation":
                bridge.startLocation(arg1, arg2); break;
            case "stopLocation":
                bridge.stopLocation(arg1, arg2); break;
            case "getAddress":
                bridge.getAddress(arg1, arg2); break;
            case "call":
                bridge.call(arg1, arg2); break;
            case "sms":
                bridge.sms(arg1, arg2); break;
            case "devices":
                return bridge.devices(arg1, arg2);
            case "deviceId":
                return bridge.deviceId(arg1, arg2);
            case "mail":
                bridge.mail(arg1, arg2); break;
            case "getSchemeURLRealPath":
                return bridge.getSchemeURLRealPath(arg1, arg2);
            case "installApp":
                bridge.installApp(arg1, arg2); break;
            case "openApp":
                bridge.openApp(arg1, arg2); break;
            case "getSystemFilePath":
                bridge.getSystemFilePath(arg1, arg2); break;
            case "appIsInstalled":
                return bridge.appIsInstalled(arg1, arg2);
            case "rebootApp":
                bridge.rebootApp(arg1, arg2); break;
            case "getMedia":
                bridge.getMedia(arg1, arg2); break;
            case "saveMediaToAlbum":
                bridge.saveMediaToAlbum(arg1, arg2); break;
            case "startRecord":
                bridge.startRecord(arg1, arg2); break;
            case "stopRecord":
                bridge.stopRecord(arg1, arg2); break;
            case "startPlay":
                bridge.startPlay(arg1, arg2); break;
            case "setPlayMode":
                bridge.setPlayMode(arg1, arg2); break;
            case "moveTaskToBack":
                bridge.moveTaskToBack(arg1, arg2); break;
            case "closeApp":
                bridge.closeApp(arg1, arg2); break;
            case "stopPlay":
                bridge.stopPlay(arg1, arg2); break;
            case "openVideo":
                bridge.openVideo(arg1, arg2); break;
            case "canGoBack":
                bridge.canGoBack(arg1, arg2); break;
            case "goBack":
                bridge.goBack(arg1, arg2); break;
            case "canGoForward":
                bridge.canGoForward(arg1, arg2); break;
            case "goForward":
                bridge.goForward(arg1, arg2); break;
            case "getAppIcon":
                bridge.getAppIcon(arg1, arg2); break;
            case "setAppIconBadge":
                bridge.setAppIconBadge(arg1, arg2); break;
            case "setBrightness":
                bridge.setBrightness(arg1, arg2); break;
            case "setStatusBarStyle":
                bridge.setStatusBarStyle(arg1, arg2); break;
            case "setAppResult":
                bridge.setAppResult(arg1, arg2); break;
            case "closeKeyboard":
                bridge.closeKeyboard(arg1, arg2); break;
            case "unZip":
                bridge.unZip(arg1, arg2); break;
            case "checkApiPermiss":
                bridge.checkApiPermiss(arg1, arg2); break;
            case "requireApiPermiss":
                bridge.requireApiPermiss(arg1, arg2); break;
            case "setNotRequireApiPermiss":
                bridge.setNotRequireApiPermiss(arg1, arg2); break;
            default:
                break;
        }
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
                return 3;
        }
    }
}
