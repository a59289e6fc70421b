/*
 * Fields are public and named after the reply's keys, capitals included, and Data holds one
 * DataBean.
 */
package com.brivilin.weicai.model;

/**
 * Check-in claim reply. CheckInDate is "yyyy-MM-dd", the format the check-in dialog compares with
 * today; BonusValue is the beans given.
 */
public class RespCheckin extends BaseResp<RespCheckin.DataBean> {
    public static class DataBean {
        public String CheckInDate;
        public int BonusValue;
    }
}
