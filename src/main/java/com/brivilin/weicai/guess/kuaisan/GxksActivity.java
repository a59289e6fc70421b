/*
 * Supplies KuaiSanActivity's hooks for the gxks lottery. It builds the schedule and data requests,
 * inflates a header with three number views, and fills them from the previous draw on each data
 * update. It also opens the trend and history screens. createHeaderView must run before
 * onKuaisanUpdated, because the update writes into the views that the header inflation looks up.
 */
package com.brivilin.weicai.guess.kuaisan;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivilin.weicai.App;
import com.brivilin.weicai.R;
import com.brivilin.weicai.base.ApiRequest;
import com.brivilin.weicai.common.ServiceFactory;
import com.brivilin.weicai.common.TextFormat;
import com.brivilin.weicai.model.RespKuaisan;

/**
 * Guangxi kuaisan screen with a three-number result header. It uses the same KuaiSanActivity hooks
 * as CqsscActivity.
 */
public class GxksActivity extends KuaiSanActivity {
    /**
     * Assigned in createHeaderView and null until then.
     */
    private TextView number1View;
    private TextView number2View;
    private TextView number3View;

    @Override
    protected String getTitleText() {
        return TextFormat.gameTitle("gxks");
    }

    @Override
    protected String getLotteryCode() {
        return "gxks";
    }

    @Override
    protected ApiRequest createScheduleRequest(String date, String number) {
        // Sends the date and issue number as given, with a fixed page size of 10.
        return ServiceFactory.create()
                .url("Game/GetKuaisanScheduleList")
                .param("code", "gxks")
                .param("date", date)
                .param("lotterynumber", number)
                .param("pagecount", 10);
    }

    @Override
    protected ApiRequest createKuaisanRequest() {
        return ServiceFactory.create()
                .url("Game/GetKuaisanDataInfo")
                .param("code", "gxks");
    }

    @Override
    protected void onKuaisanUpdated(RespKuaisan response) {
        // Expects Data and PreInfo to be present; the three results of the previous draw are shown
        // as plain numbers.
        RespKuaisan.PreInfoBean info = response.Data.PreInfo;
        number1View.setText(String.valueOf(info.PreResult1));
        number2View.setText(String.valueOf(info.PreResult2));
        number3View.setText(String.valueOf(info.PreResult3));
    }

    @Override
    protected View createHeaderView(ViewGroup parent) {
        // Not attached to the parent (false), so the caller must add the returned view itself.
        View headerView = LayoutInflater.from(App.getContext()).inflate(R.layout.layout_gxks_result, parent, false);
        number1View = (TextView) headerView.findViewById(R.id.tvNumber1);
        number2View = (TextView) headerView.findViewById(R.id.tvNumber2);
        number3View = (TextView) headerView.findViewById(R.id.tvNumber3);
        return headerView;
    }

    @Override
    protected void onTrendClick() {
        startActivity(new Intent(GxksActivity.this, GxksTrendActivity.class));
    }

    @Override
    protected void onHistoryClick() {
        startActivity(new Intent(GxksActivity.this, GxksHistoryActivity.class));
    }
}
