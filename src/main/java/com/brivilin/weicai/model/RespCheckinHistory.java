/*
 * Data holds the check-in list. The listed first days and the extra day share the
 * CheckinBenefitsBean shape of bonus, description and claim state.
 */
package com.brivilin.weicai.model;

import java.util.List;

/**
 * Check-in list reply. CheckInDays are the benefits of the first days, TotalCount the days checked
 * in so far, and ExtraCheckInDay the benefit of every day past the first week.
 */
public class RespCheckinHistory extends BaseResp<RespCheckinHistory.Data> {

    public static class Data {
        public List<CheckinBenefitsBean> CheckInDays;
        public int TotalCount;
        public CheckinBenefitsBean ExtraCheckInDay;
    }

    /**
     * State 0 means not claimed yet.
     */
    public static class CheckinBenefitsBean {
        public int BonusValue;
        public String Description;
        public int State;
    }
}
