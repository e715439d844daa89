/*
 * Plain holder of an action sheet's title, cancel and destructive labels, and buttons.
 */
package com.pelronor.hybird.md.engine.entity;

import java.util.List;

public class UIActionSheetParam {
    public String title;
    public String cancelTitle;
    public String destructiveTitle;
    public List<String> buttons;
}
