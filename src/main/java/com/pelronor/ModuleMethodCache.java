/*
 * Looks up a module's public two-String-parameter methods by name through reflection only once.
 * The resulting ModuleMethod is kept in a per-instance map, so later calls with the same name skip
 * the lookup.
 */
package com.pelronor;

import com.pelronor.hybird.md.engine.bridge.MDModule;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * 按方法名缓存模块的反射方法：
 * 首次请求时通过反射查找 Method，之后直接从 methodCache 取出。
 */
public class ModuleMethodCache {
    MDModule module;

    Map<String, ModuleMethod> methodCache;

    public ModuleMethodCache(MDModule module) {
        this.module = module;
        methodCache = new HashMap<>();
    }

    public ModuleMethod getInvoker(String method) {
        ModuleMethod methodInfo = methodCache.get(method);
        if (methodInfo != null) {
            return methodInfo;
        }
        // A name with no matching method is cached as a ModuleMethod whose method is null, so the
        // failed lookup is not repeated. With a null module, null is stored and the lookup runs
        // again each time.
        ModuleMethod moduleMethod = findMethod(module, method);
        methodCache.put(method, moduleMethod);
        return moduleMethod;
    }

    private ModuleMethod findMethod(MDModule module, String method) {
        ModuleMethod moduleMethod = null;
        if (module != null) {
            // 查找签名为 (String, String) 的公开方法
            Method targetMethod = null;
            try {
                // getMethod finds only public methods, inherited ones included, whose parameters
                // are exactly (String, String).
                targetMethod = module.getClass().getMethod(method, String.class, String.class);
            } catch (NoSuchMethodException e) {
                Logger.log("", 1, e.getMessage(), 3);
            }

            Class<?> returnType = null;
            if (targetMethod != null) {
                returnType = targetMethod.getReturnType();
            }

            moduleMethod = new ModuleMethod(targetMethod, returnType);
        }
        return moduleMethod;
    }
}
