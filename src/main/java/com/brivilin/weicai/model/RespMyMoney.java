/*
 * Maps the account's discount cards into two lists, valid and used, inside BaseResp's Data. Each
 * card can be flattened into a Parcel with its three strings in a fixed order and rebuilt through
 * CREATOR, so that a list of cards can be put into an Intent.
 */
package com.brivilin.weicai.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Account money summary reply: the valid and the used (invalid) discount cards. A card is
 * Parcelable, so the used list travels to its own screen in an Intent.
 */
public class RespMyMoney extends BaseResp<RespMyMoney.DataBean> {

    public static class DataBean {
        /**
         * Both lists hold the same card type, so a card's screen shows either list the same way.
         */
        public List<CouponListBean> MyValidCouponList;
        public List<CouponListBean> MyInValidCouponList;
    }

    public static class CouponListBean implements Parcelable {
        public String SchemeDescribe;
        public String DenominationName;
        public String TransactionTime;

        public CouponListBean() {
        }

        /**
         * Reads the strings in the same order writeToParcel writes them: describe, denomination,
         * time.
         */
        protected CouponListBean(Parcel in) {
            this.SchemeDescribe = in.readString();
            this.DenominationName = in.readString();
            this.TransactionTime = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // This order must stay in step with the Parcel constructor, or the fields swap when
            // the card is read back.
            dest.writeString(this.SchemeDescribe);
            dest.writeString(this.DenominationName);
            dest.writeString(this.TransactionTime);
        }

        /**
         * Android finds this CREATOR by name when a card or a list of cards is read from an
         * Intent.
         */
        public static final Creator<CouponListBean> CREATOR = new Creator<CouponListBean>() {
            @Override
            public CouponListBean createFromParcel(Parcel source) {
                return new CouponListBean(source);
            }

            @Override
            public CouponListBean[] newArray(int size) {
                return new CouponListBean[size];
            }
        };
    }
}
