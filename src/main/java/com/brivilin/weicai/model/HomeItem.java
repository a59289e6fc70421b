/*
 * A home panel: title, panel code, update time, icon URL and its list of GameBean items.
 */
package com.brivilin.weicai.model;

import java.util.List;

public class HomeItem {
    public String Title;
    public String PanelCode;
    public String LastUpdateTime;
    public String IconUrl;
    public List<GameBean> ContentItemList;

}
