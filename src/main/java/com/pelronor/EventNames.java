package com.pelronor;

import com.pelronor.hybird.md.engine.bridge.JSBridge;

import java.lang.reflect.Method;

/**
 * The scripts that the engine runs in pages: the base script (PRE_INIT) and the page lifecycle
 * events, which reach the page as DOM events on document (mdready, mdloaded, viewappear,
 * viewdisappear, mddestroy).
 */
public class EventNames {
    /**
     * The name under which MDModuleManager adds its JavascriptInterface.
     */
    public static final String JS_INTERFACE = "mdNative";

    /**
     * Defines window.md: md.mdp(module, method, arguments) calls a native module with (data,
     * callback), data null when the page gives none (undefined would reach Java as "undefined"),
     * JSON text for an object; callbacks are kept by id for md.cb, which may call them more than once; md.setVar
     * sets a page variable (md.winName, md.pageParam...); md.fire sends a DOM event; and md.openWin
     * and the other JSBridge methods call the "md" module.
     */
    public static final String PRE_INIT = "javascript:(function(w){if(w.md&&w.md.mdp)return;"
            + "var md=w.md={},cbs={},seq=0;"
            + "function val(s){if(s==null)return s;try{return JSON.parse(s)}catch(e){return s}}"
            + "md.mdp=function(m,f,a){var d=a[0],cb=a[1],id='';"
            + "if(typeof d=='function'){cb=d;d=null}"
            + "if(typeof cb=='function'){id='cb'+(++seq);cbs[id]=cb}"
            + "if(d==null)d=null;else if(typeof d!='string')d=JSON.stringify(d);"
            + "return w." + JS_INTERFACE + ".call(m,f,d,id)};"
            + "md.cb=function(id,d,e){var c=cbs[id];if(c)c(val(d),val(e))};"
            + "md.setVar=function(k,v){md[k]=val(v)};"
            + "md.fire=function(n){var e=document.createEvent('Event');e.initEvent(n,false,false);document.dispatchEvent(e)};"
            + "[" + bridgeMethods() + "].forEach(function(n){md[n]=function(){return md.mdp('"
            + JSBridge.MODULE_NAME + "',n,arguments)}})"
            + "})(window)";

    /**
     * Each is a no-op on a page where PRE_INIT hasn't run, since window.md is then undefined.
     */
    public static final String DOCUMENT_READY = "window.md&&md.fire('mdready')";
    public static final String PAGE_LOADED = "window.md&&md.fire('mdloaded')";
    public static final String VIEW_APPEAR = "window.md&&md.fire('viewappear')";
    public static final String VIEW_DISAPPEAR = "window.md&&md.fire('viewdisappear')";
    public static final String DESTROY = "window.md&&md.fire('mddestroy')";

    /**
     * JSBridge's page methods: its public (String data, String callbackId) methods.
     */
    private static String bridgeMethods() {
        StringBuilder names = new StringBuilder();
        // getMethods lists public methods only, inherited ones included; the declaring-class test
        // keeps JSBridge's own.
        for (Method method : JSBridge.class.getMethods()) {
            Class<?>[] types = method.getParameterTypes();
            if (method.getDeclaringClass() == JSBridge.class && types.length == 2
                    && types[0] == String.class && types[1] == String.class) {
                // Builds the body of a JS array of quoted names; two methods a and b give 'a','b'.
                // Java method names hold no quote, so none is escaped.
                names.append(names.length() == 0 ? "'" : ",'").append(method.getName()).append("'");
            }
        }
        // Empty when JSBridge has no such method; the array is then empty and md gets no
        // shortcuts.
        return names.toString();
    }
}
