/*
 * Maps the list of turntables a user can spin. Each turntable is one Bean that carries its cost,
 * its image zip with that zip's MD5, and its layout both as text and parsed. The Bean flattens
 * into a Parcel in a fixed field order. Its parsed layout goes in as one Serializable object
 * graph.
 */
package com.brivilin.weicai.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Turntable list reply. TurntableType 1 is a circle, 2 a square; DrainMoney is the beans a spin
 * costs (0 for a free one). ResUrl is the zip of the turntable's images and ResMD5 its MD5; the
 * layout comes both as XML text (LayoutXml) and parsed (LayoutJson). Parcelable, so a turntable
 * travels to its screen in an Intent or Bundle.
 */
public class RespTurntableBase extends BaseResp<List<RespTurntableBase.Bean>> {

    public static class Bean implements Parcelable {
        public int TurntableId;
        public String TurntableName;
        /**
         * Only 1 (circle) and 2 (square) are described; the circle's parsed layout is
         * TurntableInfo.
         */
        public int TurntableType;
        public int DrainMoney;
        public String ResUrl;
        /**
         * ResMD5 lets a downloaded ResUrl zip be checked against the expected digest before its
         * images are used.
         */
        public String ResMD5;
        public String LayoutXml;
        public TurntableInfo LayoutJson;

        public Bean() {
        }

        /**
         * Reads the seven plain fields in writeToParcel's order, and then the layout last.
         */
        protected Bean(Parcel in) {
            this.TurntableId = in.readInt();
            this.TurntableName = in.readString();
            this.TurntableType = in.readInt();
            this.DrainMoney = in.readInt();
            this.ResUrl = in.readString();
            this.ResMD5 = in.readString();
            this.LayoutXml = in.readString();
            // The cast holds only while writeToParcel writes a TurntableInfo, or null, in this
            // last slot.
            this.LayoutJson = (TurntableInfo) in.readSerializable();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.TurntableId);
            dest.writeString(this.TurntableName);
            dest.writeInt(this.TurntableType);
            dest.writeInt(this.DrainMoney);
            dest.writeString(this.ResUrl);
            dest.writeString(this.ResMD5);
            dest.writeString(this.LayoutXml);
            // Java serialization writes the whole layout graph, so every nested layout class must
            // stay Serializable or the write fails at run time.
            dest.writeSerializable(this.LayoutJson);
        }

        /**
         * Android finds this CREATOR by name when a turntable is read from an Intent or Bundle.
         */
        public static final Creator<Bean> CREATOR = new Creator<Bean>() {
            @Override
            public Bean createFromParcel(Parcel source) {
                return new Bean(source);
            }

            @Override
            public Bean[] newArray(int size) {
                return new Bean[size];
            }
        };
    }
}
