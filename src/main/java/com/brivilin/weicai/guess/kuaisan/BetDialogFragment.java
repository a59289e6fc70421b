/*
 * Runs a bottom panel for a lottery game with two mutually exclusive modes: an open panel with
 * three tabs and a bet panel with four tabs, each tab backed by a child fragment in
 * R.id.container. Quotation data, whose BonusMoney is the cached balance, is fetched the first
 * time either panel header is tapped, and then that panel is shown. The user builds an amount with
 * the quick-add buttons, and the cost is the amount times the current odds. Confirming opens a
 * dialog whose confirm action calls the visible child's confirmBet. onBetComplete or settleBet
 * then deducts the cost from the balance and broadcasts the new balance over EventBus.
 */
package com.brivilin.weicai.guess.kuaisan;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivilin.weicai.R;
import com.brivilin.weicai.util.ToastUtil;
import com.brivilin.weicai.util.ListUtils;
import com.brivilin.weicai.util.MoneyFormatter;
import com.brivilin.weicai.base.ApiRequest;
import com.brivilin.weicai.base.BaseFragment;
import com.brivilin.weicai.common.Events;
import com.brivilin.weicai.guess.ConfirmDialog;
import com.brivilin.weicai.guess.MessageDialog;
import com.brivilin.weicai.model.RespQuotationInfo;
import com.brivilin.weicai.my.MyCaidouActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class BetDialogFragment extends BaseFragment {
    private TextView moneyText;
    private TextView totalMoneyText;
    private TextView tipText;
    private TextView add100Text;
    private TextView add1000Text;
    private TextView add5000Text;
    private TextView addAllText;
    private TextView confirmText;
    private ImageView clearIcon;
    private View dialogView;
    private LinearLayout openLayout;
    private LinearLayout bottomLayout;
    private LinearLayout betLayout;
    private ImageView openCloseIcon;
    private ImageView betCloseIcon;
    private TextView openText;
    private TextView betText;
    private TabViewOpen openTabView;
    private TabViewBet betTabView;
    /**
     * Indexed by open tab position. Slot 0 is filled by showOpenPanel and slots 1 and 2 by the
     * open tab listener; once created, an entry is only hidden or shown, never replaced.
     */
    private BaseBetFragment[] openFragments = new BaseBetFragment[3];
    /**
     * Indexed by bet tab position 0 to 3; slot 0 may be created either by showBetPanel or by the
     * bet tab listener, whichever runs first.
     */
    private BaseBetFragment[] betFragments = new BaseBetFragment[4];
    /**
     * Last selected tab of each panel; it survives hiding the panel, so reopening a panel shows
     * the same tab again.
     */
    private int openTabIndex;
    private int betTabIndex;
    /**
     * Label handed to the confirm dialog; it is reassigned on every tab switch and every time a
     * panel is shown.
     */
    private String playType = "大小单双";
    /**
     * Stays null until a load succeeds with non-null Data; the panel header clicks use null to
     * decide whether to fetch first.
     */
    private RespQuotationInfo.Bean quotation;
    private OnCompleteListener listener;
    /**
     * Balance cost of the current input (amount times odds, truncated to int); deductBalance
     * subtracts it.
     */
    private int betAmount;

    /**
     * The arguments bundle is empty; the lottery code and week number are read from the host
     * activity's intent instead.
     */
    public static BetDialogFragment newInstance() {
        Bundle args = new Bundle();
        BetDialogFragment fragment = new BetDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_bet_dialog2, container, false);
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        // Registered here and unregistered in onDestroyView so the subscription only lives while
        // totalMoneyText exists for onMoneyChange to update.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Every clickable view gets this fragment as its listener; BaseFragment delivers those clicks
     * to onViewClick.
     */
    private void bindViews(View view) {
        moneyText = (TextView) view.findViewById(R.id.tvMoney);
        tipText = (TextView) view.findViewById(R.id.tvTip);
        add100Text = (TextView) view.findViewById(R.id.tvAdd100);
        add1000Text = (TextView) view.findViewById(R.id.tvAdd1000);
        add5000Text = (TextView) view.findViewById(R.id.tvAdd5000);
        addAllText = (TextView) view.findViewById(R.id.tvAddAll);
        confirmText = (TextView) view.findViewById(R.id.tvConfirm);
        totalMoneyText = (TextView) view.findViewById(R.id.tvTotalMoney);
        clearIcon = (ImageView) view.findViewById(R.id.ivClear);
        ImageView chargeIcon = (ImageView) view.findViewById(R.id.ivCharge);
        View header = view.findViewById(R.id.llToCharge);
        header.setOnClickListener(this);
        chargeIcon.setOnClickListener(this);
        totalMoneyText.setOnClickListener(this);
        add100Text.setOnClickListener(this);
        add1000Text.setOnClickListener(this);
        add5000Text.setOnClickListener(this);
        addAllText.setOnClickListener(this);
        confirmText.setOnClickListener(this);
        clearIcon.setOnClickListener(this);
        openTabView = (TabViewOpen) view.findViewById(R.id.tabViewOpen);
        betTabView = (TabViewBet) view.findViewById(R.id.tabViewBet);
        dialogView = view.findViewById(R.id.llDialog);
        bottomLayout = (LinearLayout) view.findViewById(R.id.llBottom);
        openLayout = (LinearLayout) view.findViewById(R.id.llOpen);
        openCloseIcon = (ImageView) view.findViewById(R.id.ivOpenClose);
        betLayout = (LinearLayout) view.findViewById(R.id.llBet);
        betCloseIcon = (ImageView) view.findViewById(R.id.ivBetClose);
        openText = (TextView) view.findViewById(R.id.tvOpen);
        betText = (TextView) view.findViewById(R.id.tvBet);
        openLayout.setOnClickListener(this);
        betLayout.setOnClickListener(this);

        // Input is cleared on every switch because odds come from the selected open tab, so a
        // previous amount's cost would be stale.
        openTabView.setTabListener(new TabViewOpen.OpenTabListener() {
            @Override
            public void onTabSelected(int index) {
                clearInput();
                // First visit to a tab adds its new fragment; later visits only show it. Case 0
                // creates nothing here, because slot 0 is created in showOpenPanel.
                if (openFragments[index] == null) {
                    switch (index) {
                        case 0:
                            playType = "大小单双";
                            break;
                        case 1:
                            openFragments[1] = new BigSmallFragment();
                            playType = "大小";
                            break;
                        case 2:
                            openFragments[2] = new OddEvenFragment();
                            playType = "单双";
                            break;
                    }
                    getChildFragmentManager().beginTransaction().hide(openFragments[openTabIndex]).add(R.id.container, openFragments[index]).commit();
                } else {
                    getChildFragmentManager().beginTransaction().hide(openFragments[openTabIndex]).show(openFragments[index]).commit();
                    playType = openFragments[index].getBetName();
                }
                // Updated only after the transaction, because the hide above must target the
                // previously selected tab.
                openTabIndex = index;
            }
        });

        // Same lazy create-or-show scheme as the open tabs, over four bet fragments.
        betTabView.setTabListener(new TabViewBet.TabListener() {
            @Override
            public void onTabSelected(int index) {
                clearInput();
                if (betFragments[index] == null) {
                    switch (index) {
                        case 0:
                            betFragments[0] = new BigBetFragment();
                            playType = "大";
                            break;
                        case 1:
                            betFragments[1] = new SmallBetFragment();
                            playType = "小";
                            break;
                        case 2:
                            betFragments[2] = new OddBetFragment();
                            playType = "单";
                            break;
                        case 3:
                            betFragments[3] = new DoubleBetFragment();
                            playType = "双";
                            break;

                    }
                    getChildFragmentManager().beginTransaction().hide(betFragments[betTabIndex]).add(R.id.container, betFragments[index]).commit();
                } else {
                    getChildFragmentManager().beginTransaction().hide(betFragments[betTabIndex]).show(betFragments[index]).commit();
                    playType = betFragments[index].getBetName();
                }
                betTabIndex = index;
            }

        });


    }

    /**
     * The open flag chooses which panel to show after a successful load. On null Data or on
     * failure no panel is shown and quotation stays null, so the next header tap retries.
     */
    private void loadQuotation(final boolean open) {
        showLoading();
        request(1)
                .url("Game/GetPositionInfo")
                .param("Code", getLotteryCode())
                .param("LotteryNumber", getWeekNum())
                .execute(new ApiRequest.ResponseCallback<RespQuotationInfo>() {
                    @Override
                    public void onSuccess(RespQuotationInfo respQuotationInfo, boolean fromCache) {
                        hideLoading();
                        quotation = respQuotationInfo.Data;
                        if (quotation == null) {
                            ToastUtil.show("获取数据失败");
                            return;
                        }
                        // Writes the fetched balance back into quotation and onto the balance
                        // label.
                        updateTotalMoney(quotation.BonusMoney);
                        if (open) {
                            showOpenPanel();
                        } else {
                            showBetPanel();
                        }
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        hideLoading();
                    }
                });
    }

    @Override
    protected void onViewClick(View v) {
        super.onViewClick(v);
        switch (v.getId()) {
            case R.id.tvAdd100:
                addBetAmount(100);
                break;
            case R.id.tvAdd1000:
                addBetAmount(1000);
                break;
            case R.id.tvAdd5000:
                addBetAmount(5000);
                break;
            case R.id.tvAddAll:
                // canClick gates this as it does the other add buttons.
                if (ListUtils.canClick()) {
                    // Largest amount whose cost fits the balance, rounded down to a multiple of
                    // 100. Example with balance 1000 and odds 1.5: 1000/1.5 gives 666, rounded to
                    // 600, so betAmount is 900. On the bet panel, where odds are 1, a balance of
                    // 1234 gives 1200.
                    int money = (int) (getQuotation().BonusMoney / getOdds());
                    money = money / 100 * 100;//以100为单位
                    moneyText.setText(MoneyFormatter.format(money));
                    clearIcon.setVisibility(View.VISIBLE);
                    betAmount = (int) (money * getOdds());
                    tipText.setText("需猜豆 " + MoneyFormatter.format(betAmount));
                }
                break;
            case R.id.ivClear:
                clearInput();
                break;

            case R.id.tvConfirm:
                // Only emptiness is checked here; the limit against the balance was already
                // enforced while the amount was built.
                String money = moneyText.getText().toString();
                if (money.isEmpty()) {
                    ToastUtil.show("请输入金额");
                } else {
                    showConfirmDialog();
                }
                break;

            // All three balance views open the same top-up screen.
            case R.id.ivCharge:
            case R.id.tvTotalMoney:
            case R.id.llToCharge:
                startActivity(new Intent(getActivity(), MyCaidouActivity.class));
                break;

            // Tapping a header toggles its panel; the quotation is fetched only while it is still
            // null.
            case R.id.llOpen:
                if (quotation == null) {
                    loadQuotation(true);
                } else {
                    showOpenPanel();
                }
                break;
            case R.id.llBet:
                if (quotation == null) {
                    loadQuotation(false);
                } else {
                    showBetPanel();
                }
                break;
        }
    }

    /**
     * 显示开盘
     */
    private void showOpenPanel() {
        // Switching away from the bet panel hides it and resets the input. Tapping the header of
        // an already visible open panel closes it.
        if (betTabView.isShown()) {
            hideBetPanel();
            clearInput();
        }
        if (openTabView.isShown()) {
            hideOpenPanel();
        } else {
            openTabView.setVisibility(View.VISIBLE);
            dialogView.setVisibility(View.VISIBLE);
            openCloseIcon.setVisibility(View.VISIBLE);
            openText.setTextColor(getResources().getColor(R.color.orange));
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            // The bet fragment is hidden in the same transaction, so the container shows one child
            // at a time.
            if (betFragments[betTabIndex] != null && betFragments[betTabIndex].isVisible()) {
                transaction.hide(betFragments[betTabIndex]);
            }
            // Tab 0's fragment is created lazily on the first opening of the panel.
            if (openTabIndex == 0 && openFragments[0] == null) {
                openFragments[0] = new AllOpenFragment();
                transaction.add(R.id.container, openFragments[0]).commit();
                playType = "大小单双";
            } else {
                transaction.show(openFragments[openTabIndex]).commit();
                playType = openFragments[openTabIndex].getBetName();
            }
        }
    }

    /**
     * Keeps openTabIndex and the fragment itself, so showOpenPanel can simply show it again.
     */
    public void hideOpenPanel() {
        openTabView.setVisibility(View.GONE);
        openCloseIcon.setVisibility(View.GONE);
        dialogView.setVisibility(View.GONE);
        openText.setTextColor(getResources().getColor(R.color.app_text));
        getChildFragmentManager().beginTransaction().hide(openFragments[openTabIndex]).commit();
    }

    /**
     * 显示投注
     */
    private void showBetPanel() {
        // Mirror of showOpenPanel for the bet panel: hides the open panel and clears input, or
        // closes itself when already shown.
        if (openTabView.isShown()) {
            hideOpenPanel();
            clearInput();
        }
        if (betTabView.isShown()) {
            hideBetPanel();
        } else {
            betTabView.setVisibility(View.VISIBLE);
            dialogView.setVisibility(View.VISIBLE);
            betCloseIcon.setVisibility(View.VISIBLE);
            betText.setTextColor(getResources().getColor(R.color.orange));
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            if (openFragments[openTabIndex] != null && openFragments[openTabIndex].isVisible()) {
                transaction.hide(openFragments[openTabIndex]);
            }

            // Slot 0 may already exist if the bet tab listener created it, in which case the else
            // branch just shows it.
            if (betTabIndex == 0 && betFragments[0] == null) {
                betFragments[0] = new BigBetFragment();
                transaction.add(R.id.container, betFragments[0]).commit();
                playType = "大";
            } else {
                transaction.show(betFragments[betTabIndex]).commit();
                playType = betFragments[betTabIndex].getBetName();
            }
        }
    }

    /**
     * Also receives this fragment's own posts from deductBalance, and that round trip is what
     * refreshes the balance label after a deduction.
     */
    @Subscribe
    public void onMoneyChange(Events.StatusEvent event) {
        updateTotalMoney(event.balance);
    }

    public void hideBetPanel() {
        betTabView.setVisibility(View.GONE);
        betCloseIcon.setVisibility(View.GONE);
        dialogView.setVisibility(View.GONE);
        betText.setTextColor(getResources().getColor(R.color.app_text));
        getChildFragmentManager().beginTransaction().hide(betFragments[betTabIndex]).commit();
    }

    /**
     * Public entry that applies the pending cost without the success message or panel cleanup done
     * by onBetComplete.
     */
    public void settleBet() {
        deductBalance();
    }

    /**
     * Example: with a balance of 5000 and betAmount 1500, the cached balance becomes 3500 and 3500
     * is posted.
     */
    private void deductBalance() {
        quotation.BonusMoney = quotation.BonusMoney - betAmount;
        EventBus.getDefault().post(new Events.StatusEvent(quotation.BonusMoney));
    }

    /**
     * Dereferences quotation, so it needs a loaded quotation.
     */
    private void updateTotalMoney(int money) {
        getQuotation().BonusMoney = money;
        totalMoneyText.setText(MoneyFormatter.format(money));
    }

    public RespQuotationInfo.Bean getQuotation() {
        return quotation;
    }

    /**
     * Resets only the visible input; betAmount keeps its last value until the next amount is set.
     */
    public void clearInput() {
        moneyText.setText(null);
        clearIcon.setVisibility(View.GONE);
        tipText.setText(R.string.bet_tip);
    }

    /**
     * The first argument tells the dialog whether the open panel is the active one, and the amount
     * is passed without grouping commas, plus a unit suffix.
     */
    protected void showConfirmDialog() {
        ConfirmDialog dialog = ConfirmDialog.newInstance(openTabView.isShown(), false, getWeekNum(), playType, getPlayName(), getInputMoney() + "猜豆");
        dialog.setOnConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bet panel is checked first; showOpenPanel and showBetPanel keep at most one
                // panel visible.
                if (betTabView.isShown()) {
                    betFragments[betTabIndex].confirmBet();
                } else if (openTabView.isShown()) {
                    openFragments[openTabIndex].confirmBet();
                }
            }
        });
        dialog.show(getChildFragmentManager(), "");
    }

    public void setListener(OnCompleteListener listener) {
        this.listener = listener;
    }

    /**
     * The message is chosen before the panels are hidden, because that choice reads which panel is
     * still shown. The listener is notified last, after the balance, panels and input are all
     * reset.
     */
    public void onBetComplete() {
        MessageDialog.newInstance(openTabView.isShown() ? "恭喜您开盘成功" : "恭喜您投注成功").show(getChildFragmentManager(), "");
        deductBalance();
        if (betTabView.isShown()) {
            hideBetPanel();
        } else {
            if (openTabView.isShown()) {
                hideOpenPanel();
            }
        }
        clearInput();
        if (listener != null) listener.onComplete();
    }

    /**
     * Strips the grouping commas MoneyFormatter adds, so "1,200" becomes "1200".
     */
    protected String getInputMoney() {
        return moneyText.getText().toString().replace(",", "");
    }

    /**
     * Read from the host activity's intent and null when the extra is absent; it is sent as
     * LotteryNumber and shown in the confirm dialog.
     */
    protected String getWeekNum() {
        return getActivity().getIntent().getStringExtra("weekNum");
    }

    /**
     * Lottery code from the host activity's intent, sent as Code when the quotation is fetched.
     */
    protected String getLotteryCode() {
        return getActivity().getIntent().getStringExtra("code");
    }


    /**
     * Adds to the amount already entered and rejects the change if its cost exceeds the balance,
     * leaving the input as it was. Example: with "1,000" shown, +5000 gives 6000, and at odds 1.5
     * the cost is 9000; with a balance of 8000 this shows a toast and nothing changes.
     */
    protected void addBetAmount(int amount) {
        if (ListUtils.canClick()) {
            String money = moneyText.getText().toString().replace(",", "");
            if (!money.isEmpty()) {
                amount += Integer.valueOf(money);
            }
            int sum = (int) (amount * getOdds());
            if (sum > getQuotation().BonusMoney) {
                ToastUtil.show("超出总金额");
            } else {
                moneyText.setText(MoneyFormatter.format(amount));
                clearIcon.setVisibility(View.VISIBLE);
                betAmount = sum;
                tipText.setText("需猜豆 " + MoneyFormatter.format(sum));
            }
        }
    }

    /**
     * Only the open panel has per-tab odds; the bet panel, or no panel at all, counts at 1.
     */
    private float getOdds() {
        if (!betTabView.isShown() && openTabView.isShown()) {
            return openFragments[openTabIndex].getOdds();
        }
        return 1;
    }

    /**
     * Returns an empty string when neither panel is visible.
     */
    private String getPlayName() {
        if (betTabView.isShown()) {
            return betFragments[betTabIndex].getBetName();
        } else if (openTabView.isShown()) {
            return openFragments[openTabIndex].getBetName();
        }
        return "";
    }

    /**
     * Called at the end of onBetComplete, after the panels are hidden and the input is cleared.
     */
    public interface OnCompleteListener {
        void onComplete();
    }
}
