/*
 * A BaseResp whose Data is a list of tags, each a TagId with its TagName.
 */
package com.brivilin.weicai.model;

import java.util.List;

/**
 * Goods tag reply. Each tag is one tab of the shop.
 */
public class RespGoodsTag extends BaseResp<List<RespGoodsTag.Bean>> {

    public static class Bean {
        public int TagId;
        public String TagName;
    }
}
