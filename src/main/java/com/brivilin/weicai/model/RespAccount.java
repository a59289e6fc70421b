/*
 * Account response whose Data holds the profile fields, an int level with its name, GoldMoney and
 * BounsMoney as ints, the phone number, a score and a coupon count.
 */
package com.brivilin.weicai.model;

public class RespAccount extends BaseResp<RespAccount.DataBean> {

    public static class DataBean {
        public String AccountName;
        public String Birth;
        public String Sex;
        public String AccountIconUrl;
        public int AccountLevel;
        public String AccountLevelName;
        public int GoldMoney;
        public int BounsMoney;
        public String Phone;
        public int Score;
        public int CouponCount;
    }
}
