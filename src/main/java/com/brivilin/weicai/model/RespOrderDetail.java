/*
 * Maps one order's detail: its state, pay countdown, address, fees and times, the goods lines and
 * the cards used. The address reuses the address reply's bean, so both replies share one shape.
 */
package com.brivilin.weicai.model;

import java.util.List;

/**
 * Order detail reply. OrderState is the order's state 0-8 as the order list labels it;
 * CountdownSecond is the time left to pay an unpaid order. Money is in yuan.
 */
public class RespOrderDetail extends BaseResp<RespOrderDetail.Bean> {

    public static class Bean {
        public String OrderSN;
        public int OrderState;
        public int CountdownSecond;
        /**
         * Reuses RespAddress.Bean, so any change to that bean changes how this field is read too.
         */
        public RespAddress.Bean Address;
        public float ShippingFee;
        public float TotalPrice;
        public String CreateTime;
        public String PayTime;
        public List<OrderGoodsListBean> OrderGoodsList;
        public List<Coupon> CouponList;
    }

    /**
     * UseGoldCount deduction tickets covered UseGoldMoney of this goods' price.
     */
    public static class OrderGoodsListBean {
        public String ModelName;
        public String ModelDetails;
        public int Count;
        public float DiscountPrice;
        public float Price;
        /**
         * For example, UseGoldCount 2 with UseGoldMoney 4.0 means two tickets took 4.0 yuan off
         * this line.
         */
        public int UseGoldCount;
        public float UseGoldMoney;
    }

    /**
     * Number cards of one kind, each taking MinusValue off the order.
     */
    public static class Coupon {
        public String DenominationName;
        public int Number;
        /**
         * A Coupon with Number 3 and MinusValue 5.0 takes 15.0 off the order in total.
         */
        public float MinusValue;
    }
}
