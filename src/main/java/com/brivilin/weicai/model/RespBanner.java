/*
 * Banner list response; each Bean has a title, an image URL, an order index and an ActionBean.
 */
package com.brivilin.weicai.model;

import java.util.List;

public class RespBanner extends BaseResp<List<RespBanner.Bean>> {

    public static class Bean {
        public String Title;
        public String ImgUrl;
        public int OrderIndex;
        public ActionBean Action;
    }
}
