/*
 * Lets callers replace how AntiTraceLoader loads a native library.
 */
package com.pelronor;

public interface NativeLibraryLoader {
    void load(String libName) throws UnsatisfiedLinkError, SecurityException;
}
