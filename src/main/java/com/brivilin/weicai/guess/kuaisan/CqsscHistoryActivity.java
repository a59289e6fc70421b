/*
 * Shows the draw results of one lottery as a paged list, five numbers per row for cqssc, with
 * pull-to-refresh and loading on scroll. loadRecords serves both: an empty lottery number fetches
 * the first page and replaces the list, while the number of the last loaded row is sent to fetch a
 * further page that is appended. Subclasses swap the lottery by overriding getLotteryCode, getPath
 * and getNumberCount, and the static showNumbers helper, also used by CqsscTrendActivity, hides
 * the number cells a lottery does not have. The latest request is kept so onDestroy can cancel it.
 */
package com.brivilin.weicai.guess.kuaisan;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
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
import com.brivilin.weicai.util.DensityUtil;
import com.brivilin.weicai.util.ListUtils;
import com.brivilin.weicai.base.ApiRequest;
import com.brivilin.weicai.base.BaseActivityWithTitleWhite;
import com.brivilin.weicai.base.BaseRecyclerAdapter;
import com.brivilin.weicai.common.EndlessScrollListener;
import com.brivilin.weicai.common.ServiceFactory;
import com.brivilin.weicai.model.RespGpcHistory;

import java.util.ArrayList;
import java.util.List;

public class CqsscHistoryActivity extends BaseActivityWithTitleWhite {
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private BaseRecyclerAdapter adapter;
    private EndlessScrollListener scrollListener;
    /**
     * Shared with the adapter through setData; replaced by the response list on refresh and grown
     * in place by later pages.
     */
    private List<RespGpcHistory.Bean> records = new ArrayList<>();
    /**
     * Holds only the most recently started request, which is the one onDestroy cancels.
     */
    private ApiRequest.HttpRequest request;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cqssc_history);
        initViews();
        setTitleText("开奖记录");
        // The spinner is shown by hand for the first load; the empty-number success branch or
        // onFailure turns it off.
        refreshLayout.setRefreshing(true);
        loadRecords("");
    }

    /**
     * Every call asks for 20 rows. On success one of three cases runs: an empty lotteryNumber
     * (first load or pull-to-refresh) resets the list, a non-empty later page is appended, and an
     * empty later page calls showNoMore and sets noMore so scrolling stops asking. For example,
     * after a first page of 20 rows, scrolling sends the 20th row's LotteryNumber, and a reply
     * with 0 rows ends the paging.
     */
    private void loadRecords(final String lotteryNumber) {
        request = ServiceFactory.create()
                .url(getPath())
                .param("code", getLotteryCode())
                .param("lotterynumber", lotteryNumber)
                .param("pagecount", 20)
                .execute(new ApiRequest.ResponseCallback<RespGpcHistory>() {
                    @Override
                    public void onSuccess(RespGpcHistory response, boolean fromCache) {
                        // Done before branching, so every success case ends the pending load and
                        // clears the loading-more state.
                        scrollListener.loadFinished();
                        adapter.setLoadingMore(false);
                        if (lotteryNumber.isEmpty()) {
                            // records now refers to the response list itself, so later pages are
                            // appended into that list. A null list is kept as an empty one. The list
                            // starts over, so further pages may load again.
                            records = response.Data != null ? response.Data : new ArrayList<RespGpcHistory.Bean>();
                            adapter.setData(records);
                            scrollListener.setNoMore(false);
                            refreshLayout.setRefreshing(false);
                        } else if(!ListUtils.isEmpty(response.Data)) {
                            // Appends into the same list object the adapter was given, then passes
                            // it to setData again.
                            records.addAll(response.Data);
                            adapter.setData(records);
                        } else {
                            adapter.showNoMore();
                            scrollListener.setNoMore(true);
                        }
                    }

                    // Failure clears every loading indicator but keeps the rows already shown and
                    // leaves noMore as it was, so a later scroll may ask for the same page again.
                    @Override
                    public void onFailure(Throwable error) {
                        refreshLayout.setRefreshing(false);
                        scrollListener.loadFinished();
                        adapter.setLoadingMore(false);
                    }
                });
    }

    // The lottery shown. The history screens of the other lotteries override these three.
    protected String getLotteryCode() {
        return "cqssc";
    }

    protected String getPath() {
        return "Game/GetShishicaiLotteryResult";
    }

    /**
     * How many of the eight number cells each row shows; passed to showNumbers on every bind.
     */
    protected int getNumberCount() {
        return 5;
    }

    /**
     * Cells in display order, where index i is visible when i is below the count; every row layout
     * using showNumbers must contain all eight ids, since each one is looked up and has its
     * visibility set.
     */
    private static final int[] NUMBER_IDS = {R.id.tvNumber1, R.id.tvNumber2, R.id.tvNumber3, R.id.tvNumber4,
            R.id.tvNumber5, R.id.tvNumber6, R.id.tvNumber7, R.id.tvNumber8};

    /**
     * Fills tvNumber6..8 of a history or trend row and shows only the first count numbers: cqssc
     * has 5, gdklsf 8 and gxks 3.
     */
    static void showNumbers(View row, RespGpcHistory.Bean element, int count) {
        ((TextView) row.findViewById(R.id.tvNumber6)).setText(String.valueOf(element.Result6));
        ((TextView) row.findViewById(R.id.tvNumber7)).setText(String.valueOf(element.Result7));
        ((TextView) row.findViewById(R.id.tvNumber8)).setText(String.valueOf(element.Result8));
        // With count 5, indexes 0 to 4 (tvNumber1 to 5) stay visible and 5 to 7 (tvNumber6 to 8)
        // become GONE and take no space; with count 3, tvNumber4 to 8 are gone. Both states are
        // set each time because recycled rows keep the visibility of their last bind.
        for (int i = 0; i < NUMBER_IDS.length; i++) {
            row.findViewById(NUMBER_IDS[i]).setVisibility(i < count ? View.VISIBLE : View.GONE);
        }
    }

    private void initViews() {
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.lyRefresh);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadRecords("");
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // Draws a 1 px light gray line under every visible row except the last, starting 15 dp
        // plus the list's left padding from the left edge and running to the right padding edge.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            private Paint paint;
            private final int padding = DensityUtil.dpToPx(15.0F);
            private final int dividerHeight = 1;

            {
                paint = new Paint();
                paint.setColor(0xffeeeeee);
            }

            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                int childCount = parent.getChildCount();
                int left = padding + parent.getPaddingLeft();
                int right = parent.getWidth() - parent.getPaddingRight();
                // childCount - 1 leaves out the last visible child; with 6 children, lines go
                // under children 0 to 4.
                for (int i = 0; i < childCount - 1; i++) {
                    View child = parent.getChildAt(i);
                    c.drawRect(left, child.getBottom(), right, child.getBottom() + dividerHeight, paint);
                }
            }

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Reserves the divider's 1 px below every row, the last included, so lines drawn
                // at child.getBottom() sit in that gap rather than over the next row.
                outRect.bottom = dividerHeight;
            }
        });
        scrollListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore() {
                // With no rows there is no last LotteryNumber to continue from, so nothing is
                // requested.
                if (records.isEmpty()) return;
                adapter.setLoadingMore(true);
                // Passing the last row's LotteryNumber instead of an empty string sends
                // loadRecords to the append path, as long as that number is non-empty.
                loadRecords(records.get(records.size() - 1).LotteryNumber);
            }
        };
        recyclerView.addOnScrollListener(scrollListener);
        adapter = new RecordAdapter();
        // The adapter starts with the empty records list; loadRecords hands it the loaded list
        // later.
        adapter.setData(records);
        adapter.attach(this, recyclerView);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (request != null) {
            request.cancel();
        }
    }

    private class RecordAdapter extends BaseRecyclerAdapter<RespGpcHistory.Bean> {

        @Override
        public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
            // Inflated against recyclerView for its layout params without attaching, since
            // RecyclerView adds the row itself.
            View view = LayoutInflater.from(CqsscHistoryActivity.this.context).inflate(R.layout.item_cqssc_history, recyclerView, false);
            RecordViewHolder viewHolder = new RecordViewHolder(view);
            viewHolder.weekNumView = (TextView) view.findViewById(R.id.tvWeekNum);
            viewHolder.number1View = (TextView) view.findViewById(R.id.tvNumber1);
            viewHolder.number2View = (TextView) view.findViewById(R.id.tvNumber2);
            viewHolder.number3View = (TextView) view.findViewById(R.id.tvNumber3);
            viewHolder.number4View = (TextView) view.findViewById(R.id.tvNumber4);
            viewHolder.number5View = (TextView) view.findViewById(R.id.tvNumber5);
            return viewHolder;
        }

        /**
         * Fills the week number and Result1 to Result5 here, then showNumbers sets Result6 to
         * Result8 and hides cells beyond getNumberCount, so subclasses with more numbers need no
         * extra binding.
         */
        @Override
        public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position, RespGpcHistory.Bean element) {
            RecordViewHolder viewHolder = (RecordViewHolder)holder;
            viewHolder.weekNumView.setText(element.ShowNumber);
            viewHolder.number1View.setText(String.valueOf(element.Result1));
            viewHolder.number2View.setText(String.valueOf(element.Result2));
            viewHolder.number3View.setText(String.valueOf(element.Result3));
            viewHolder.number4View.setText(String.valueOf(element.Result4));
            viewHolder.number5View.setText(String.valueOf(element.Result5));
            showNumbers(viewHolder.itemView, element, getNumberCount());
        }
    }

    class RecordViewHolder extends RecyclerView.ViewHolder {

        private TextView weekNumView;
        private TextView number1View;
        private TextView number2View;
        private TextView number3View;
        private TextView number4View;
        private TextView number5View;

        public RecordViewHolder(View itemView) {
            super(itemView);
        }
    }
}
