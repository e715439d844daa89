/*
 * Resolves the loader-mode widget folder as a path string, asking MDFileUtil for it with the
 * application context.
 */
package com.pelronor;

import com.pelronor.hybird.md.engine.context.MDApplication;
import com.pelronor.hybird.md.engine.util.MDFileUtil;

/**
 * The widget root in loader mode.
 */
public class AppLoaderWidget {

    public static String getPath() {
        return MDFileUtil.getAppLoaderWidgetPath(MDApplication.getContext()).getPath();
    }
}
