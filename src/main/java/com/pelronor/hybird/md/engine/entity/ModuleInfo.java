package com.pelronor.hybird.md.engine.entity;

import java.util.ArrayList;

/**
 * One entry of res/raw/module: the module class, its JS name, the methods pages may call and
 * those whose return value goes back to the page (syncMethods).
 */
public class ModuleInfo {
    public String className;
    public String name;
    public ArrayList<String> methods;
    public boolean global;
    public String launchClassMethod;
    /**
     * Names listed here should also be in methods, since only those may be called.
     */
    public ArrayList<String> syncMethods;
}
