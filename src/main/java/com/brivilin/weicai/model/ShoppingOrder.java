/*
 * Maps one order of the list as it comes from the server, and defines the three flat rows it is
 * split into for the list.
 */
package com.brivilin.weicai.model;

import java.util.List;

/**
 * One order of the order list reply (a BaseResp of a list of them). The order list shows each
 * order flat, as one Header, one Body per goods and one Footer, whose BodyCount is the number of
 * Bodies between them.
 */
public class ShoppingOrder {
    public int OrderId;
    public int OrderState;
    public float TotalPrice;
    /**
     * The order's goods arrive directly as Body rows, so each needs only its OrderId to join the
     * flattened list.
     */
    public List<Body> OrderGoodsList;

    public static class Header {
        public int OrderId;
        public int OrderState;
    }

    public static class Body {
        public int OrderId;
        public String Cover;
        public String ModelName;
        public String ModelDetails;
        public int Count;
        /**
         * The two prices are strings here, while TotalPrice is a float.
         */
        public String DiscountPrice;
        public String Price;
    }

    public static class Footer {
        public int OrderId;
        public int OrderState;
        public int GoodsCount;
        public float TotalPrice;
        /**
         * An order with three goods flattens to a Header, three Bodies and a Footer with BodyCount
         * 3; this count leads from the Footer back to the Header.
         */
        public int BodyCount;
    }
}
