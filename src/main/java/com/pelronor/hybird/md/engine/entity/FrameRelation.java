package com.pelronor.hybird.md.engine.entity;

/**
 * Places a new frame "above" or "below" the frame called name.
 */
public class FrameRelation {
    public String name;
    public String type;
}
