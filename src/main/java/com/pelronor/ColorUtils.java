/*
 * Provides static color helpers: a pressed/enabled ColorStateList, an 80% darkening, a luminance
 * test and random colors drawn through the nested RandomColor, which clamps its settings to the
 * 0–255 channel range.
 */
package com.pelronor;

import android.content.res.ColorStateList;
import android.graphics.Color;

import java.util.Random;

public class ColorUtils {


    public static ColorStateList createStateColorList(int normalColor, int activeColor) {
        int[][] states = new int[3][];
        // ColorStateList picks the first matching row, so pressed is listed before plain enabled;
        // the empty row catches disabled views and shows white.
        states[0] = new int[]{android.R.attr.state_enabled, android.R.attr.state_pressed};
        states[1] = new int[]{android.R.attr.state_enabled};
        states[2] = new int[]{};

        int[] colors = new int[3];
        colors[0] = normalColor;
        colors[1] = activeColor;
        colors[2] = Color.WHITE;

        return new ColorStateList(states, colors);
    }

    /**
     * 颜色变暗
     */
    public static int darken(int color) {
        final int darkenAlpha = Color.alpha(color);
        // Each channel is scaled by 0.8 and truncated while alpha is kept, e.g. red 255 becomes
        // 204 and 5 becomes 4.
        final int darkenRed = (int) (Color.red(color) * 0.8f);
        final int darkenGreen = (int) (Color.green(color) * 0.8f);
        final int darkenBlue = (int) (Color.blue(color) * 0.8f);
        return Color.argb(darkenAlpha, darkenRed, darkenGreen, darkenBlue);
    }


    /**
     * 是否是轻颜色
     */
    public static boolean isLightColor(int color) {
        // This is a weighted sum using luma weights; white gives 255 and counts as light, while
        // pure green gives about 149.7 and does not.
        float degree = Color.red(color) * 0.299f
                + Color.green(color) * 0.587f
                + Color.blue(color) * 0.114f;
        return degree > 180;
    }

    /**
     * 获取随机颜色
     */
    public static int randomColor(int alpha, int min, int max) {
        return new RandomColor(alpha, min, max).generate();
    }

    /**
     * 随机颜色
     */
    public static int randomColor() {
        // Returns an opaque color with each channel drawn from 80 to 200 inclusive.
        return new RandomColor(255, 80, 200).generate();
    }


    public static class RandomColor {

        int alpha;
        int min, max;

        public RandomColor(int alpha, int lower, int uper) {
            // The order check runs on the raw arguments before clamping, so (255, -10, 300) passes
            // and ends up as min 0, max 255.
            if (uper <= lower) {
                throw new IllegalArgumentException("must be lower < upper");
            }
            setAlpha(alpha);
            setMin(lower);
            setMax(uper);
        }

        public int generate() {
            // nextInt(max - min + 1) yields 0..max-min, so each channel lands in [min, max]
            // inclusive; with 80 and 200 that gives 121 possible values.
            int r = getMin() + new Random().nextInt(getMax() - getMin() + 1);
            int g = getMin() + new Random().nextInt(getMax() - getMin() + 1);
            int b = getMin() + new Random().nextInt(getMax() - getMin() + 1);
            return Color.argb(getAlpha(), r, g, b);
        }


        public int getAlpha() {
            return alpha;
        }

        public void setAlpha(int alpha) {
            // Out-of-range alpha is clamped rather than rejected, e.g. 300 becomes 255 and -5
            // becomes 0.
            if (alpha > 255) {
                alpha = 255;
            }
            if (alpha < 0) {
                alpha = 0;
            }
            this.alpha = alpha;
        }

        public int getMin() {
            return min;
        }

        public void setMin(int _min) {
            if (_min < 0) {
                _min = 0;
            }
            this.min = _min;
        }

        public int getMax() {
            return max;
        }

        public void setMax(int _max) {
            if (_max > 255) {
                _max = 255;
            }
            this.max = _max;
        }
    }
}
