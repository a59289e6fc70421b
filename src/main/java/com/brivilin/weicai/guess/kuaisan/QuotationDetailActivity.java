/*
 * Lists the per-odds details of one betting type from the quotation summary and hosts a betting
 * panel below the list. onCreate takes the bean and title passed by the summary screen and shows
 * its DetailsList without a request. Pull-to-refresh or the panel's listener calls loadDetails,
 * which fetches the whole summary again, picks this type's bean from QuoteList or UndertakeList
 * according to the title, and replaces details. The reloaded summary is posted over EventBus so
 * the summary screen shows it as well. The "theme" extra chooses between the kuaisan and the
 * football betting panel.
 */
package com.brivilin.weicai.guess.kuaisan;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivilin.weicai.R;
import com.brivilin.weicai.util.MoneyFormatter;
import com.brivilin.weicai.base.ApiRequest;
import com.brivilin.weicai.base.BaseActivityWithTitleWhite;
import com.brivilin.weicai.base.BaseFragment;
import com.brivilin.weicai.common.Events;
import com.brivilin.weicai.common.ServiceFactory;
import com.brivilin.weicai.common.SpaceItemDecoration2;
import com.brivilin.weicai.common.TextFormat;
import com.brivilin.weicai.guess.football.FootballBetFragment;
import com.brivilin.weicai.model.RespQuotationList;
import com.brivilin.weicai.model.RespQuotationList.DetailBean;
import com.brivilin.weicai.model.RespQuotationList.QuoteListBean;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class QuotationDetailActivity extends BaseActivityWithTitleWhite {

    private RecyclerView recyclerView;
    private DetailAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Title passed by the summary screen. It heads the page and also selects which list
     * loadDetails reads.
     */
    private String title;
    /**
     * Rows shown by DetailAdapter. They are never null after onCreate and are replaced wholesale
     * on each successful load.
     */
    private List<DetailBean> details;
    private String bettingType;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quotaion_detail);
        // The "info" extra must be present; its BettingType feeds both translateBettingType and
        // the lookup on every reload.
        QuoteListBean bean = getIntent().getParcelableExtra("info");
        title = getIntent().getStringExtra("title");
        bettingType = bean.BettingType;
        details = bean.DetailsList;
        if (details == null) {
            details = new ArrayList<>();
        }
        // Example: a bean of type "double" shows the passed title, then " - ", then 双.
        setTitle(title + " - " + translateBettingType(bettingType));

        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(() -> loadDetails());
        recyclerView = findViewById(R.id.recycler);
        recyclerView.addItemDecoration(new SpaceItemDecoration2());
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new DetailAdapter();
        recyclerView.setAdapter(adapter);

        BaseFragment fragment;
        // A missing theme extra reads as 0 and picks the kuaisan panel, and any other value picks
        // the football panel. Both panels reload this list through their listener.
        if (getIntent().getIntExtra("theme", 0) == 0) {
            BetDialogFragment betFragment = BetDialogFragment.newInstance();
            fragment = betFragment;
            betFragment.setListener(() -> loadDetails());
        } else {
            FootballBetFragment footballFragment = FootballBetFragment.newInstance();
            fragment = footballFragment;
            footballFragment.setListener(() -> loadDetails());
        }
        getSupportFragmentManager().beginTransaction().add(R.id.flBottom, fragment).commit();
    }

    private void loadDetails() {
        ServiceFactory.create()
                .url("Game/GetQuoteOrUndertakeSummaryInfo")
                .param("code", getIntent().getStringExtra("code"))
                .param("lotterynumber", getIntent().getStringExtra("weekNum"))
                .execute(new ApiRequest.ResponseCallback<RespQuotationList>() {

                    @Override
                    public void onSuccess(RespQuotationList data, boolean fromCache) {
                        refreshLayout.setRefreshing(false);
                        // Any title other than this one reads UndertakeList, mirroring how the
                        // summary screen chose the title by row position.
                        if ("开盘".equals(title)) {
                            details = findOrCreateBean(data.Data.QuoteList, bettingType).DetailsList;
                        } else {
                            details = findOrCreateBean(data.Data.UndertakeList, bettingType).DetailsList;
                        }
                        // A bean from the server may carry a null DetailsList; replacing it with
                        // an empty list keeps getItemCount and binding from dereferencing null.
                        if (details == null) {
                            details = new ArrayList<>();
                        }
                        adapter.notifyDataSetChanged();
                        // Lets the summary screen refresh with the same data.
                        EventBus.getDefault().post(new Events.QuotationEvent(data));
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        refreshLayout.setRefreshing(false);
                    }
                });
    }

    /**
     * Same case-insensitive lookup as in the summary screen: an unknown type yields a new bean
     * with an empty DetailsList, which shows as an empty list.
     */
    private QuoteListBean findOrCreateBean(List<QuoteListBean> list, String type) {
        QuoteListBean result = null;
        for (QuoteListBean bean : list) {
            if (type.equalsIgnoreCase(bean.BettingType)) {
                result = bean;
                break;
            }
        }
        if (result == null) {
            result = new QuoteListBean();
            result.BettingType = type;
            result.DetailsList = new ArrayList<>();
        }
        return result;
    }

    private class DetailAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View item = LayoutInflater.from(context).inflate(R.layout.item_quotation_detail, parent, false);
            RecyclerView.ViewHolder holder = new DetailViewHolder(item);
            ((DetailViewHolder) holder).rateText = item.findViewById(R.id.tvRate);
            ((DetailViewHolder) holder).caidouText = item.findViewById(R.id.tvCaidou);
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            DetailViewHolder holder = (DetailViewHolder) viewHolder;
            // Multiple goes through formatAmount here, and Money through MoneyFormatter with the
            // bean unit after it.
            holder.rateText.setText("赔率" + TextFormat.formatAmount(details.get(position).Multiple));
            holder.caidouText.setText(MoneyFormatter.format(details.get(position).Money) + "猜豆");
        }

        @Override
        public int getItemCount() {
            return details.size();
        }
    }

    private class DetailViewHolder extends RecyclerView.ViewHolder {

        TextView rateText;
        TextView caidouText;

        public DetailViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Maps the six known type codes, including the football home and guest codes, to their labels;
     * any other string is returned unchanged.
     */
    private String translateBettingType(String type) {
        switch (type) {
            case "big":
                type = "大";
                break;
            case "small":
                type = "小";
                break;
            case "single":
                type = "单";
                break;
            case "double":
                type = "双";
                break;
            case "home":
                type = "主胜";
                break;
            case "guest":
                type = "客胜";
                break;
            default:
                break;
        }
        return type;
    }
}
