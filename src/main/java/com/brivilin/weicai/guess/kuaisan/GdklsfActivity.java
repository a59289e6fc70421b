/*
 * Supplies the Guangdong kuaileshifen settings to KuaiSanActivity: its title, the lottery code
 * "gdklsf", the schedule and current-data requests, and a header with eight result numbers.
 * createHeaderView keeps the eight TextViews that onKuaisanUpdated later fills from the previous
 * draw, so the header has to exist before the first update. The trend and history buttons open
 * GdklsfTrendActivity and GdklsfHistoryActivity.
 */
package com.brivilin.weicai.guess.kuaisan;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivilin.weicai.App;
import com.brivilin.weicai.R;
import com.brivilin.weicai.util.MoneyFormatter;
import com.brivilin.weicai.base.ApiRequest;
import com.brivilin.weicai.common.ServiceFactory;
import com.brivilin.weicai.model.RespKuaisan;

public class GdklsfActivity extends KuaiSanActivity {
    private TextView number1View;
    private TextView number2View;
    private TextView number3View;
    private TextView number4View;
    private TextView number5View;
    private TextView number6View;
    private TextView number7View;
    private TextView number8View;

    @Override
    protected String getTitleText() {
        return "广东快乐十分";
    }

    @Override
    protected String getLotteryCode() {
        return "gdklsf";
    }

    /**
     * Each schedule page asks for 20 entries, where the cqssc screen asks for 10; date and number
     * are passed through unchanged, and the request is returned without being executed.
     */
    @Override
    protected ApiRequest createScheduleRequest(String date, String number) {
        return ServiceFactory.create()
                .url("Game/GetkuaileshifenScheduleList")
                .param("code", "gdklsf")
                .param("date", date)
                .param("lotterynumber", number)
                .param("pagecount", 20);
    }

    @Override
    protected ApiRequest createKuaisanRequest() {
        return ServiceFactory.create()
                .url("Game/GetkuaileshifenDataInfo")
                .param("code", "gdklsf");
    }

    /**
     * Expects response.Data.PreInfo to be present; PreResult1 to PreResult8 map to tvNumber1 to
     * tvNumber8 in order, each passed through MoneyFormatter.format rather than String.valueOf as
     * on the cqssc screen.
     */
    @Override
    protected void onKuaisanUpdated(RespKuaisan response) {
        RespKuaisan.PreInfoBean info = response.Data.PreInfo;
        number1View.setText(MoneyFormatter.format(info.PreResult1));
        number2View.setText(MoneyFormatter.format(info.PreResult2));
        number3View.setText(MoneyFormatter.format(info.PreResult3));
        number4View.setText(MoneyFormatter.format(info.PreResult4));
        number5View.setText(MoneyFormatter.format(info.PreResult5));
        number6View.setText(MoneyFormatter.format(info.PreResult6));
        number7View.setText(MoneyFormatter.format(info.PreResult7));
        number8View.setText(MoneyFormatter.format(info.PreResult8));
    }

    /**
     * The layout must contain tvNumber1 to tvNumber8, since each field is assigned only here and
     * onKuaisanUpdated writes to all eight.
     */
    @Override
    protected View createHeaderView(ViewGroup parent) {
        View headerView = LayoutInflater.from(App.getContext()).inflate(R.layout.layout_gdklsf_result, parent, false);
        number1View = (TextView) headerView.findViewById(R.id.tvNumber1);
        number2View = (TextView) headerView.findViewById(R.id.tvNumber2);
        number3View = (TextView) headerView.findViewById(R.id.tvNumber3);
        number4View = (TextView) headerView.findViewById(R.id.tvNumber4);
        number5View = (TextView) headerView.findViewById(R.id.tvNumber5);
        number6View = (TextView) headerView.findViewById(R.id.tvNumber6);
        number7View = (TextView) headerView.findViewById(R.id.tvNumber7);
        number8View = (TextView) headerView.findViewById(R.id.tvNumber8);
        return headerView;
    }

    @Override
    protected void onTrendClick() {
        startActivity(new Intent(GdklsfActivity.this, GdklsfTrendActivity.class));
    }

    @Override
    protected void onHistoryClick() {
        startActivity(new Intent(GdklsfActivity.this, GdklsfHistoryActivity.class));
    }
}
