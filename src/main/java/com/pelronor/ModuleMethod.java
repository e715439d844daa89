package com.pelronor;

import com.pelronor.hybird.md.engine.bridge.MDModule;

import java.lang.reflect.Method;

/**
 * 缓存的反射方法及其返回类型
 */
public class ModuleMethod {

   /**
    * 反射 Method 对象：从 module.getClass() 取得的目标方法
    */
   Method method;
   /**
    * 返回类型：方法返回值的 Class 对象，用于判断是否为 String 返回类型
    */
   Class<?> returnType;

   /**
    * method and returnType are both null when findMethod found no matching public method.
    */
   public ModuleMethod(Method method, Class<?> returnType) {
       this.method = method;
       this.returnType = returnType;
   }

   /**
    * 反射调用目标方法，返回结果的字符串形式；无结果或调用失败时返回 null
    *
    * @param module      目标模块实例
    * @param truePlugName 第一个参数
    * @param jsonStr      第二个参数
    * @return String
    */
   public String invoke(MDModule module, String truePlugName, String jsonStr) {

       String resultData = null;
       try {
           // A null method throws NullPointerException here. That, and any exception from the
           // target, is caught, so the caller gets null just as for a void method or a null
           // result.
           Object result = method.invoke(module, truePlugName, jsonStr);
           if (result != null) {
               resultData = result.toString();
           }
       } catch (Exception e) {
           e.printStackTrace();
       }
       return resultData;
   }

   /**
    * 判断方法的返回类型是否为 String
    */
   public boolean isStringReturn() {
       // True only for an exact String return type; a null returnType gives false.
       return returnType != null && String.class.equals(returnType);
   }
}
