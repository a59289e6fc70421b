/*
 * Shows a paged list of wheel spin records of one type, taken from the fragment arguments, with
 * pull-to-refresh and load-more. loadIfNeeded requests the first page once, when needRefresh,
 * userVisible and viewCreated are all true, and clears needRefresh so later calls do nothing.
 * Later pages send the LogId of the last record held as minLogId, asking for 20 at a time. Records
 * stay in the fragment, so a view created again shows them without a new request. The inner
 * adapter passes view holder creation and binding back to fragment methods that subclasses can
 * override.
 */
package com.brivilin.weicai.turntable;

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
import com.brivilin.weicai.base.ApiRequest;
import com.brivilin.weicai.base.BaseFragment;
import com.brivilin.weicai.base.BaseRecyclerAdapter;
import com.brivilin.weicai.common.EndlessScrollListener;
import com.brivilin.weicai.common.SpaceItemDecoration2;
import com.brivilin.weicai.model.RespTurntableRecord;

import java.util.List;

public class TurntableRecordFragment extends BaseFragment {
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private RecordAdapter adapter;
    private List<RespTurntableRecord.Bean> records;
    /**
     * Stays true until the first page is requested; it also decides whether the spinner shows when
     * the view is created.
     */
    private boolean needRefresh = true;
    private boolean userVisible = true;
    private boolean viewCreated = true;

    /**
     * type is sent unchanged as the "type" request parameter on every page.
     */
    public static TurntableRecordFragment newInstance(int type) {
        Bundle args = new Bundle();
        args.putInt("type", type);
        TurntableRecordFragment fragment = new TurntableRecordFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_lucky_record, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        refreshLayout = view.findViewById(R.id.refreshLayout);
        recyclerView = view.findViewById(R.id.recycler);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });

        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new SpaceItemDecoration2(DensityUtil.dpToPx(6.0F)));

        adapter = new RecordAdapter();
        adapter.attach(getActivity(), recyclerView);
        adapter.setEmptyView(createEmptyView());

        adapter.setOnLoadMoreListener(recyclerView, new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore() {
                  // loadMore reads the last record's LogId, so it only runs once at least one
                  // record is held.
                  if (getRecords() != null && !getRecords().isEmpty())
                    loadMore();
            }
        });

        recyclerView.setAdapter(adapter);

        // The spinner stays on until the first-page callback, success or error, turns it off. A
        // view made again after the first load shows the records kept, with no spinner.
        refreshLayout.setRefreshing(needRefresh);
        if (records != null) {
            showRecords(records);
        }
        viewCreated = true;
        loadIfNeeded();
    }

    public void loadIfNeeded() {
        if (needRefresh && userVisible && viewCreated) {
            needRefresh = false;
            loadPage(0);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A change to user visibility can start the first load if it has not run yet.
        userVisible = isVisibleToUser;
        loadIfNeeded();
    }

    private View createEmptyView() {
        return LayoutInflater.from(getContext()).inflate(R.layout.layout_empty, recyclerView, false);
    }

    /**
     * minLogId 0 replaces the list (first load or refresh); any other value appends the records
     * that follow it, e.g. a last LogId of 512 asks for the next 20 after 512.
     */
    public void loadPage(final int minLogId) {
        request(1)
                .url("Turntable/GetPriceRecord")
                .param("type", getArguments().getInt("type"))
                .param("minLogId", minLogId)
                .param("pageCount", 20)
                .execute(new ApiRequest.ResponseCallback<RespTurntableRecord>() {
                    @Override
                    public void onSuccess(RespTurntableRecord response, boolean fromCache) {
                        if (minLogId == 0) {
                            refreshLayout.setRefreshing(false);
                            records = response.Data;
                            showRecords(records);
                        } else {
                            getAdapter().setLoadingMore(false);
                            // An empty page ends paging with the no-more footer rather than
                            // changing the list.
                            if (response.Data.isEmpty()) {
                                getAdapter().showNoMore();
                            } else {
                                records.addAll(response.Data);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        // Both indicators are turned off whichever page failed; the records
                        // already held are kept.
                        refreshLayout.setRefreshing(false);
                        getAdapter().setLoadingMore(false);
                    }
                });
    }

    protected void showRecords(List records) {
        adapter.setData(records);
    }

    protected RecordAdapter getAdapter() {
        return adapter;
    }

    protected void refresh() {
        loadPage(0);
    }

    protected void loadMore() {
        // Needs a non-empty list; onLoadMore checks this before calling.
        loadPage(records.get(records.size() - 1).LogId);
    }

    protected List getRecords() {
        return records;
    }

    /**
     * Overridable hook: the adapter inflates this layout for each row.
     */
    protected int getItemLayoutId() {
        return R.layout.item_turntable_record;
    }

    protected RecyclerView.ViewHolder createViewHolder(View view) {
        return new RecordViewHolder(view);
    }

    /**
     * Expects the holder from createViewHolder; a subclass that overrides one of these methods has
     * to keep the two matched.
     */
    protected void bindViewHolder(RecyclerView.ViewHolder viewHolder, int position, RespTurntableRecord.Bean data) {
        RecordViewHolder holder = (RecordViewHolder) viewHolder;
        holder.costText.setText("花费：" + data.DrainMoney);
        holder.dateText.setText(data.TurnTime);
        holder.typeText.setText(data.TurntableName);
        if (data.IsPrize) {
            holder.winMoneyText.setVisibility(View.VISIBLE);
            holder.winMoneyText.setText("中：" + data.PrizeName);
            holder.winStatusText.setText("中奖");
        } else {
            // Recycled rows can come from a win, so the prize text is hidden explicitly rather
            // than left as it was.
            holder.winMoneyText.setVisibility(View.GONE);
            holder.winStatusText.setText("未中奖");
        }
    }

    private class RecordViewHolder extends RecyclerView.ViewHolder {
        private TextView typeText;
        private TextView dateText;
        private TextView costText;
        private TextView winMoneyText;
        private TextView winStatusText;

        public RecordViewHolder(View itemView) {
            super(itemView);
            typeText = itemView.findViewById(R.id.tvType);
            dateText = itemView.findViewById(R.id.tvDate);
            costText = itemView.findViewById(R.id.tvCost);
            winMoneyText = itemView.findViewById(R.id.tvWinMoney);
            winStatusText = itemView.findViewById(R.id.tvWinStatus);
        }
    }

    /**
     * Holds no row logic itself; both callbacks go back to the fragment so subclasses can change
     * rows without replacing the adapter.
     */
    private class RecordAdapter extends BaseRecyclerAdapter<RespTurntableRecord.Bean> {
        @Override
        public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup container, int type) {
            View view = LayoutInflater.from(getActivity()).inflate(getItemLayoutId(), container, false);
            return TurntableRecordFragment.this.createViewHolder(view);
        }

        @Override
        public void onBindItemViewHolder(RecyclerView.ViewHolder viewHolder, int position, RespTurntableRecord.Bean data) {
            TurntableRecordFragment.this.bindViewHolder(viewHolder, position, data);
        }
    }
}
