/*
 * Name, address and phone, held as strings and passed between Android components through a Parcel.
 */
package com.brivilin.weicai.model;

import android.os.Parcel;
import android.os.Parcelable;

public class AddressInfo implements Parcelable {
    public String name;
    public String address;
    public String phone;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The three strings are written in this order, and the Parcel constructor must read them
        // in the same order, because a Parcel holds no field names.
        dest.writeString(this.name);
        dest.writeString(this.address);
        dest.writeString(this.phone);
    }

    public AddressInfo() {
    }

    protected AddressInfo(Parcel in) {
        this.name = in.readString();
        this.address = in.readString();
        this.phone = in.readString();
    }

    /**
     * CREATOR is the static field Android looks up to rebuild objects and arrays from a Parcel.
     */
    public static final Parcelable.Creator<AddressInfo> CREATOR = new Parcelable.Creator<AddressInfo>() {
        @Override
        public AddressInfo createFromParcel(Parcel source) {
            return new AddressInfo(source);
        }

        @Override
        public AddressInfo[] newArray(int size) {
            return new AddressInfo[size];
        }
    };
}
