package com.pelronor.hybird.md.engine.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonElement;
import com.pelronor.hybird.md.engine.util.MDGsonUtil;

import java.util.ArrayList;
import java.util.Map;

/**
 * A window, frame or frame group as a page describes it (openWin, openFrame, openFrameGroup...).
 * The field names are the JSON keys. It travels in the window fragment's arguments as its JSON
 * text.
 */
public class WindowParam implements Parcelable {
    public String name;
    public String url;
    public String realUrl;
    public String bgColor;
    /**
     * The page's pageParam object; its toString() is the JSON text kept in mdpageParams.
     */
    public JsonElement pageParam;
    /**
     * This must stay equal to pageParam.toString(), or the two copies of the page's parameters
     * differ.
     */
    public String mdpageParams;
    public Map<String, String> header;
    public MDProgress progress;
    public WindowAnimation animation;
    public NavigationBar navigationBar;
    public Rect rect;
    public FrameRelation frameRelation;
    public ArrayList<WindowParam> frames;
    public int index;
    public boolean reload;
    public boolean hidden;
    public boolean scroll;
    public boolean scrollEnabled = true;
    public boolean scaleEnabled;
    public boolean slidBackEnabled = true;
    public boolean bounces;
    public boolean windowBounces;
    public boolean hScrollBarEnabled = true;
    public boolean vScrollBarEnabled = true;
    public boolean allowEdit;

    @Override
    public int describeContents() {
        // The parcel holds no file descriptors, so this returns 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The whole object, nested frames included, travels as one JSON string. Any field the JSON
        // mapping skips is lost on the way.
        dest.writeString(MDGsonUtil.getInstance().toJson(this));
    }

    public static final Creator<WindowParam> CREATOR = new Creator<WindowParam>() {
        @Override
        public WindowParam createFromParcel(Parcel source) {
            // This reads exactly the one string that writeToParcel wrote. Any write added there
            // needs a read here in the same order.
            return MDGsonUtil.getInstance().fromJson(source.readString(), WindowParam.class);
        }

        @Override
        public WindowParam[] newArray(int size) {
            return new WindowParam[size];
        }
    };
}
