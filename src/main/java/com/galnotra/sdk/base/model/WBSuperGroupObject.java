/*
 * Carries three strings as a Parcelable. writeToParcel writes sgName, secName and sgExtParam in
 * that order, and the Parcel constructor reads them back in the same order; CREATOR uses that
 * constructor to rebuild the object after unparcelling.
 */
package com.galnotra.sdk.base.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A Weibo super group that a share goes to: its name, section and extra parameter.
 */
public class WBSuperGroupObject implements Parcelable {
    public String sgName;
    public String secName;
    public String sgExtParam;

    public WBSuperGroupObject() {
    }

    /**
     * The reads must match writeToParcel's order. A new field has to go at the same position in
     * both, or values land in the wrong fields.
     */
    protected WBSuperGroupObject(Parcel in) {
        sgName = in.readString();
        secName = in.readString();
        sgExtParam = in.readString();
    }

    public static final Creator<WBSuperGroupObject> CREATOR = new Creator<WBSuperGroupObject>() {
        @Override
        public WBSuperGroupObject createFromParcel(Parcel in) {
            return new WBSuperGroupObject(in);
        }

        @Override
        public WBSuperGroupObject[] newArray(int size) {
            return new WBSuperGroupObject[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(sgName);
        dest.writeString(secName);
        dest.writeString(sgExtParam);
    }
}
