/*
 * Carries the balance and the odds of each play as ints. For example, a BigSmallMultiple of 195
 * means odds of 1.95.
 */
package com.brivilin.weicai.model;

/**
 * Position reply of a draw before betting. BonusMoney is the user's bean balance; the multiples
 * are the plays' odds in hundredths.
 */
public class RespQuotationInfo extends BaseResp<RespQuotationInfo.Bean> {

    public static class Bean {
        public int BonusMoney;
        public int AllMultiple;
        public int BigSmallMultiple;
        public int SingleDoubleMultiple;
    }
}
