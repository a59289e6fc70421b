/*
 * Maps a draw's offers into two lists of betting types, quotes and undertakes. Each type holds its
 * reference values and a list of offers. A whole type, with its nested offers, can be flattened
 * into a Parcel and rebuilt through CREATOR. The field order in writeToParcel and in the Parcel
 * constructor has to match at both levels.
 */
package com.brivilin.weicai.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Quote and undertake summary of one draw. Each QuoteListBean is one betting type (big, small,
 * single, double, or home, guest) with its offers; multiples are in hundredths. The beans are
 * Parcelable, so one type travels to the detail screen in an Intent.
 */
public class RespQuotationList extends BaseResp<RespQuotationList.DataBean> {

    public static class DataBean {
        /**
         * Quotes and undertakes share QuoteListBean, so one detail screen can show either kind.
         */
        public List<QuoteListBean> QuoteList;
        public List<QuoteListBean> UndertakeList;
    }

    public static class QuoteListBean implements Parcelable {
        public String BettingType;
        /**
         * ReferenceMultiple is in hundredths too; for example, 180 reads as 1.80.
         */
        public int ReferenceMultiple;
        public int ReferenceMoney;
        public List<DetailBean> DetailsList;

        public QuoteListBean() {
        }

        protected QuoteListBean(Parcel in) {
            this.BettingType = in.readString();
            this.ReferenceMultiple = in.readInt();
            this.ReferenceMoney = in.readInt();
            // Rebuilds the offers with DetailBean.CREATOR. A null list written by writeTypedList
            // comes back as null, not as an empty list.
            this.DetailsList = in.createTypedArrayList(DetailBean.CREATOR);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.BettingType);
            dest.writeInt(this.ReferenceMultiple);
            dest.writeInt(this.ReferenceMoney);
            // Writes a count followed by each offer, so DetailBean must stay Parcelable for a type
            // to travel.
            dest.writeTypedList(this.DetailsList);
        }

        /**
         * Android finds this CREATOR by name when a betting type is read from an Intent.
         */
        public static final Creator<QuoteListBean> CREATOR = new Creator<QuoteListBean>() {
            @Override
            public QuoteListBean createFromParcel(Parcel source) {
                return new QuoteListBean(source);
            }

            @Override
            public QuoteListBean[] newArray(int size) {
                return new QuoteListBean[size];
            }
        };
    }

    /**
     * One offer: Money beans at Multiple hundredths.
     */
    public static class DetailBean implements Parcelable {
        /**
         * For example, Multiple 150 with Money 200 is an offer of 200 beans at odds of 1.50.
         */
        public int Multiple;
        public int Money;

        public DetailBean() {
        }

        protected DetailBean(Parcel in) {
            // Reads Multiple before Money, matching writeToParcel; swapping one side only would
            // swap odds and amount.
            this.Multiple = in.readInt();
            this.Money = in.readInt();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.Multiple);
            dest.writeInt(this.Money);
        }

        public static final Creator<DetailBean> CREATOR = new Creator<DetailBean>() {
            @Override
            public DetailBean createFromParcel(Parcel source) {
                return new DetailBean(source);
            }

            @Override
            public DetailBean[] newArray(int size) {
                return new DetailBean[size];
            }
        };
    }
}
