package com.pelronor.hybird.md.engine.entity;

/**
 * openPicker: type "date", "time" or "date_time".
 */
public class UIDatePickerParam {
    /**
     * Chooses whether the picker asks for a date, a time or both.
     */
    public String type;
}
