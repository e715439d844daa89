/*
 * Builds rounded-rectangle GradientDrawable backgrounds, wraps pairs of them in StateListDrawables
 * keyed on pressed and enabled states, and applies them to TextViews. Each higher-level builder
 * picks colors, often random ones from ColorUtils, and funnels into selectorDrawable, which adds a
 * pressed entry, an idle enabled entry and a gray fallback for disabled views. The
 * applyStrikeStyle family pairs these backgrounds with a matching ColorStateList, so text color
 * and background change together when pressed.
 */
package com.pelronor;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.widget.TextView;

public class ButtonDrawables {

    private ButtonDrawables() {
        // Throwing here means even reflective construction can't produce an instance.
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * 无边框的Button背景
     */
    public static GradientDrawable solidDrawable(int corner, int bgdColor) {
        GradientDrawable gd = new GradientDrawable();//创建drawable
        gd.setCornerRadius(corner);//设置矩形的圆角半径
        gd.setColor(bgdColor);//内部填充颜色
        gd.setGradientType(GradientDrawable.RADIAL_GRADIENT);//设置渐变的样式
        return gd;
    }

    /**
     * 镂空Button背景/边框
     *
     * @param corner     圆角
     * @param bgdColor   背景颜色
     * @param borderColor 边框颜色
     * @param border     边框大小
     */
    public static GradientDrawable strokeDrawable(int corner, int bgdColor, int borderColor, int border) {
        GradientDrawable gd = new GradientDrawable();//创建drawable
        gd.setStroke(border, borderColor);//设置边框粗细及颜色
        gd.setColor(bgdColor);//内部填充颜色
        gd.setCornerRadius(corner);
        gd.setGradientType(GradientDrawable.RADIAL_GRADIENT);//设置渐变的样式
        return gd;
    }

    /**
     * 返回StateListDrawable
     *
     * @param pressedDrawable  按下背景图片
     * @param idleDrawable 看够背景图片
     */
    public static StateListDrawable selectorDrawable(Drawable pressedDrawable, Drawable idleDrawable) {
        StateListDrawable stateDrawable = new StateListDrawable();
        // StateListDrawable uses the first state set that matches, so pressed must be added before
        // the plain enabled entry or it would never be chosen.
        stateDrawable.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_pressed},//pressed
                pressedDrawable);
        stateDrawable.addState(new int[]{android.R.attr.state_enabled}, idleDrawable);
        // An empty state set matches anything, so a disabled view falls through to this gray fill
        // with a 10 pixel radius, whatever corner the caller passed.
        stateDrawable.addState(new int[]{}, solidDrawable(10, Color.GRAY));
        return stateDrawable;
    }

    public static StateListDrawable buttonDrawable(int corner, int normalcolor, int pressedColor) {
        // The first drawable fills the pressed slot and the second the idle one, so normalcolor
        // shows while pressed and pressedColor while idle.
        return selectorDrawable(
                solidDrawable(corner, normalcolor),
                solidDrawable(corner, pressedColor));
    }

    /**
     * 镂空Button
     */
    public static StateListDrawable outlinedButtonDrawable(int corner, int border, int normalcolor, int pressedColor) {
        // Pressed shows a solid normalcolor fill; idle shows a pressedColor fill outlined in
        // normalcolor at the given border width.
        return selectorDrawable(
                solidDrawable(corner, normalcolor),
                strokeDrawable(corner, pressedColor, normalcolor, border));
    }

    /**
     * 描边button
     */
    public static StateListDrawable strokedButtonDrawable(int corner, int border, int normalcolor, int pressedColor) {
        // Pressed shows a normalcolor fill with a pressedColor outline; idle shows solid
        // pressedColor.
        return selectorDrawable(
                strokeDrawable(corner, normalcolor, pressedColor, border),
                solidDrawable(corner, pressedColor));
    }

    /**
     * 着色按钮
     */
    public static StateListDrawable tintedButtonDrawable(int corner, int color) {
        // The darkened color lands in the pressed slot, e.g. idle 0xFF64C8FF turns into 0xFF50A0CC
        // while pressed.
        int pressedColor = ColorUtils.darken(color);
        return buttonDrawable(corner, pressedColor, color);
    }

    /**
     * 圆角按钮
     */
    public static StateListDrawable roundedButtonDrawable(int corner) {
        // Each call draws a fresh random color, so buttons built this way usually differ from one
        // another.
        return tintedButtonDrawable(corner, ColorUtils.randomColor());
    }

    /**
     * 默认按钮图片
     */
    public static StateListDrawable defaultButtonDrawable() {
        return roundedButtonDrawable(10);
    }

    /**
     * 平面按钮
     */
    public static StateListDrawable flatButtonDrawable(int corner) {
        // The two random colors are drawn independently, so the pressed and idle fills are
        // unrelated and can come out close to each other.
        return buttonDrawable(corner, ColorUtils.randomColor(), ColorUtils.randomColor());
    }

    /**
     * 默认平面按钮
     */
    public static StateListDrawable defaultFlatButtonDrawable() {
        return flatButtonDrawable(10);
    }

    public static StateListDrawable defaultOutlinedDrawable() {
        // Idle is a transparent fill with a 4 pixel outline in a random color; pressed fills solid
        // with that same color.
        return outlinedButtonDrawable(10, 4, ColorUtils.randomColor(), Color.TRANSPARENT);
    }

    /**
     * Strick Style Button
     */
    public static void applyStrikeStyle(TextView view, int width, int curve, int backgroundColor) {
        //扁平化
        int activeColor = backgroundColor;
        // Idle is a white fill with an activeColor outline; pressed is solid activeColor.
        view.setBackgroundDrawable(ButtonDrawables.outlinedButtonDrawable(curve, width, activeColor, Color.WHITE));
        // Text is white while pressed and activeColor when merely enabled, so it contrasts with
        // each background.
        view.setTextColor(ColorUtils.createStateColorList(Color.WHITE, activeColor));
        // setFlags replaces the whole flag set, leaving only fake bold on this paint.
        view.getPaint().setFlags(Paint.FAKE_BOLD_TEXT_FLAG);
    }

    public static void applyStrikeStyle(TextView view, int width, int curve) {
        applyStrikeStyle(view, width, curve, ColorUtils.randomColor());
    }

    public static void applyStrikeStyle(TextView view) {
        // Defaults are a 6 pixel border, a 10 pixel corner and a random color.
        applyStrikeStyle(view, 6, 10);
    }

    public static void applyStrikeStyle(TextView view, int backgroundColor) {
        applyStrikeStyle(view, 6, 10, backgroundColor);
    }

    public static void applyInvertedStrikeStyle(TextView view, int width, int curve, int backgroundColor) {
        int activeColor = backgroundColor;
        // The roles are swapped: idle is solid activeColor, and pressed is white with an
        // activeColor outline.
        view.setBackgroundDrawable(ButtonDrawables.strokedButtonDrawable(curve, width, Color.WHITE, activeColor));
        // Text is activeColor while pressed and white otherwise, mirroring the swapped background.
        view.setTextColor(ColorUtils.createStateColorList(activeColor, Color.WHITE));
        view.getPaint().setFlags(Paint.FAKE_BOLD_TEXT_FLAG);
    }

    public static void applyInvertedStrikeStyle(TextView view, int width, int curve) {
        applyInvertedStrikeStyle(view, width, curve, ColorUtils.randomColor());
    }

    public static void applyInvertedStrikeStyle(TextView view) {
        applyInvertedStrikeStyle(view, 6, 10);
    }
}
