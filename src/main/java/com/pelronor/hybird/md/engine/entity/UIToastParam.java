package com.pelronor.hybird.md.engine.entity;

/**
 * toast: the message and how long it shows in ms (2000 or less is short).
 */
public class UIToastParam {
    public String msg;
    /**
     * For example, 2000 shows short and 2001 long. The default is 0, so short.
     */
    public int duration;
}
