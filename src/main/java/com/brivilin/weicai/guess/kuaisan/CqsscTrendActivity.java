/*
 * Shows the trend rows of one lottery, with the result numbers plus big/small and single/double
 * marks, as a paged list with pull-to-refresh. loadTrend handles both the first page, requested
 * with an empty lottery number, which replaces the list, and later pages, requested with the last
 * row's number, which are appended. Subclasses change the lottery by overriding getLotteryCode,
 * getPath and getNumberCount, and rows reuse CqsscHistoryActivity.showNumbers to hide cells beyond
 * that count. The latest request is kept so onDestroy can cancel it.
 */
package com.brivilin.weicai.guess.kuaisan;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivilin.weicai.R;
import com.brivilin.weicai.util.ListUtils;
import com.brivilin.weicai.base.ApiRequest;
import com.brivilin.weicai.base.BaseActivityWithTitleWhite;
import com.brivilin.weicai.base.BaseRecyclerAdapter;
import com.brivilin.weicai.common.EndlessScrollListener;
import com.brivilin.weicai.common.ServiceFactory;
import com.brivilin.weicai.model.RespGpcHistory;

import java.util.ArrayList;
import java.util.List;

public class CqsscTrendActivity extends BaseActivityWithTitleWhite {
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private TrendAdapter adapter;
    /**
     * Held by the adapter through setData; swapped for the response list on refresh and extended
     * in place by later pages.
     */
    private List<RespGpcHistory.Bean> records = new ArrayList<>();
    private EndlessScrollListener scrollListener;
    private ApiRequest.HttpRequest request;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cqssc_trend);
        setTitleText("走势图");
        initViews();
        // The spinner is started by hand for the first load; the refresh branch of onSuccess or
        // onFailure stops it.
        refreshLayout.setRefreshing(true);
        loadTrend("");
    }

    private void initViews() {
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.lyRefresh);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadTrend("");
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.lvList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        scrollListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore() {
                // No rows means no last LotteryNumber to continue from, so nothing is loaded.
                if (records.size() == 0) return;
                loadTrend(records.get(records.size() - 1).LotteryNumber);
            }
        };
        adapter = new TrendAdapter();
        adapter.setData(records);
        adapter.attach(this, recyclerView);
        // The scroll listener goes to the adapter together with the list, rather than being added
        // to the RecyclerView directly as on the history screen.
        adapter.setOnLoadMoreListener(recyclerView, scrollListener);
        recyclerView.setAdapter(adapter);
    }

    // The lottery shown. The trend screens of the other lotteries override these three.
    protected String getLotteryCode() {
        return "cqssc";
    }

    protected String getPath() {
        return "Game/GetShishicaiLotteryTrend";
    }

    protected int getNumberCount() {
        return 5;
    }

    /**
     * Asks for 20 rows per call. An empty lotteryNumber stops the refresh spinner and replaces the
     * list; otherwise the loading-more state is cleared, and a non-empty page is appended while an
     * empty one calls showNoMore.
     */
    private void loadTrend(final String lotteryNumber) {
        request = ServiceFactory.create()
                .url(getPath())
                .param("code", getLotteryCode())
                .param("lotterynumber", lotteryNumber)
                .param("pagecount", 20)
                .execute(new ApiRequest.ResponseCallback<RespGpcHistory>() {
                    @Override
                    public void onSuccess(RespGpcHistory response, boolean fromCache) {
                        if (lotteryNumber.isEmpty()) {
                            refreshLayout.setRefreshing(false);
                            // records now refers to the response list itself, so later appends go
                            // into that list. A null list is kept as an empty one.
                            records = response.Data != null ? response.Data : new ArrayList<RespGpcHistory.Bean>();
                            adapter.setData(records);
                        } else {
                            adapter.setLoadingMore(false);
                            if (!ListUtils.isEmpty(response.Data)) {
                                records.addAll(response.Data);
                                adapter.setData(records);
                            } else {
                                adapter.showNoMore();
                            }
                        }
                    }

                    // Stops both the refresh spinner and the loading-more state, keeping the rows
                    // already shown.
                    @Override
                    public void onFailure(Throwable error) {
                        refreshLayout.setRefreshing(false);
                        adapter.setLoadingMore(false);
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (request != null) {
            request.cancel();
        }
    }

    private class TrendAdapter extends BaseRecyclerAdapter<RespGpcHistory.Bean> {

        @Override
        public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
            // Inflated against the parent for its layout params and left unattached for
            // RecyclerView to add.
            View view = LayoutInflater.from(CqsscTrendActivity.this.context).inflate(R.layout.item_cqssc_trend, parent, false);
            TrendViewHolder viewHolder = new TrendViewHolder(view);
            viewHolder.weekNumView = (TextView) view.findViewById(R.id.tvWeekNum);
            viewHolder.number1View = (TextView) view.findViewById(R.id.tvNumber1);
            viewHolder.number2View = (TextView) view.findViewById(R.id.tvNumber2);
            viewHolder.number3View = (TextView) view.findViewById(R.id.tvNumber3);
            viewHolder.number4View = (TextView) view.findViewById(R.id.tvNumber4);
            viewHolder.number5View = (TextView) view.findViewById(R.id.tvNumber5);
            viewHolder.bigView = (ImageView) view.findViewById(R.id.ivBig);
            viewHolder.smallView = (ImageView) view.findViewById(R.id.ivSmall);
            viewHolder.singleView = (ImageView) view.findViewById(R.id.ivSingle);
            viewHolder.doubleView = (ImageView) view.findViewById(R.id.ivDouble);
            return viewHolder;
        }

        @Override
        public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position, RespGpcHistory.Bean element) {
            TrendViewHolder viewHolder = (TrendViewHolder)holder;
            viewHolder.weekNumView.setText(element.ShowNumber);
            viewHolder.number1View.setText(String.valueOf(element.Result1));
            viewHolder.number2View.setText(String.valueOf(element.Result2));
            viewHolder.number3View.setText(String.valueOf(element.Result3));
            viewHolder.number4View.setText(String.valueOf(element.Result4));
            viewHolder.number5View.setText(String.valueOf(element.Result5));
            // Sets Result6 to Result8 and hides cells past getNumberCount, so item_cqssc_trend
            // must contain tvNumber1 to tvNumber8.
            CqsscHistoryActivity.showNumbers(viewHolder.itemView, element, getNumberCount());
            // Calling equalsIgnoreCase on the literal also copes with a null field: only "big", in
            // any case, shows the big mark, and anything else, null included, shows small. The
            // single/double pair below follows the same rule.
            if ("big".equalsIgnoreCase(element.BigOrSmall)) {
                viewHolder.bigView.setVisibility(View.VISIBLE);
                viewHolder.smallView.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.bigView.setVisibility(View.INVISIBLE);
                viewHolder.smallView.setVisibility(View.VISIBLE);
            }
            if ("single".equalsIgnoreCase(element.SingleOrDouble)) {
                viewHolder.singleView.setVisibility(View.VISIBLE);
                viewHolder.doubleView.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.singleView.setVisibility(View.INVISIBLE);
                viewHolder.doubleView.setVisibility(View.VISIBLE);
            }
            // Odd positions get a light tint and even ones white, and both are set each time
            // because recycled rows keep their last background; position 3 is tinted, position 4
            // white.
            if (position % 2 == 1) {
                viewHolder.itemView.setBackgroundColor(0xfffef3ec);
            } else {
                viewHolder.itemView.setBackgroundColor(Color.WHITE);
            }

        }

        class TrendViewHolder extends RecyclerView.ViewHolder {
            private TextView weekNumView;
            private TextView number1View;
            private TextView number2View;
            private TextView number3View;
            private TextView number4View;
            private TextView number5View;

            private ImageView bigView;
            private ImageView smallView;
            private ImageView singleView;
            private ImageView doubleView;

            public TrendViewHolder(View itemView) {
                super(itemView);
            }
        }
    }

}
