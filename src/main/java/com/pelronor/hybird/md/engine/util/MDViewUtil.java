package com.pelronor.hybird.md.engine.util;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.io.InputStream;

/**
 * Page colours and backgrounds on views.
 */
public class MDViewUtil {

    /**
     * A colour, or else an image at a page path (e.g. wgt://image/bg.png).
     */
    public static void setViewBackground(View view, String colorOrImage) {
        if (view == null || MDTextUtil.isEmpty(colorOrImage)) {
            return;
        }
        try {
            view.setBackgroundColor(parseColor(colorOrImage));
        } catch (IllegalArgumentException notAColor) {
            InputStream image = MDModlueUtil.getPathStream(colorOrImage, view.getContext());
            if (image != null) {
                view.setBackground(Drawable.createFromStream(image, colorOrImage));
            }
        }
    }

    /**
     * CSS colours: #rgb, #rrggbb, #aarrggbb, rgb(r,g,b), rgba(r,g,b,a), transparent and the names
     * Color knows.
     *
     * @throws IllegalArgumentException when it is not a colour
     */
    public static int parseColor(String color) {
        String value = color.trim().toLowerCase();
        if ("transparent".equals(value)) {
            return Color.TRANSPARENT;
        }
        if (value.matches("#[0-9a-f]{3}")) {
            value = "#" + value.charAt(1) + value.charAt(1) + value.charAt(2) + value.charAt(2)
                    + value.charAt(3) + value.charAt(3);
        }
        if (value.startsWith("rgb")) {
            String[] parts = value.substring(value.indexOf('(') + 1, value.lastIndexOf(')')).split(",");
            int alpha = parts.length > 3 ? Math.round(Float.parseFloat(parts[3].trim()) * 255) : 255;
            return Color.argb(alpha, Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()),
                    Integer.parseInt(parts[2].trim()));
        }
        return Color.parseColor(value);
    }
}
