package com.pelronor.hybird.module.pullrefresh;

/**
 * setHeader / setFooter: the header's background colour.
 */
public class HeaderParam {
    /**
     * Kept as text, not as a parsed colour.
     */
    public String bgColor;
}
