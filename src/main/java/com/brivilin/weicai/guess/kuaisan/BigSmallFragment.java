/*
 * An opening play whose multiple is the quotation's BigSmallMultiple and whose server play is
 * "bigsmall".
 */
package com.brivilin.weicai.guess.kuaisan;

import com.brivilin.weicai.model.RespQuotationInfo;

/**
 * The 大小 play of the open panel.
 */
public class BigSmallFragment extends BaseBetFragment {

    @Override
    public String getBetName() {
        return "大小";
    }

    @Override
    protected String getPlay() {
        return "bigsmall";
    }

    @Override
    protected int getMultiple(RespQuotationInfo.Bean quotation) {
        return quotation.BigSmallMultiple;
    }
}
