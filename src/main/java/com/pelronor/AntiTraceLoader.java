/*
 * Loads the "antitrace" native library through a pluggable NativeLibraryLoader, falling back to
 * System.loadLibrary. All state is static and guarded by the class lock, so creating many
 * instances still loads the library only until one load succeeds.
 */
package com.pelronor;

public class AntiTraceLoader {
    private static NativeLibraryLoader defaultLoader = new NativeLibraryLoader() {
        @Override
        public void load(String libName) throws UnsatisfiedLinkError, SecurityException {
            System.loadLibrary(libName);
        }
    };
    private static volatile boolean libraryLoaded;
    private static volatile boolean initialized;

    public static void initLibrary(NativeLibraryLoader loader) {
        synchronized(AntiTraceLoader.class) {
            if (!libraryLoaded) {
                if (loader == null) {
                    loader = defaultLoader;
                }

                // If load throws, libraryLoaded stays false and the next call retries.
                loader.load("antitrace");
                libraryLoaded = true;
            }

        }
    }

    /**
     * Unlike initLibrary, this always uses the default loader, ignores null or empty names and
     * keeps no once-only flag.
     */
    public static void loadLibrary(String libName) {
        if (libName != null && !"".equals(libName)) {
            synchronized(AntiTraceLoader.class) {
                defaultLoader.load(libName);
            }
        }
    }

    public AntiTraceLoader() {
        this(defaultLoader);
    }

    public AntiTraceLoader(NativeLibraryLoader loader) {
        this.init(loader);
    }

    private void init(NativeLibraryLoader loader) {
        initLibrary(loader);
        this.markInitialized();
    }

    private void markInitialized() {
        synchronized(AntiTraceLoader.class) {
            if (!initialized) {
                initialized = true;
            }

        }
    }
}
