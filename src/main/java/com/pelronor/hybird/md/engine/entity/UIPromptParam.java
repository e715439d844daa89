package com.pelronor.hybird.md.engine.entity;

import java.util.List;

/**
 * prompt: the title, the message and the button labels.
 */
public class UIPromptParam {
    /**
     * Unlike alert, prompt has no cancelAble flag.
     */
    public String title;
    public String msg;
    public List<String> buttons;
}
