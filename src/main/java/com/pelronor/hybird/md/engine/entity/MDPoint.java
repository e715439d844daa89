/*
 * A pair of float coordinates, used for FrameAnimation's scale and translation.
 */
package com.pelronor.hybird.md.engine.entity;

public class MDPoint {
    public float x;
    public float y;
}
