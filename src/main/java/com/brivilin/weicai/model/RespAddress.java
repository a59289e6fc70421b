/*
 * Address list response. Each Bean implements Serializable, so it can be put in an Intent or
 * Bundle, and holds an address id, recipient name and phone, the full and split address parts, a
 * post code, and an int DefaultAddress value.
 */
package com.brivilin.weicai.model;

import java.io.Serializable;
import java.util.List;

public class RespAddress extends BaseResp<List<RespAddress.Bean>> {

    public static class Bean implements Serializable {
        public int AddressId;
        public String MailName;
        public String MailPhone;
        public String FullAddress;
        public String Province;
        public String Prefecture;
        public String County;
        public String AddressDetail;
        public String PostCode;
        public int DefaultAddress;
    }
}
