/*
 * Plain holder of a navigation bar's colors, title, and left, right and close buttons.
 */
package com.pelronor.hybird.md.engine.entity;

public class NavigationBar {
    public String background;
    public String textColor;
    public String title;
    public NavBtnInfo leftBtn;
    public NavBtnInfo rightBtn;
    public NavBtnInfo closeBtn;
}
