/*
 * Shows the quote and undertake summary for one lottery period, counts down to the period's
 * deadline and hosts the betting panel while the period is open. onCreate reads code, weekNum,
 * time and status from the launching intent, starts the countdown and requests the summary. Every
 * load, whether from pull-to-refresh, the panel's listener or an EventBus event, ends in
 * showQuotation, which rebuilds the fixed ten-entry items list that the adapter reads. The
 * countdown state (remainingSeconds, pausedAt) is shared by the handler, onSaveInstanceState and
 * onStart, which stop and resume ticking around state saving. Tapping a row opens
 * QuotationDetailActivity with that row's bean and this screen's extras.
 */
package com.brivilin.weicai.guess.kuaisan;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivilin.weicai.R;
import com.brivilin.weicai.util.DensityUtil;
import com.brivilin.weicai.util.MoneyFormatter;
import com.brivilin.weicai.util.ToastUtil;
import com.brivilin.weicai.base.ApiRequest;
import com.brivilin.weicai.base.BaseActivity;
import com.brivilin.weicai.common.Events;
import com.brivilin.weicai.common.ServiceFactory;
import com.brivilin.weicai.common.SpaceItemDecoration2;
import com.brivilin.weicai.common.TextFormat;
import com.brivilin.weicai.model.RespQuotationList;
import com.brivilin.weicai.model.RespQuotationList.DetailBean;
import com.brivilin.weicai.model.RespQuotationList.QuoteListBean;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class QuotationActivity extends BaseActivity {

    /**
     * Betting panel inside flBottom. It is null when the period is already closed at creation, and
     * that null check guards both the removal on the last tick and onLogin.
     */
    private BetDialogFragment bottomFragment;
    private TextView timeText;
    /**
     * Seconds until the deadline. Each handler tick takes one off, onStart subtracts the time
     * spent stopped, and the value is saved under "time".
     */
    private int remainingSeconds;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private QuoteAdapter adapter;
    /**
     * Backing list for QuoteAdapter. After the first load it holds exactly ten entries, with null
     * at positions 0 and 5 for the headers; before that it is empty.
     */
    private List<QuoteListBean> items = new ArrayList<>(10);
    private View bottomContainer;
    private TextView tipText;
    /**
     * elapsedRealtime taken when state was saved, or 0 when no save is pending. A nonzero value
     * tells onStart to resume ticking.
     */
    private long pausedAt;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quotaion);
        qiu.niorgai.StatusBarCompat.translucentStatusBar(this, true);

        bottomContainer = findViewById(R.id.flBottom);
        tipText = findViewById(R.id.tvTip);
        TextView weekNumText = findViewById(R.id.tvWeekNum);
        timeText = findViewById(R.id.tvTime);
        findViewById(R.id.ivHelp).setOnClickListener(this);
        findViewById(R.id._ivBack).setOnClickListener(this);
        weekNumText.setText("第" + getWeekNum() + "期");
        // Seconds left until the deadline. A missing extra gives 0, which closes the period on the
        // second tick. A recreated activity goes on from the seconds it saved.
        remainingSeconds = savedInstanceState != null ? savedInstanceState.getInt("time") : getIntent().getIntExtra("time", 0);
        timeText.setText(TextFormat.formatClock(remainingSeconds) + "截止");
        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(() -> loadQuotation());
        recyclerView = findViewById(R.id.recycler);
        recyclerView.addItemDecoration(new SpaceItemDecoration2());
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new QuoteAdapter();
        recyclerView.setAdapter(adapter);

        // A missing "status" extra also reads as 0, so it counts as open. When closed,
        // bottomFragment stays null and no tick is ever scheduled. A recreated activity keeps the
        // panel restored with it; none restored means the period had closed.
        bottomFragment = (BetDialogFragment) getSupportFragmentManager().findFragmentById(R.id.flBottom);
        if (getIntent().getIntExtra("status", 0) == 0 && (savedInstanceState == null || bottomFragment != null)) {
            if (bottomFragment == null) bottomFragment = BetDialogFragment.newInstance();
            bottomFragment.setListener(() -> loadQuotation());
            // The isAdded check keeps a panel restored by the FragmentManager from being added to
            // the same container a second time.
            if (!bottomFragment.isAdded()) getSupportFragmentManager().beginTransaction().add(R.id.flBottom, bottomFragment).commit();
            // The first tick fires one second from now, and each tick schedules the next one.
            countdownHandler.sendEmptyMessageDelayed(0, 1000);
        } else {
            ToastUtil.show("该期已结束");
            tipText.setText("该期已封盘");
        }

        // The spinner stays on until the first load's callback clears it, on success or on
        // failure.
        refreshLayout.setRefreshing(true);
        loadQuotation();
        // This registration pairs with the unregister in onDestroy; events are delivered to
        // onLogin and onRefresh.
        EventBus.getDefault().register(this);
    }

    private String getWeekNum() {
        return getIntent().getStringExtra("weekNum");
    }

    // Ticks once per second; when the deadline passes, the betting panel is removed and the period is shown as closed.
    private Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Example: at 1 the tick shows 0 and schedules one more tick; that next tick goes to
            // -1, clamps to 0 and returns without scheduling, which ends the countdown.
            remainingSeconds--;
            if (remainingSeconds < 0) {
                remainingSeconds = 0;
                if (bottomFragment != null) {
                    getSupportFragmentManager().beginTransaction().remove(bottomFragment).commit();
                }
                // Hiding the container also makes onStart skip resuming, because onStart requires
                // the container to be visible.
                bottomContainer.setVisibility(View.GONE);
                ToastUtil.show("该期已结束");
                tipText.setText("该期已封盘");
                return;
            }
            timeText.setText(TextFormat.formatClock(remainingSeconds) + "截止");
            countdownHandler.sendEmptyMessageDelayed(0, 1000);
        }
    };

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pending ticks are dropped here so the handler cannot commit the fragment removal after
        // state is saved, which FragmentManager rejects. onStart starts them again.
        countdownHandler.removeCallbacksAndMessages(null);
        outState.putInt("time", remainingSeconds);
        // This timestamp lets onStart subtract the time the screen spent stopped.
        pausedAt = SystemClock.elapsedRealtime();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Ticks dropped in onSaveInstanceState go on, less the seconds spent away, unless the
        // period has closed.
        if (pausedAt != 0 && bottomFragment != null && bottomContainer.getVisibility() == View.VISIBLE) {
            // Example: 100 seconds saved and 30.9 seconds spent away gives 70, because integer
            // division drops the partial second. If the result is negative, the next tick closes
            // the period.
            remainingSeconds -= (int) ((SystemClock.elapsedRealtime() - pausedAt) / 1000);
            countdownHandler.sendEmptyMessageDelayed(0, 1000);
        }
        // Cleared so that a later onStart without a fresh save does not subtract the same time
        // again.
        pausedAt = 0;
    }

    /**
     * Both request params come from intent extras. Either callback clears the spinner, but only
     * success replaces the rows, so after a failure the old rows stay on screen.
     */
    private void loadQuotation() {
        ServiceFactory.create()
                .url("Game/GetQuoteOrUndertakeSummaryInfo")
                .param("code", getCode())
                .param("lotterynumber", getWeekNum())
                .execute(new ApiRequest.ResponseCallback<RespQuotationList>() {

                    @Override
                    public void onSuccess(RespQuotationList data, boolean fromCache) {
                        refreshLayout.setRefreshing(false);
                        showQuotation(data);
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        refreshLayout.setRefreshing(false);
                    }
                });
    }

    private String getCode() {
        return getIntent().getStringExtra("code");
    }

    // Positions 0 and 5 are section headers; the rest are the quote and undertake rows per betting type.
    private void showQuotation(RespQuotationList data) {
        // The list is rebuilt in full on every load so positions stay fixed: 1–4 are QuoteList
        // big, small, single and double, and 6–9 are the same four from UndertakeList, matching
        // the header positions in getItemViewType.
        items.clear();
        items.add(null);
        items.add(findOrCreateBean(data.Data.QuoteList, "big"));
        items.add(findOrCreateBean(data.Data.QuoteList, "small"));
        items.add(findOrCreateBean(data.Data.QuoteList, "single"));
        items.add(findOrCreateBean(data.Data.QuoteList, "double"));
        items.add(null);
        items.add(findOrCreateBean(data.Data.UndertakeList, "big"));
        items.add(findOrCreateBean(data.Data.UndertakeList, "small"));
        items.add(findOrCreateBean(data.Data.UndertakeList, "single"));
        items.add(findOrCreateBean(data.Data.UndertakeList, "double"));
        // Rebinds all ten rows, since the list is replaced wholesale rather than item by item.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onSafeClick(View v) {
        super.onSafeClick(v);
        switch (v.getId()) {
            case R.id.ivHelp:
                TextFormat.openGameIntro(this, getCode());
                break;
            case R.id._ivBack:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Returns the first bean whose BettingType matches case-insensitively, for example "BIG" for
     * "big". With no match it returns a new bean of that type with an empty DetailsList, so each
     * fixed row always has a bean to bind. The list itself must be non-null, since the for-each
     * loop iterates it.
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The pending tick, always sent with what 0, is removed so no tick runs against destroyed
        // views.
        remainingSeconds = -1;
        countdownHandler.removeMessages(0);
        EventBus.getDefault().unregister(this);
    }

    /**
     * A login sync calls settleBet on the open panel. When the period was closed at creation there
     * is no panel, and the event is ignored.
     */
    @Subscribe
    public void onLogin(Events.SyncEvent event) {
        if (bottomFragment != null) {
            bottomFragment.settleBet();
        }
    }

    @Subscribe
    public void onRefresh(Events.QuotationEvent event) {
        // A null quotation means reload from the server. Otherwise the posted data, such as the
        // summary that QuotationDetailActivity posts after its own load, is shown without a
        // request.
        if (event.quotation == null) {
            loadQuotation();
        } else {
            showQuotation(event.quotation);
        }
    }

    /**
     * Always reports ten rows. View type 1 is a header TextView built in code, and type 2 is an
     * inflated quote row.
     */
    private class QuoteAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder;
            if (viewType == 1) {
                TextView item = new TextView(context);
                // Header rows are a fixed 25dp tall, with centred 12sp text.
                item.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dpToPx(25)));
                item.setGravity(Gravity.CENTER);
                item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                item.setTextColor(getResources().getColor(R.color.app_text));
                holder = new HeaderViewHolder(item);
                ((HeaderViewHolder) holder).headerText = item;
            } else {
                View item = LayoutInflater.from(context).inflate(R.layout.item_quotation, parent, false);
                holder = new QuoteViewHolder(item);
                ((QuoteViewHolder) holder).info1Text = item.findViewById(R.id.tvInfo1);
                ((QuoteViewHolder) holder).info2Text = item.findViewById(R.id.tvInfo2);
                ((QuoteViewHolder) holder).info3Text = item.findViewById(R.id.tvInfo3);
                ((QuoteViewHolder) holder).typeText = item.findViewById(R.id.tvType);
                ((QuoteViewHolder) holder).officialText = item.findViewById(R.id.tvInfoOfficial);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Before the first load, items is empty while getItemCount still reports ten, so
            // binding is skipped and the rows stay blank until showQuotation calls
            // notifyDataSetChanged.
            if (items.isEmpty()) {
                return;
            }

            int type = getItemViewType(position);
            if (type == 1) {
                ((HeaderViewHolder) holder).headerText.setText(position == 0 ? "开盘行情" : "投注行情");
            } else {
                QuoteViewHolder quoteHolder = (QuoteViewHolder) holder;
                final QuoteListBean bean = items.get(position);
                setBettingLabel(quoteHolder.typeText, bean.BettingType);
                // Reference column: ReferenceMultiple through formatAmount and ReferenceMoney
                // through formatCount, joined by a slash.
                quoteHolder.officialText.setText(TextFormat.formatAmount(bean.ReferenceMultiple) + "/"
                        + TextFormat.formatCount(bean.ReferenceMoney));

                // The three detail slots take the first three DetailsList entries, and slots with
                // no entry show 0/0. Example: two details fill slots 0 and 1, and slot 2 gets 0/0;
                // five details show only the first three.
                if (bean.DetailsList != null) {
                    int count = bean.DetailsList.size();
                    if (count >= 3) {
                        for (int i = 0; i < 3; i++) {
                            bindDetail(quoteHolder, i, bean.DetailsList.get(i));
                        }
                    } else {
                        for (int i = 0; i < count; i++) {
                            bindDetail(quoteHolder, i, bean.DetailsList.get(i));
                        }
                        for (int i = count; i < 3; i++) {
                            bindDetail(quoteHolder, i, null);
                        }
                    }
                } else {
                    for (int i = 0; i < 3; i++) {
                        bindDetail(quoteHolder, i, null);
                    }
                }
                // Rows before position 5 come from QuoteList, and the title chosen here is what
                // QuotationDetailActivity uses to pick the list again on reload. Every intent
                // extra is copied along, including code and weekNum, so the detail screen can make
                // the same request.
                quoteHolder.itemView.setOnClickListener((v) -> {
                    String title = position < 5 ? "开盘" : "投注";
                    startActivity(new Intent(context, QuotationDetailActivity.class)
                            .putExtra("title", title).putExtra("info", bean).putExtras(getIntent()));
                });
            }
        }

        /**
         * Maps slot index 0–2 to info1–info3. A null bean shows 0/0; otherwise the multiple is
         * shown in hundredths with the formatted money after a slash.
         */
        private void bindDetail(QuoteViewHolder holder, int index, DetailBean bean) {
            TextView textView = null;
            switch (index) {
                case 0:
                    textView = holder.info1Text;
                    break;
                case 1:
                    textView = holder.info2Text;
                    break;
                case 2:
                    textView = holder.info3Text;
                    break;
                default:
                    break;
            }

            if (bean == null) {
                textView.setText("0/0");
            } else {
                textView.setText(formatMultiple(bean.Multiple) + "/" + TextFormat.formatCount(bean.Money));
            }
        }

        @Override
        public int getItemCount() {
            return 10;
        }

        @Override
        public int getItemViewType(int position) {
            // Positions 0 and 5 are the two section headers, and every other position is a quote
            // row.
            if (position == 0 || position == 5) {
                return 1;
            }
            return 2;
        }

        /**
         * Big and small keep the orange background, while single and double switch to green; any
         * other type shows its raw string on orange.
         */
        private void setBettingLabel(TextView textView, String type) {
            int res = R.drawable.solid_round_orange;
            switch (type) {
                case "big":
                    type = "大";
                    break;
                case "small":
                    type = "小";
                    break;
                case "single":
                    type = "单";
                    res = R.drawable.solid_round_green;
                    break;
                case "double":
                    type = "双";
                    res = R.drawable.solid_round_green;
                    break;
                default:
                    break;
            }
            textView.setText(type);
            textView.setBackgroundResource(res);
        }
    }

    // The multiple is stored in hundredths.
    protected String formatMultiple(int num) {
        // Example: 1234 gives integer part 12 and remainder 34; the remainder is padded to two
        // digits as TextFormat.formatAmount does, so 1205 shows as 12.05.
        int integerPart = num / 100;
        return integerPart + "." + MoneyFormatter.padTwo(num - integerPart * 100);
    }

    /**
     * Header row whose headerText is the itemView itself.
     */
    private class HeaderViewHolder extends RecyclerView.ViewHolder {

        TextView headerText;

        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Holds the five text views of item_quotation, looked up once when the holder is created so
     * binding needs no further lookups.
     */
    private class QuoteViewHolder extends RecyclerView.ViewHolder {

        TextView info1Text;
        TextView info2Text;
        TextView info3Text;
        TextView typeText;
        TextView officialText;

        public QuoteViewHolder(View itemView) {
            super(itemView);
        }
    }
}
