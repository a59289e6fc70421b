package com.brivilin.weicai.model;

import java.util.List;

/**
 * Home content reply. Data is one HomeItem per panel, matched to the panel by PanelCode.
 */
public class RespHomeData extends BaseResp<List<HomeItem>> {
}
