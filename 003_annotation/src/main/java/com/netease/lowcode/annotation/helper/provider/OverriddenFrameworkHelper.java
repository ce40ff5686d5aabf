/*
 * Derives names for overridden methods and their services from a method name and a library name,
 * then dispatches through one shared static TargetBeanLoader. setTargetBeanLoader must run before
 * invokeOverriddenMethod0 or getBean, or those calls throw NullPointerException, and each later
 * call replaces the loader for every caller.
 */
package com.netease.lowcode.annotation.helper.provider;

import org.springframework.util.StringUtils;

public class OverriddenFrameworkHelper {

    public static TargetBeanLoader globalTargetBeanLoader;

    public static void setTargetBeanLoader(TargetBeanLoader targetBeanLoader) {
        globalTargetBeanLoader = targetBeanLoader;
    }


    public static String getInvokeMethodName(String methodName, String libraryName) {
        // Turns hyphens into underscores and raises the first letter, so method "save" with
        // library "my-lib" gives "saveOverriddenMy_lib".
        libraryName = StringUtils.capitalize(StringUtils.replace(libraryName, "-", "_"));
        return methodName + "Overridden" + libraryName;
    }

    public static String getInvokeServiceVarName(String methodName, String libraryName) {
        libraryName = StringUtils.capitalize(StringUtils.replace(libraryName, "-", "_"));
        // Also lowers the method's first letter, so "Save" with "my-lib" gives
        // "saveOverriddenMy_libCustomizeService".
        return String.format("%sOverridden%sCustomizeService", StringUtils.uncapitalize(methodName), libraryName);
    }

    //通过重写服务名与重写方法名，调用LCAP中重写的方法
    public static Object invokeOverriddenMethod0(String methodName, String libraryName, Object... args) {
        String invokeClassName = getInvokeServiceVarName(methodName, libraryName);
        String invokeMethodName = getInvokeMethodName(methodName, libraryName);
        return globalTargetBeanLoader.invoke(invokeClassName, invokeMethodName, args);
    }

    public static Object getBean(String beanName) {
        return globalTargetBeanLoader.load(beanName);
    }
}
