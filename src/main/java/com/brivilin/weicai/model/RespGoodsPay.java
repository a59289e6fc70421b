/*
 * Holds the pay step's reply as plain public fields that deserialisation fills into BaseResp's
 * Data, with the offered pay types nested as a list.
 */
package com.brivilin.weicai.model;

import java.util.List;

/**
 * Ready-to-pay reply of a goods order: the money to pay, the pay types offered and the seconds
 * left before the order times out.
 */
public class RespGoodsPay extends BaseResp<RespGoodsPay.DataBean> {

    public static class DataBean {
        public float PayMoney;
        public List<PayTypeListBean> PayTypeList;
        public int CountdownSecond;
    }

    public static class PayTypeListBean {
        /**
         * Each offered pay type pairs a code with its description text.
         */
        public String TypeCode;
        public String TypeDescription;
    }
}
