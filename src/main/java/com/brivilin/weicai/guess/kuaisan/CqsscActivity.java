/*
 * Supplies the Chongqing shishicai settings to the shared KuaiSanActivity screen: its title, the
 * lottery code "cqssc", the two server requests and a header of five result numbers.
 * createHeaderView inflates the header and keeps its five TextViews, and onKuaisanUpdated later
 * writes the previous draw's five results into them, so the header must be created before the
 * first update arrives. The trend and history buttons open CqsscTrendActivity and
 * CqsscHistoryActivity.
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
import com.brivilin.weicai.model.RespKuaisan;

public class CqsscActivity extends KuaiSanActivity {
    private TextView number1View;
    private TextView number2View;
    private TextView number3View;
    private TextView number4View;
    private TextView number5View;

    @Override
    protected String getTitleText() {
        return "重庆时时彩";
    }

    /**
     * Builds the request without executing it; date and number are passed through as given, and
     * each schedule page asks for 10 entries.
     */
    @Override
    protected ApiRequest createScheduleRequest(String date, String number) {
        return ServiceFactory.create()
                .url("Game/GetShishicaiScheduleList")
                .param("code", "cqssc")
                .param("date", date)
                .param("lotterynumber", number)
                .param("pagecount", 10);
    }

    @Override
    protected String getLotteryCode() {
        return "cqssc";
    }

    @Override
    protected ApiRequest createKuaisanRequest() {
        return ServiceFactory.create()
                .url("Game/GetShishicaiDataInfo")
                .param("code", "cqssc");
    }

    /**
     * Expects response.Data.PreInfo to be present; PreResult1 to PreResult5 go to tvNumber1 to
     * tvNumber5 in order, as decimal text via String.valueOf.
     */
    @Override
    protected void onKuaisanUpdated(RespKuaisan response) {
        RespKuaisan.PreInfoBean info = response.Data.PreInfo;
        number1View.setText(String.valueOf(info.PreResult1));
        number2View.setText(String.valueOf(info.PreResult2));
        number3View.setText(String.valueOf(info.PreResult3));
        number4View.setText(String.valueOf(info.PreResult4));
        number5View.setText(String.valueOf(info.PreResult5));
    }

    /**
     * Inflated against parent for its layout params but not attached, so the caller adds the
     * returned view.
     */
    @Override
    protected View createHeaderView(ViewGroup parent) {
        View headerView = LayoutInflater.from(App.getContext()).inflate(R.layout.layout_cqssc_result, parent, false);
        number1View = (TextView) headerView.findViewById(R.id.tvNumber1);
        number2View = (TextView) headerView.findViewById(R.id.tvNumber2);
        number3View = (TextView) headerView.findViewById(R.id.tvNumber3);
        number4View = (TextView) headerView.findViewById(R.id.tvNumber4);
        number5View = (TextView) headerView.findViewById(R.id.tvNumber5);
        return headerView;
    }

    @Override
    protected void onTrendClick() {
        startActivity(new Intent(CqsscActivity.this, CqsscTrendActivity.class));
    }

    @Override
    protected void onHistoryClick() {
        startActivity(new Intent(CqsscActivity.this, CqsscHistoryActivity.class));
    }
}
