/*
 * Shows the signed-in user's account summary (avatar, name, level, balances) and routes taps on
 * its entries to other screens. onCreateView builds the view and registers the fragment on
 * EventBus, and onDestroy unregisters it. The summary is fetched by loadAccountSummary, which runs
 * on first visibility, on pull-to-refresh, on a login event and on an "account" PairEvent, and the
 * result is kept in the account field. The EventBus handlers for balance and profile changes edit
 * that same object in place. Each field edit is written back through saveAccount, so the cached
 * JSON copy matches what the screen shows.
 */
package com.brivilin.weicai.my;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.brivilin.weicai.R;
import com.brivilin.weicai.base.ApiRequest;
import com.brivilin.weicai.common.CircleTransform;
import com.brivilin.weicai.common.Events;
import com.brivilin.weicai.common.UserSession;
import com.brivilin.weicai.home.HomeBaseDialog;
import com.brivilin.weicai.login.LoginActivity;
import com.brivilin.weicai.model.RespAccount;
import com.brivilin.weicai.my.setting.SettingActivity;
import com.brivilin.weicai.util.CacheUtil;
import com.brivilin.weicai.util.DensityUtil;
import com.brivilin.weicai.util.ListUtils;
import com.brivilin.weicai.util.MoneyFormatter;
import com.brivilin.weicai.util.TaskHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * @desc 我的
 */
public class MyFragment extends HomeBaseDialog {

    /**
     * Pull-to-refresh is enabled only while logged in; initViews sets the first state and
     * onLogin/onLogout switch it later.
     */
    private SwipeRefreshLayout refreshLayout; //下拉刷新
    private TextView taskView;

    private ImageView checkInView;                      //签到图标
    //头像部位
    private FrameLayout headLayout;
    private ImageView headImage;      //头像
    private ImageView levelImage;     //用户等级小图标
    private LinearLayout userLayout;  //用户部位

    //账户总结
    private RespAccount account;
    private TextView nameText;        //用户昵称
    private TextView levelText;       //用户等级
    private TextView loginText;       //未登录显示的文字
    private TextView caidouText;      //彩豆
    private TextView cardText;        //储值卡（代金券）
    private TextView couponText;      //优惠券数量

    private LinearLayout vipCenterLayout;  //会员中心部位

    /**
     * Stays true until the fragment first becomes visible, so the refresh spinner is shown only on
     * that first visible load.
     */
    private boolean firstLoad = true;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my, container, false);
        initViews(view);
        EventBus.getDefault().register(this);
        return view;
    }

    /**
     * Reloads the summary each time the fragment becomes visible while the token is non-empty.
     * firstLoad is cleared on the first visible call whether or not the user is logged in, so
     * later visits refresh quietly without the spinner.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (!UserSession.getToken().isEmpty()) {
                if (firstLoad) {
                    refreshLayout.setRefreshing(true);
                }
                loadAccountSummary();
            }
            firstLoad = false;
        }
    }


    /**
     * event.balance replaces BounsMoney. When no summary has loaded yet, the account cached in
     * UserSession is edited instead. The change is saved so the cached copy matches the screen.
     */
    @Subscribe
    public void caidouChange(final Events.StatusEvent event) {
        if (account == null) {
            account = UserSession.getAccount();
        }
        account.Data.BounsMoney = event.balance;
        caidouText.setText(MoneyFormatter.format(account.Data.BounsMoney));

        saveAccount(account);
    }

    /**
     * Applies one profile change: event.title selects which field of the held account is replaced,
     * and event.content is the new value. A title matching no case leaves everything unchanged. As
     * in caidouChange, when no summary has loaded, the cached UserSession account is edited
     * instead.
     */
    @Subscribe
    public void refreshPersonalInfo(final Events.PairEvent event) {
        if (account == null) {
            account = UserSession.getAccount();
        }

        switch (event.title) {
            // The new avatar URL is stored and saved first, then drawn cropped to a circle, with
            // the default head image shown until the load finishes.
            case "head":
                account.Data.AccountIconUrl = event.content;
                saveAccount(account);
                Glide.with(getActivity())
                        .load(event.content)
                        .bitmapTransform(new CircleTransform())
                        .placeholder(R.mipmap.head)
                        .into(headImage);
                break;
            // "account" asks for a full reload from the server instead of editing one field;
            // account is replaced only once that request succeeds.
            case "account":
                loadAccountSummary();
                break;
            case "username":
                nameText.setText(event.content);
                account.Data.AccountName = event.content;
                saveAccount(account);
                break;
            // Sex and birthday are not displayed on this screen, so only the cached copy changes.
            case "sex":
                account.Data.Sex = event.content;
                saveAccount(account);
                break;
            case "birthday":
                account.Data.Birth = event.content;
                saveAccount(account);
                break;
            case "phone":
                nameText.setText(event.content);
                account.Data.Phone = event.content;
                saveAccount(account);
        }
    }


    /**
     * Disables pull-to-refresh and redraws the header in its logged-out form, with zero balances.
     */
    @Subscribe
    public void onLogout(Events.LogoutEvent event) {
        refreshLayout.setEnabled(false);
        showAccount(null);
    }

    /**
     * A SyncEvent is handled as a login: pull-to-refresh is re-enabled and the spinner runs until
     * the summary request returns.
     */
    @Subscribe
    public void onLogin(Events.SyncEvent event) {
        refreshLayout.setEnabled(true);
        refreshLayout.setRefreshing(true);
        loadAccountSummary();
    }

    /**
     * 请求账户
     */
    private void loadAccountSummary() {
        // Both callbacks stop the spinner. Only a reply whose State equals "success" replaces
        // account and is redrawn and saved; any other state leaves the screen and the cache as
        // they were. fromHttpCache is not checked, so a cached reply is applied like a fresh one.
        request(1)
                .url("Account/GetAccountSummary")
                .get()
                .execute(new ApiRequest.ResponseCallback<RespAccount>() {
                    @Override
                    public void onSuccess(RespAccount resp, boolean fromHttpCache) {
                        refreshLayout.setRefreshing(false);
                        if ("success".equals(resp.State)) {
                            //刷新成功，显示账户信息
                            account = resp;
                            showAccount(resp);
                            saveAccount(resp);
                        }
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        refreshLayout.setRefreshing(false);
                    }
                });
    }

    /**
     * 保存个人信息数据
     */
    private void saveAccount(RespAccount account) {
        // Serialises the whole response as JSON under key PERSONAL_DATA in the "json" cache, then
        // posts a CloseEvent on EventBus for its subscribers. It runs after every field edit and
        // every successful load.
        Gson gson = new Gson();
        String accountJson = gson.toJson(account, RespAccount.class);

        CacheUtil.put("json", "PERSONAL_DATA", accountJson);
        EventBus.getDefault().post(new Events.CloseEvent());
    }

    /**
     * 展示个人信息
     */
    private void showAccount(RespAccount resp) {
        // null stands for logged out: default avatar, login prompt shown, user details and level
        // icon hidden, and all three balance fields set to "0".
        if (resp == null) {
            headImage.setImageResource(R.mipmap.head);
            loginText.setVisibility(View.VISIBLE);
            userLayout.setVisibility(View.GONE);
            levelImage.setVisibility(View.GONE);
            caidouText.setText("0");
            couponText.setText("0");
            cardText.setText("0");
        } else {
            // Each amount is passed through MoneyFormatter before it is shown.
            Glide.with(getActivity()).load(resp.Data.AccountIconUrl).bitmapTransform(new CircleTransform()).placeholder(R.mipmap.head).into(headImage);
            loginText.setVisibility(View.GONE);
            userLayout.setVisibility(View.VISIBLE);
            levelImage.setVisibility(View.VISIBLE);
            levelText.setText(resp.Data.AccountLevelName);
            nameText.setText(resp.Data.AccountName);
            caidouText.setText(MoneyFormatter.format(resp.Data.BounsMoney));
            couponText.setText(MoneyFormatter.format(resp.Data.GoldMoney));
            cardText.setText(MoneyFormatter.format(resp.Data.CouponCount));
        }
    }

    /**
     * tvLogin and ivHead share one branch: with an empty token they open login, otherwise the
     * profile screen. Entries wrapped in ListUtils.checkLogin start their screen only when it
     * returns true; task, check-in, charge, VIP centre, settings and about open without that
     * check.
     */
    @Override
    public void onViewClick(View v) {
        super.onViewClick(v);
        switch (v.getId()) {
            case R.id.tvLogin:  //未登录时显示的登录图标
            case R.id.ivHead:   //头像
                if (UserSession.getToken().isEmpty()) {//未登录
                    startActivity(new Intent(getContext(), LoginActivity.class));
                } else {
                    startActivity(new Intent(getContext(), PersonInfoActivity.class));
                }
                break;
            case R.id.tvTask:
                TaskHelper.getInstance().showTasks();
                break;
            case R.id.tvCheckIn:  //签到
                startActivity(new Intent(getContext(), TaskActivity.class));
                break;
            case R.id.llVipCenter:    //会员中心
                startActivity(new Intent(getActivity(), VipCenterActivity.class));
                break;
            case R.id.llCaidou: //彩豆
                if (ListUtils.checkLogin())
                    startActivity(new Intent(getContext(), MyCaidouActivity.class));
                break;
            case R.id.tvCharge: //充值
                startActivity(new Intent(getContext(), ChargeActivity.class));
                break;
            case R.id.llCard:   //储值卡
                if (ListUtils.checkLogin())
                    startActivity(new Intent(getContext(), MyDiscountCardActivity.class));
                break;
            case R.id.llCoupon: //优惠券
                if (ListUtils.checkLogin())
                    startActivity(new Intent(getContext(), MyCouponActivity.class));
                break;
            case R.id.llGuess:  //竞猜积分
                if (ListUtils.checkLogin())
                    startActivity(new Intent(getContext(), GuessRecordActivity.class));
                break;
            case R.id.llShop:   //购物
                if (ListUtils.checkLogin())
                    startActivity(new Intent(getContext(), ShoppingRecordActivity.class));
                break;
            case R.id.llInvite: //邀请好友
                if (ListUtils.checkLogin()) {
                }
                break;
            case R.id.llMessage:  //消息
                if (ListUtils.checkLogin())
                    startActivity(new Intent(getContext(), MessageActivity2.class));
                break;
            case R.id.llSetting:  //设置
                startActivity(new Intent(getContext(), SettingActivity.class));
                break;
            case R.id.llAboutUs:  //关于我们
                startActivity(new Intent(getContext(), AboutUsActivity.class));
                break;
        }
    }

    /**
     * Looks up every view first, then wires the listeners. The fragment itself is the click
     * listener for each tappable view, so every tap reaches onViewClick.
     */
    private void initViews(View v) {

        refreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.refreshLayout);
        taskView = ((TextView) v.findViewById(R.id.tvTask));
        checkInView = ((ImageView) v.findViewById(R.id.tvCheckIn));

        headLayout = ((FrameLayout) v.findViewById(R.id.llHead));
        headImage = ((ImageView) v.findViewById(R.id.ivHead));      //头像
        levelImage = ((ImageView) v.findViewById(R.id.ivLevel));     //用户等级小图标
        userLayout = ((LinearLayout) v.findViewById(R.id.llUser));  //用户部位

        nameText = ((TextView) v.findViewById(R.id.tvName));     //用户昵称
        levelText = ((TextView) v.findViewById(R.id.tvLevel));   //用户等级
        loginText = ((TextView) v.findViewById(R.id.tvLogin));   //未登录显示的文字
        vipCenterLayout = ((LinearLayout) v.findViewById(R.id.llVipCenter));  //会员

        caidouText = ((TextView) v.findViewById(R.id.tvCaidou));     //彩豆
        cardText = ((TextView) v.findViewById(R.id.tvCard));        //储值卡（代金券）
        couponText = ((TextView) v.findViewById(R.id.tvCoupon));      //优惠券数量


        // The refresh indicator starts at 150 dp and ends at 200 dp from the top, converted to
        // pixels for the device density.
        refreshLayout.setProgressViewOffset(false, DensityUtil.dpToPx(150.0F), DensityUtil.dpToPx(200.0F));
        if (UserSession.isLoggedIn()) {
            refreshLayout.setEnabled(true);
        } else {
            refreshLayout.setEnabled(false);
        }
        // A pull simply reloads the summary; the request's success and failure callbacks both stop
        // the spinner.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadAccountSummary();
            }
        });

        headImage.setOnClickListener(this);
        checkInView.setOnClickListener(this);
        v.findViewById(R.id.tvCharge).setOnClickListener(this);

        v.findViewById(R.id.llCoupon).setOnClickListener(this);
        v.findViewById(R.id.llCard).setOnClickListener(this);
        v.findViewById(R.id.llCaidou).setOnClickListener(this);
        v.findViewById(R.id.tvTask).setOnClickListener(this);
        v.findViewById(R.id.llInvite).setOnClickListener(this);
        v.findViewById(R.id.llGuess).setOnClickListener(this);
        v.findViewById(R.id.llShop).setOnClickListener(this);
        v.findViewById(R.id.llSetting).setOnClickListener(this);
        v.findViewById(R.id.llAboutUs).setOnClickListener(this);
        v.findViewById(R.id.llMessage).setOnClickListener(this);
        loginText.setOnClickListener(this);
        vipCenterLayout.setOnClickListener(this);
    }

    /**
     * Pairs with the registration in onCreateView, so events stop reaching the fragment once it is
     * destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
