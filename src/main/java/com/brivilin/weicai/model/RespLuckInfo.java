/*
 * Carries one try-luck item as public fields and flattens it into a Parcel so that it can ride in
 * a dialog's arguments. writeToParcel and the Parcel constructor must handle the fields in the
 * same order, and CREATOR rebuilds the item from that order.
 */
package com.brivilin.weicai.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One try-luck item (the try-luck list reply is a BaseResp of a list of them). Parcelable, so the
 * share picker dialog keeps it in its arguments.
 */
public class RespLuckInfo implements Parcelable {
    public int LuckId;
    public String LuckName;
    public String SmallImgUrl;
    public int RequireBonusOnce;
    public String Remark;

    public RespLuckInfo() {
    }

    /**
     * Reads in exactly the order writeToParcel writes (int, string, string, int, string); changing
     * one side alone shifts every later field.
     */
    protected RespLuckInfo(Parcel in) {
        this.LuckId = in.readInt();
        this.LuckName = in.readString();
        this.SmallImgUrl = in.readString();
        this.RequireBonusOnce = in.readInt();
        this.Remark = in.readString();
    }

    @Override
    public int describeContents() {
        // Returns 0 because none of the fields holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.LuckId);
        dest.writeString(this.LuckName);
        dest.writeString(this.SmallImgUrl);
        dest.writeInt(this.RequireBonusOnce);
        dest.writeString(this.Remark);
    }

    /**
     * Android finds this static CREATOR field by name to rebuild items and arrays from a Parcel.
     */
    public static final Creator<RespLuckInfo> CREATOR = new Creator<RespLuckInfo>() {
        @Override
        public RespLuckInfo createFromParcel(Parcel source) {
            return new RespLuckInfo(source);
        }

        @Override
        public RespLuckInfo[] newArray(int size) {
            return new RespLuckInfo[size];
        }
    };
}
