package com.pelronor;

/**
 * 标记接口
 */
public interface ModuleMarker {

}
