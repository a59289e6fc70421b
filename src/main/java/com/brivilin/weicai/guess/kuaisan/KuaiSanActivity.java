/*
 * Shows a lottery draw screen: the latest draw result with a countdown to the next draw, and a
 * paged list of a day's scheduled issues that can be stepped between today and the last day the
 * server allows. onCreate starts two requests, one for the draw and one for the default day's
 * schedules. The schedule replies fill scheduleCache per date, and the adapter shows the list of
 * currentDate. A Handler drives a one-second countdown tick and a ten-second poll; once the
 * countdown runs out, the draw is polled until its drawn issue number changes, and then the
 * countdown restarts from the server's value. Subclasses supply the requests, title, header view,
 * lottery code and the trend and history actions.
 */
package com.brivilin.weicai.guess.kuaisan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivilin.weicai.R;
import com.brivilin.weicai.util.DensityUtil;
import com.brivilin.weicai.util.ListUtils;
import com.brivilin.weicai.util.MoneyFormatter;
import com.brivilin.weicai.base.ApiRequest;
import com.brivilin.weicai.base.BaseActivity;
import com.brivilin.weicai.base.BaseRecyclerAdapter;
import com.brivilin.weicai.common.EndlessScrollListener;
import com.brivilin.weicai.common.SpaceItemDecoration2;
import com.brivilin.weicai.common.Events.PairEvent;
import com.brivilin.weicai.common.Events.ReloadEvent;
import com.brivilin.weicai.common.Events.SyncEvent;
import com.brivilin.weicai.model.RespKuaisan;
import com.brivilin.weicai.model.RespKuaisanList;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public abstract class KuaiSanActivity extends BaseActivity {
    private ImageView historyIcon;//历史开奖图标
    private TextView weekNumText;//期号
    private ImageView trendIcon;//走势图标
    private TextView dxText;//大小
    private TextView dsText;//单双
    private TextView hourText;//时
    private TextView minuteText;//分
    private TextView secondText;//秒
    private TextView previousText;//前一天
    private TextView dateText;//日期
    private ImageView todayIcon;//今天
    private TextView nextText;//下一天
    private ImageView nextIcon;//向右箭头
    private ImageView previousIcon;//向左箭头
    private TextView countDownText;
    private ViewGroup container;

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private EndlessScrollListener scrollListener;
    private ScheduleAdapter scheduleAdapter;

    private int dotIndex;
    protected String todayDate;//今天的日期
    protected String currentDate;//当前显示的日期
    private String maxDate;//最大日期
    /**
     * Keyed by date string as the server returns it; each list holds the first page plus any later
     * pages appended to it, and loading a day's first page again replaces the list.
     */
    protected Map<String, List<RespKuaisanList.ScheduleListBean>> scheduleCache = new HashMap<>();
    private ActivityHandler handler;
    /**
     * Seconds left until the next draw, reset from each accepted draw reply and lowered by one per
     * tick, never below 0.
     */
    private int countdownSeconds;
    /**
     * Issue number of the last accepted draw; because it starts empty, the first reply with a
     * non-empty number is accepted.
     */
    protected String lastPreLotteryNumber = "";
    /**
     * True while the countdown has run out and the draw is polled every ten seconds for a new
     * result; it also keeps the tick from starting a second fetch.
     */
    protected boolean waitingForResult;
    /**
     * Set when the screen turns off, which also cancels the tick and the poll; the next draw reply
     * clears it and is accepted even if its number is unchanged.
     */
    private boolean screenOff;
    private String[] loadingTexts = new String[]{"开奖中.", "开奖中..", "开奖中..."};
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyy-MM-dd");

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kuai_san);
        qiu.niorgai.StatusBarCompat.translucentStatusBar(this, true);
        // bindViews must run before reload, which uses the refresh layout it binds.
        bindViews();
        reload();
        registerScreenOffReceiver();
        handler = new ActivityHandler(this);
        // The EventBus registration, the screen-off receiver and the handler messages are all
        // released in onDestroy.
        EventBus.getDefault().register(this);
        ListUtils.enter("lottery");
    }

    @Subscribe
    public void onLogin(SyncEvent event) {
        // A SyncEvent reloads the first page of the default day, which also refreshes todayDate
        // and maxDate from the reply.
        loadSchedules("", "");
    }

    private BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case Intent.ACTION_SCREEN_OFF:
                    screenOff = true;
                    // Removing every message stops both the countdown tick and the poll while the
                    // screen is off; onStart reloads when the activity is started again.
                    handler.removeCallbacksAndMessages(null);
                    break;
                default:
                    break;
            }
        }
    };

    private void reload() {
        // The spinner is hidden by the schedule reply, by a schedule failure or by a draw failure.
        refreshLayout.setRefreshing(true);
        loadKuaisan();
        loadSchedules("", "");
    }

    /**
     * An empty date asks for the default day and an empty number asks for a day's first page; a
     * non-empty number asks for the page after that issue, as passed by the scroll listener.
     */
    protected void loadSchedules(final String date, final String number) {
        addRequest(createScheduleRequest(date, number).execute(new ApiRequest.ResponseCallback<RespKuaisanList>() {

            @Override
            public void onSuccess(RespKuaisanList response, boolean fromCache) {
                // A later page of a day no longer shown is dropped; scrolling that day again asks
                // for it anew.
                if (!number.isEmpty() && !date.equals(currentDate)) return;
                // Only a default-day reply sets todayDate and maxDate, the bounds that day
                // navigation and the arrow colours use.
                if (date.isEmpty()) {
                    todayDate = response.Data.ThisDate;//获取今日日期
                    maxDate = response.Data.MaxDate;//获取最大日期
                }
                // currentDate comes from the reply, so a default-day request also decides which
                // day is shown.
                currentDate = response.Data.CurrentDate;
                dateText.setText(currentDate);
                List<RespKuaisanList.ScheduleListBean> schedules = response.Data.ScheduleList;
                if (number.isEmpty()) {
                    refreshLayout.setRefreshing(false);
                    scheduleCache.put(currentDate, schedules);
                    scheduleAdapter.setData(schedules);
                } else {
                    scheduleAdapter.setLoadingMore(false);
                    if (schedules.size() != 0) {
                        // Appending relies on the first page of currentDate being cached: the
                        // scroll listener asks for more only then, and the guard above drops pages
                        // of another day.
                        scheduleCache.get(currentDate).addAll(schedules);
                        scheduleAdapter.notifyDataSetChanged();
                    } else {
                        // An empty later page means the day has no more issues.
                        scheduleAdapter.showNoMore();
                    }
                }
            }

            @Override
            public void onFailure(Throwable t) {
                // A failure hides both the spinner and the loading-more footer; no retry is made.
                refreshLayout.setRefreshing(false);
                scheduleAdapter.setLoadingMore(false);
            }
        }), 2);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void registerScreenOffReceiver() {
        IntentFilter screenOffFilter = new IntentFilter();
        screenOffFilter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(screenOffReceiver, screenOffFilter);
    }

    /**
     * Runs once per second. The countdown is clamped at 0, and the first tick past zero fetches
     * the draw unless polling is already on. That fetch starts the polling, so later ticks wait for
     * its reply.
     */
    private void tickCountdown() {
        countdownSeconds--;
        if (countdownSeconds < 0) {
            countdownSeconds = 0;
            if (!waitingForResult) {
                waitingForResult = true;
                loadKuaisan();
            }
        }
        showCountdown(countdownSeconds);
        // Every cached day's seal countdowns fall by one, not only the shown day's, but only once
        // the shown day has a cached list; values may go below zero and are clamped when a row is
        // bound.
        if (scheduleCache.get(currentDate) != null) {
            for (List<RespKuaisanList.ScheduleListBean> schedules : scheduleCache.values()) {
                for (RespKuaisanList.ScheduleListBean schedule : schedules) {
                    schedule.BetSealCountdownSeconds--;
                }
            }
            scheduleAdapter.notifyDataSetChanged();
        }
    }

    protected abstract String getTitleText();

    protected void loadKuaisan() {
        addRequest(createKuaisanRequest().execute(new ApiRequest.ResponseCallback<RespKuaisan>() {

            @Override
            public void onSuccess(RespKuaisan response, boolean fromCache) {
                // PreLotteryNumber is the issue last drawn; an unchanged value means the next
                // result is not out yet.
                String preNum = response.Data.PreInfo.PreLotteryNumber;
                if (screenOff) {
                    screenOff = false;
                } else if (lastPreLotteryNumber.equals(preNum)) {
                    waitingForResult = true;
                    handler.sendEmptyMessageDelayed(ActivityHandler.MSG_KUAISAN, 10000);
                    return;
                }
                // A new result ends polling and drops any pending poll.
                waitingForResult = false;
                handler.removeMessages(ActivityHandler.MSG_KUAISAN);
                showKuaisan(response);
                onKuaisanUpdated(response);
                lastPreLotteryNumber = preNum;
                // Today's cached issues are trimmed from the front: entries whose number is at or
                // below the drawn one, compared as strings, are removed up to the first later one.
                // Example: drawn "105" with the list "104", "105", "106" leaves "106".
                List<RespKuaisanList.ScheduleListBean> schedules = scheduleCache.get(todayDate);
                if (schedules != null) {
                    Iterator<RespKuaisanList.ScheduleListBean> iterator = schedules.iterator();
                    while (iterator.hasNext()) {
                        if (iterator.next().LotteryNumber.compareTo(response.Data.PreInfo.PreLotteryNumber) <= 0) {
                            iterator.remove();
                        } else {
                            break;
                        }
                    }
                    // The adapter is refreshed only when today is the day shown.
                    if (todayDate.equals(currentDate)) {
                        scheduleAdapter.notifyDataSetChanged();
                    }
                }
                // Removing first keeps a single countdown chain running, since each handled tick
                // sends the next one.
                handler.removeMessages(ActivityHandler.MSG_COUNTDOWN);
                handler.sendEmptyMessageDelayed(ActivityHandler.MSG_COUNTDOWN, 1000);
                // Both events are posted to other subscribers after every accepted result.
                EventBus.getDefault().post(new ReloadEvent());
                EventBus.getDefault().post(new PairEvent("account", null));
            }

            @Override
            public void onFailure(Throwable t) {
                refreshLayout.setRefreshing(false);
                // The handler runs this retry only while waitingForResult is set, so after a
                // failure outside polling the message does nothing.
                handler.sendEmptyMessageDelayed(ActivityHandler.MSG_KUAISAN, 10000);
            }
        }), 1);
    }

    protected abstract ApiRequest createKuaisanRequest();

    protected abstract ApiRequest createScheduleRequest(String date, String number);

    protected abstract void onKuaisanUpdated(RespKuaisan response);

    protected void showKuaisan(RespKuaisan response) {
        RespKuaisan.PreInfoBean info = response.Data.PreInfo;
        weekNumText.setText(info.PreShowNumber);
        dxText.setText(describeBigSmall(response));
        dsText.setText(describeOddEven(response));
        // The countdown restarts from the server's value on each accepted result.
        countdownSeconds = response.Data.NextCountdownSeconds;
        showCountdown(response.Data.NextCountdownSeconds);
    }

    private String describeOddEven(RespKuaisan response) {
        // Any value other than "single", in any letter case and including null, shows 双.
        return "single".equalsIgnoreCase(response.Data.PreInfo.SingleOrDouble) ? "单" : "双";
    }

    private String describeBigSmall(RespKuaisan response) {
        // Any value other than "small", in any letter case and including null, shows 大.
        return "small".equalsIgnoreCase(response.Data.PreInfo.BigOrSmall) ? "小" : "大";
    }

    private void bindViews() {
        historyIcon = (ImageView) findViewById(R.id.ivHistory);
        weekNumText = (TextView) findViewById(R.id.tvWeekNum);
        trendIcon = (ImageView) findViewById(R.id.ivTrend);
        dxText = (TextView) findViewById(R.id.tvDx);
        dsText = (TextView) findViewById(R.id.tvDs);
        hourText = (TextView) findViewById(R.id.tvHour);
        minuteText = (TextView) findViewById(R.id.tvMinute);
        secondText = (TextView) findViewById(R.id.tvSecond);
        previousText = (TextView) findViewById(R.id.tvPrevious);
        dateText = (TextView) findViewById(R.id.tvDate);
        todayIcon = (ImageView) findViewById(R.id.ivToday);
        nextText = (TextView) findViewById(R.id.tvNext);
        nextIcon = (ImageView) findViewById(R.id.ivNext);
        previousIcon = (ImageView) findViewById(R.id.ivPrevious);
        countDownText = (TextView) findViewById(R.id.tvCountDown);
        container = (ViewGroup) findViewById(R.id.container);
        ((TextView) findViewById(R.id.tvBarTitle)).setText(getTitleText());
        // The listeners set here are matched by view id in onSafeClick.
        findViewById(R.id._ivBack).setOnClickListener(this);
        findViewById(R.id.ivRecord).setOnClickListener(this);
        nextText.setOnClickListener(this);
        todayIcon.setOnClickListener(this);
        previousText.setOnClickListener(this);
        trendIcon.setOnClickListener(this);
        historyIcon.setOnClickListener(this);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
        // Pull-to-refresh reloads the first page of the shown day and replaces its cached list.
        // Before any day has loaded, the refresh asks for the default day.
        refreshLayout.setOnRefreshListener(() -> loadSchedules(currentDate != null ? currentDate : "", ""));
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new SpaceItemDecoration2(DensityUtil.dpToPx(6.0F)));
        scrollListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore() {
                // More is asked for only when the shown day has a non-empty cached list; the
                // request is for the page after its last issue number.
                List<RespKuaisanList.ScheduleListBean> schedules = scheduleCache.get(currentDate);
                if (schedules != null && !schedules.isEmpty()) {
                    scheduleAdapter.setLoadingMore(true);
                    loadSchedules(currentDate, schedules.get(schedules.size() - 1).LotteryNumber);
                }
            }
        };
        scheduleAdapter = new ScheduleAdapter();
        scheduleAdapter.attach(this, recyclerView);
        scheduleAdapter.setOnLoadMoreListener(recyclerView, scrollListener);
        recyclerView.setAdapter(scheduleAdapter);
        // addCenterView needs container, which is bound above.
        addCenterView();
    }

    private void addCenterView() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        // The subclass's header is placed at the center of container.
        container.addView(createHeaderView(container), params);
    }

    protected abstract View createHeaderView(ViewGroup container);

    private void showCountdown(int countdownSeconds) {
        // Example: 3725 seconds gives hour 1, minute 2 and second 5, shown as 01:02:05.
        if (countdownSeconds > 0) {
            int hour = countdownSeconds / 3600;
            int minute = (countdownSeconds - hour * 3600) / 60;
            int second = countdownSeconds - hour * 3600 - minute * 60;
            countDownText.setText("距下期开奖结束    " + twoDigits(hour) + ":" + twoDigits(minute) + ":" + twoDigits(second));
        } else {
            // At zero, each call shows the next of the three loading texts, so the dots cycle once
            // per tick while the result is awaited.
            countDownText.setText("下期" + loadingTexts[dotIndex++ % 3]);
        }
    }

    private String twoDigits(int n) {
        return n < 10 ? "0" + n : String.valueOf(n);
    }

    /**
     * Holds the activity through a weak reference so that queued messages don't keep it alive; if
     * it is gone, every pending message is cleared.
     */
    private static class ActivityHandler extends Handler {
        /**
         * MSG_KUAISAN polls the draw; MSG_COUNTDOWN runs one tick and schedules the next.
         */
        private static final int MSG_KUAISAN = 1;
        private static final int MSG_COUNTDOWN = 2;
        private WeakReference<KuaiSanActivity> activityRef;

        public ActivityHandler(KuaiSanActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            KuaiSanActivity activity = activityRef.get();
            if (activity == null) {
                removeCallbacksAndMessages(null);
                return;
            }
            switch (msg.what) {
                case MSG_KUAISAN:
                    // A poll that arrives after a result has ended the waiting does nothing.
                    if (activity.waitingForResult) {
                        activity.loadKuaisan();
                    }
                    break;
                case MSG_COUNTDOWN:
                    // The time tickCountdown took, read from the uptime clock, is subtracted from
                    // the next delay to keep a one-second step. A delay below zero is sent at
                    // once.
                    long tickStart = SystemClock.uptimeMillis();
                    activity.tickCountdown();
                    int tickDuration = (int) (SystemClock.uptimeMillis() - tickStart);
                    sendEmptyMessageDelayed(MSG_COUNTDOWN, 1000 - tickDuration);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onStart() {
        // A screen-off stopped the tick and the poll, so a full reload restarts them, and the draw
        // reply is accepted whatever its number.
        if (screenOff) {
            reload();
        }
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing all messages ends the tick and poll chains, which would otherwise keep
        // rescheduling themselves.
        handler.removeCallbacksAndMessages(null);
        unregisterReceiver(screenOffReceiver);
        EventBus.getDefault().unregister(this);
        ListUtils.exit("lottery");
    }

    @Override
    protected void onSafeClick(View v) {
        switch (v.getId()) {
            case R.id._ivBack:
                finish();
                break;
            case R.id.tvNext:
                goNextDay();
                break;
            case R.id.ivToday:
                goToToday();
                break;
            case R.id.tvPrevious:
                goPreviousDay();
                break;
            case R.id.ivHistory:
                onHistoryClick();
                break;
            case R.id.ivRecord:
                // The record screen gets the subclass's lottery code.
                startActivity(new Intent(this, BetRecordActivity.class).putExtra("code", getLotteryCode()));
                break;
            case R.id.ivTrend:
                onTrendClick();
                break;
        }
    }

    protected abstract String getLotteryCode();

    protected abstract void onTrendClick();

    protected abstract void onHistoryClick();

    private void goToToday() {
        // Acts only when another day is shown; the date text is set here, and switchDate either
        // shows today's cached list or fetches it.
        if (!currentDate.equals(todayDate)) {
            currentDate = todayDate;
            dateText.setText(currentDate);
            switchDate(currentDate);
            updateArrowColors();
        }
    }

    private void goNextDay() {
        // Moves one day forward only while the shown day is before maxDate, so maxDate is the last
        // reachable day; a date that fails to parse is logged and nothing changes.
        try {
            Date now = dateFormat.parse(currentDate);
            Date max = dateFormat.parse(maxDate);
            if (now.before(max)) {
                now.setDate(now.getDate() + 1);
                currentDate = dateFormat.format(now);
                updateArrowColors();
                switchDate(currentDate);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    private void goPreviousDay() {
        // The shown day never goes before todayDate, so navigation stays within todayDate to
        // maxDate.
        try {
            Date now = dateFormat.parse(currentDate);
            Date today = dateFormat.parse(todayDate);
            if (now.after(today)) {
                now.setDate(now.getDate() - 1);
                currentDate = dateFormat.format(now);
                updateArrowColors();
                switchDate(currentDate);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Both arrows start dark; at maxDate the next arrow dims, otherwise at todayDate the previous
     * one does, and when the two dates are equal only the next arrow dims.
     */
    private void updateArrowColors() {
        previousText.setTextColor(getResources().getColor(R.color.app_text));
        nextText.setTextColor(getResources().getColor(R.color.app_text));
        previousIcon.setImageResource(R.mipmap.ic_ks_left_dark);
        nextIcon.setImageResource(R.mipmap.ic_ks_right_dark);
        if (currentDate.equals(maxDate)) {
            nextText.setTextColor(getResources().getColor(R.color.app_text2));
            nextIcon.setImageResource(R.mipmap.ic_ks_right_light);
        } else if (currentDate.equals(todayDate)) {
            previousText.setTextColor(getResources().getColor(R.color.app_text2));
            previousIcon.setImageResource(R.mipmap.ic_ks_left_light);
        }
    }

    /**
     * A cached day is shown at once; otherwise its first page is fetched, and the reply sets the
     * date text, currentDate and the cache.
     */
    private void switchDate(String date) {
        List<RespKuaisanList.ScheduleListBean> schedules = scheduleCache.get(date);
        if (schedules == null) {
            loadSchedules(date, "");
        } else {
            dateText.setText(date);
            scheduleAdapter.setData(schedules);
        }
    }

    /**
     * Binds each issue of the shown day's list, with its number, participation, amounts, status
     * icon, seal countdown and draw time, and opens a detail screen on click.
     */
    private class ScheduleAdapter extends BaseRecyclerAdapter<RespKuaisanList.ScheduleListBean> {

        @Override
        public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
            return createItemViewHolder(parent, viewType);
        }

        public ScheduleViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_kuaisan, parent, false);
            ScheduleViewHolder vh = new ScheduleViewHolder(view);
            vh.weekNumText = (TextView) view.findViewById(R.id.tvWeekNum);
            vh.partInText = (TextView) view.findViewById(R.id.tvPartIn);
            vh.partInNumText = (TextView) view.findViewById(R.id.tvPartInNum);
            vh.partInIcon = (ImageView) view.findViewById(R.id.ivPartIn);
            vh.closedIcon = (ImageView) view.findViewById(R.id.ivClosed);
            vh.countDownText = (TextView) view.findViewById(R.id.tvCountDown);
            vh.openTimeText = (TextView) view.findViewById(R.id.tvOpenTime);
            vh.openSumText = (TextView) view.findViewById(R.id.tvOpenSum);
            vh.bettingSumText = (TextView) view.findViewById(R.id.tvBettingSum);
            vh.dealSumText = (TextView) view.findViewById(R.id.tvDealSum);
            vh.countDownLayout = (LinearLayout) view.findViewById(R.id.llCountDown);
            return vh;
        }

        @Override
        public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position, RespKuaisanList.ScheduleListBean data) {
            ScheduleViewHolder vh = (ScheduleViewHolder) holder;
            vh.weekNumText.setText(data.ShowNumber);
            vh.partInNumText.setText(data.Participation + "");
            vh.openSumText.setText(MoneyFormatter.format(data.OpenAmount));
            vh.bettingSumText.setText(MoneyFormatter.format(data.WagerAmount));
            vh.dealSumText.setText(MoneyFormatter.format(data.DealAmount));
            if (data.Attend) {
                vh.partInIcon.setImageResource(R.mipmap.ic_part_in);
                vh.partInText.setVisibility(View.VISIBLE);
            } else {
                vh.partInIcon.setImageResource(R.mipmap.ic_un_part_in);
                vh.partInText.setVisibility(View.GONE);
            }
            // Statue 0 hides the icon, 1 shows closed, 4 and 5 show refunds and 6 shows refund
            // done; any other value leaves the icon as the recycled row had it, until the
            // countdown check below sets its visibility.
            switch (data.Statue) {
                case 0:
                    vh.closedIcon.setVisibility(View.GONE);
                    break;
                case 1:
                    vh.closedIcon.setVisibility(View.VISIBLE);
                    vh.closedIcon.setImageResource(R.mipmap.ks_closed);
                    break;
                case 4:
                case 5:
                    vh.closedIcon.setVisibility(View.VISIBLE);
                    vh.closedIcon.setImageResource(R.mipmap.ks_refunds);
                    break;
                case 6:
                    vh.closedIcon.setVisibility(View.VISIBLE);
                    vh.closedIcon.setImageResource(R.mipmap.ks_refunds_succes);
                    break;
                default:
                    break;
            }
            // Once the seal countdown reaches zero, an open item (Statue 0) is marked Statue 1 in
            // the model itself, so later clicks pass the closed status; a refund status stays.
            // While time remains, the icon is hidden whatever the status above.
            if (data.BetSealCountdownSeconds <= 0) {
                data.BetSealCountdownSeconds = 0;
                if (data.Statue == 0) data.Statue = 1;
                vh.countDownLayout.setBackgroundResource(R.mipmap.count_down_bg_grey);
                vh.closedIcon.setVisibility(View.VISIBLE);
            } else {
                vh.countDownLayout.setBackgroundResource(R.mipmap.count_down_bg_red);
                vh.closedIcon.setVisibility(View.GONE);
            }
            vh.countDownText.setText(formatCountdown(data.BetSealCountdownSeconds));
            // LotteryTime must hold a date and a time separated by a space; the last three
            // characters are cut, so a time of 10:30:00 on today shows as 今日10:30开奖.
            String[] parts = data.LotteryTime.split(" ");
            if (parts[0].equals(todayDate)) {
                vh.openTimeText.setText("今日" + parts[1].substring(0, parts[1].length() - 3) + "开奖");
            } else {
                vh.openTimeText.setText(data.LotteryTime.substring(0, data.LotteryTime.length() - 3) + "开奖");
            }
            // The extras are read from the item when it is clicked, so the status and seconds are
            // those in the model at that moment.
            vh.itemView.setOnClickListener(v -> startActivity(new Intent(context, QuotationActivity.class).
                    putExtra("status", data.Statue).
                    putExtra("weekNum", data.LotteryNumber).
                    putExtra("time", data.BetSealCountdownSeconds).
                    putExtra("code", getLotteryCode())));
        }

        /**
         * Example: 3725 seconds gives 1时02'05", with the hours not padded.
         */
        private String formatCountdown(int seconds) {
            int hour = seconds / 3600;
            int minute = (seconds - hour * 3600) / 60;
            StringBuilder sb = new StringBuilder();
            sb.append(hour).append("时").append(twoDigits(minute)).append("'").append(twoDigits(seconds - hour * 3600 - minute * 60)).append("\"");
            return sb.toString();
        }
    }

    /**
     * Holds the row views, found once in createItemViewHolder.
     */
    private class ScheduleViewHolder extends RecyclerView.ViewHolder {
        TextView weekNumText;
        TextView partInText;
        TextView partInNumText;
        ImageView partInIcon;
        ImageView closedIcon;
        TextView countDownText;
        TextView openTimeText;
        TextView openSumText;
        TextView bettingSumText;
        TextView dealSumText;
        LinearLayout countDownLayout;

        public ScheduleViewHolder(View itemView) {
            super(itemView);
        }
    }
}
