/*
 * Maps one day's page of the draw schedule to public fields, with the date bounds the client needs
 * to page between days.
 */
package com.brivilin.weicai.model;

import java.util.List;

/**
 * Lottery schedule reply: one page of draws of CurrentDate, with today's date and the last date
 * that has draws. Dates are "yyyy-MM-dd"; LotteryTime is "yyyy-MM-dd HH:mm:ss".
 */
public class RespKuaisanList extends BaseResp<RespKuaisanList.DataBean> {

    public static class DataBean {
        /**
         * ThisDate and MaxDate bound the dates that can be paged to; CurrentDate names the day
         * this ScheduleList belongs to.
         */
        public String ThisDate;
        public String MaxDate;
        public String CurrentDate;
        public List<ScheduleListBean> ScheduleList;
    }

    /**
     * Statue 0 is open, 1 closed, 4 and 5 refunding, 6 refunded.
     */
    public static class ScheduleListBean {
        public String LotteryNumber;
        public String ShowNumber;
        public String LotteryTime;
        public int BetSealCountdownSeconds;
        /**
         * Statue is kept with this spelling, and renaming it would no longer match the reply's
         * key.
         */
        public int Statue;
        public int Participation;
        public int OpenAmount;
        public int WagerAmount;
        public int DealAmount;
        public boolean Attend;
    }
}
