/*
 * Builds transparent FrameLayouts of a given or fill-parent size, for use as containers with no
 * background of their own.
 */
package com.pelronor;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 视图简单工厂
 */

public class LayoutFactory {

    public static FrameLayout createFrameLayout(Context context,int width,int height){
        FrameLayout frameLayout = new FrameLayout(context);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(width,height);
        frameLayout.setLayoutParams(layoutParams);
        frameLayout.setBackgroundColor(Color.TRANSPARENT);
        return frameLayout;
    }

    /**
     * Defaults both dimensions to MATCH_PARENT so the layout fills its parent.
     */
    public static FrameLayout createFrameLayout(Context context){
        return createFrameLayout(context, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
    }
}
