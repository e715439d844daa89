package com.pelronor.hybird.md.engine.entity;

/**
 * A window's open and close animation: type (none, push, movein, fade), subType (from_left,
 * from_right, from_top, from_bottom) and duration in ms. animationStyle says which side of the
 * transition plays it (MDAnimation.ANIM_STYLE_*).
 */
public class WindowAnimation {
    private String type;
    private String subType;
    /**
     * In ms. It is 0, the long default, when none is given.
     */
    private long duration;
    /**
     * One of the MDAnimation.ANIM_STYLE_* values, or 0 when it was never set.
     */
    private int animationStyle;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSubType() {
        return subType;
    }

    public void setSubType(String subType) {
        this.subType = subType;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public int getAnimationStyle() {
        return animationStyle;
    }

    public void setAnimationStyle(int animationStyle) {
        this.animationStyle = animationStyle;
    }
}
