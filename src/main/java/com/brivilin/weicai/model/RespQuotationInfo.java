package com.brivilin.weicai.model;

/**
 * Position reply of a draw before betting. BonusMoney is the user's bean balance.
 */
public class RespQuotationInfo extends BaseResp<RespQuotationInfo.Bean> {

    public static class Bean {
        public int BonusMoney;
    }
}
