/*
 * Carries five share strings as a Parcelable with getters but no setters, so callers fill the
 * public fields directly. writeToParcel and the Parcel constructor handle the fields in one fixed
 * order, title through defaultText, and CREATOR rebuilds the object from that stream.
 */
package com.galnotra.sdk.base.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A web page that the game shares to Weibo: title, description, picture, link and default text.
 */
public class WBWebObject implements Parcelable {
    public String title;
    public String description;
    public String describeImagePath;
    public String actionUrl;
    public String defaultText;

    public WBWebObject() {
    }

    /**
     * Reads must follow writeToParcel's order exactly. Since all five are strings, swapping two
     * reads would, for example, put the link into description without any error.
     */
    protected WBWebObject(Parcel in) {
        title = in.readString();
        description = in.readString();
        describeImagePath = in.readString();
        actionUrl = in.readString();
        defaultText = in.readString();
    }

    public static final Creator<WBWebObject> CREATOR = new Creator<WBWebObject>() {
        @Override
        public WBWebObject createFromParcel(Parcel in) {
            return new WBWebObject(in);
        }

        @Override
        public WBWebObject[] newArray(int size) {
            return new WBWebObject[size];
        }
    };

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getDescribeImagePath() {
        return describeImagePath;
    }

    public String getActionUrl() {
        return actionUrl;
    }

    public String getDefaultText() {
        return defaultText;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(describeImagePath);
        dest.writeString(actionUrl);
        dest.writeString(defaultText);
    }
}
