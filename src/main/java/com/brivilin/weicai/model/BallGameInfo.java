/*
 * Holds the state of one ball game (teams, scores, times, amounts and flags) and flattens it into
 * a Parcel so it can travel in an Intent or Bundle. writeToParcel and the Parcel constructor must
 * list the fields in the same order and with the same types, because values are read back by
 * position.
 */
package com.brivilin.weicai.model;

import android.os.Parcel;
import android.os.Parcelable;

public class BallGameInfo implements Parcelable {
    public int Status;
    public int BetSealCountdownSeconds;
    public boolean IsHot;
    public String Title;
    public int HometeamScore;
    public int GuestteamScore;
    public String EndTime;
    public String LotteryNumber;
    public String ShowNumber;
    public String StartTime;
    public int GuestteamId;
    public int HometeamId;
    public String GuestteamName;
    public String HometeamName;
    public String GuestFlagUrl;
    public String HomeFlagUrl;
    public boolean Attend;
    public int OpenAmount;
    public int WagerAmount;
    public int DealAmount;
    public int Participation;
    public int HomeSpecial;
    public int GuestSpecial;
    public String SeasonType;

    public boolean IsOvertime;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.Status);
        dest.writeInt(this.BetSealCountdownSeconds);
        // Each boolean flag is stored as one byte: 1 for true and 0 for false.
        dest.writeByte(this.IsHot ? (byte) 1 : (byte) 0);
        dest.writeString(this.Title);
        dest.writeInt(this.HometeamScore);
        dest.writeInt(this.GuestteamScore);
        dest.writeString(this.EndTime);
        dest.writeString(this.LotteryNumber);
        dest.writeString(this.ShowNumber);
        dest.writeString(this.StartTime);
        dest.writeInt(this.GuestteamId);
        dest.writeInt(this.HometeamId);
        dest.writeString(this.GuestteamName);
        dest.writeString(this.HometeamName);
        dest.writeString(this.GuestFlagUrl);
        dest.writeString(this.HomeFlagUrl);
        dest.writeByte(this.Attend ? (byte) 1 : (byte) 0);
        dest.writeInt(this.OpenAmount);
        dest.writeInt(this.WagerAmount);
        dest.writeInt(this.DealAmount);
        dest.writeInt(this.Participation);
        dest.writeInt(this.HomeSpecial);
        dest.writeInt(this.GuestSpecial);
        dest.writeString(this.SeasonType);
        // IsOvertime is the last value written. A new field must go in the same place in both
        // lists; otherwise every read after it shifts and picks up the wrong value.
        dest.writeByte(this.IsOvertime ? (byte) 1 : (byte) 0);
    }

    public BallGameInfo() {
    }

    /**
     * Reads in exactly the order writeToParcel writes. Swapping two int reads would quietly
     * exchange their values instead of failing.
     */
    protected BallGameInfo(Parcel in) {
        this.Status = in.readInt();
        this.BetSealCountdownSeconds = in.readInt();
        // Any non-zero byte reads back as true, which matches the 1/0 written above.
        this.IsHot = in.readByte() != 0;
        this.Title = in.readString();
        this.HometeamScore = in.readInt();
        this.GuestteamScore = in.readInt();
        this.EndTime = in.readString();
        this.LotteryNumber = in.readString();
        this.ShowNumber = in.readString();
        this.StartTime = in.readString();
        this.GuestteamId = in.readInt();
        this.HometeamId = in.readInt();
        this.GuestteamName = in.readString();
        this.HometeamName = in.readString();
        this.GuestFlagUrl = in.readString();
        this.HomeFlagUrl = in.readString();
        this.Attend = in.readByte() != 0;
        this.OpenAmount = in.readInt();
        this.WagerAmount = in.readInt();
        this.DealAmount = in.readInt();
        this.Participation = in.readInt();
        this.HomeSpecial = in.readInt();
        this.GuestSpecial = in.readInt();
        this.SeasonType = in.readString();
        this.IsOvertime = in.readByte() != 0;
    }

    /**
     * Android looks up this static CREATOR to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<BallGameInfo> CREATOR = new Creator<BallGameInfo>() {
        @Override
        public BallGameInfo createFromParcel(Parcel source) {
            return new BallGameInfo(source);
        }

        @Override
        public BallGameInfo[] newArray(int size) {
            return new BallGameInfo[size];
        }
    };
}
