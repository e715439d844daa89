package com.pelronor.hybird.md.engine.entity;

import java.util.List;

/**
 * alert, confirm and permissionAlert: the title, the message, the button labels and whether a tap
 * outside cancels.
 */
public class UIAlertParam {
    public String title;
    public String msg;
    /**
     * false keeps the dialog open when the user taps outside it.
     */
    public boolean cancelAble;
    public List<String> buttons;
}
