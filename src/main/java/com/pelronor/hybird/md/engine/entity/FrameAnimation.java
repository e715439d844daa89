/*
 * Plain description of a frame animation. curve starts as MDConstants.INTER_LINEAR; the other
 * fields stay zero or null until set.
 */
package com.pelronor.hybird.md.engine.entity;

import com.pelronor.hybird.md.engine.util.MDConstants;

public class FrameAnimation {
    public String name;
    public long duration;
    public String curve = MDConstants.INTER_LINEAR;
    public int repeatCount;
    public MDPoint scale;
    public MDPoint translation;
}
