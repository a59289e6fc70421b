/*
 * Data is one page of goods beans, with public fields named after the reply's keys.
 */
package com.brivilin.weicai.model;

import java.util.List;

/**
 * Goods page reply. The next page is asked for with the last item's Orderindex and ModifyTime;
 * prices are in yuan, RefundBonus in beans.
 */
public class RespGoods extends BaseResp<List<RespGoods.Bean>> {

    public static class Bean {
        public int GoodsId;
        public String GoodsName;
        public String GoodsCover;
        public int SoldCount;
        /**
         * A float, so a price such as 9.9 yuan keeps its fraction, while the other amounts are
         * whole numbers.
         */
        public float MinDiscountPrice;
        public int RefundBonus;
        public String HotTagName;
        public boolean IsPromotion;
        public int MaxCouponDiscount;
        public int MaxCouponCount;
        public int Orderindex;
        public String ModifyTime;
    }
}
