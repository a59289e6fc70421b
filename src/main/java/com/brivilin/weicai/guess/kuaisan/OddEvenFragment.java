/*
 * An opening play whose multiple is the quotation's SingleDoubleMultiple and whose server play is
 * "singledouble".
 */
package com.brivilin.weicai.guess.kuaisan;

import com.brivilin.weicai.model.RespQuotationInfo;

/**
 * The 单双 play of the open panel.
 */
public class OddEvenFragment extends BaseBetFragment {

    @Override
    public String getBetName() {
        return "单双";
    }

    @Override
    protected String getPlay() {
        return "singledouble";
    }

    @Override
    protected int getMultiple(RespQuotationInfo.Bean quotation) {
        return quotation.SingleDoubleMultiple;
    }
}
