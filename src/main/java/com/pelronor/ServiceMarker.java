/*
 * Declares an empty interface that types implement only to mark themselves, with no methods.
 */
package com.pelronor;

public interface ServiceMarker {
    // 标记接口
}
