/*
 * Shows the daily sign-in bonus dialog. checkCheckinStatus asks the server, at most once per local
 * calendar day, whether a claim is open, and only on a true answer calls loadAndShow. loadAndShow
 * fetches the last seven sign-in entries, picks the seven entries and the bonus to display, and
 * then shows the dialog. The fields set in that callback (benefits, bonusValue, totalCheckinDays)
 * must be filled before show, because onViewCreated and the adapter read them. The claim button
 * posts the claim, caches the returned date for isNewDay and hands over to CheckinSuccessDialog,
 * and showing is skipped once the dialog's or the activity's state is saved.
 */
package com.brivilin.weicai.home;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivilin.weicai.R;
import com.brivilin.weicai.base.ApiRequest;
import com.brivilin.weicai.base.BaseDialog2;
import com.brivilin.weicai.common.ApiClient;
import com.brivilin.weicai.common.ServiceFactory;
import com.brivilin.weicai.common.UserSession;
import com.brivilin.weicai.common.Events.PairEvent;
import com.brivilin.weicai.model.RespBoolean;
import com.brivilin.weicai.model.RespCheckin;
import com.brivilin.weicai.model.RespCheckinHistory;
import com.brivilin.weicai.util.CacheUtil;
import com.brivilin.weicai.util.ToastUtil;

import org.greenrobot.eventbus.EventBus;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CheckinDialog extends BaseDialog2 implements View.OnClickListener {
    /**
     * Entries bound to the grid, one per column; the load callback replaces this list, so the
     * adapter only ever sees the list chosen there.
     */
    private List<RespCheckinHistory.CheckinBenefitsBean> benefits = new ArrayList<>();
    private CheckinAdapter adapter;
    /**
     * Stays -1 until the history arrives; onViewCreated leaves the day text untouched while it is
     * -1.
     */
    private int totalCheckinDays = -1;
    private TextView dayText;
    private TextView giftText;
    private TextView checkinButton;
    /**
     * Stays true unless Account/IsCheckin answered true; only while it is false does the button
     * get the red claim style and actually call claimReward.
     */
    private boolean alreadyCheckedIn = true;
    /**
     * The history request, kept so it can be cancelled when state is saved or the dialog is
     * destroyed.
     */
    private ApiRequest.HttpRequest request;
    private int bonusValue;
    /**
     * Set in onSaveInstanceState and cleared in onStart, so the load callback can tell whether the
     * dialog's own state is already saved.
     */
    private boolean instanceSaved;
    private RespCheckinHistory.Data checkinData;
    /**
     * Gives the fragment manager used by show and by the success dialog; it is set before any
     * request starts.
     */
    private FragmentActivity activity;

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_checkin;
    }

    @Override
    public void onStart() {
        super.onStart();
        WindowManager.LayoutParams lp = getDialog().getWindow().getAttributes();
        // The dialog is 90% of the screen width, e.g. 1080 px gives 972 px; its height follows the
        // content and the backdrop is dimmed to 0.3.
        lp.width = (int) (0.9f * getActivity().getResources().getDisplayMetrics().widthPixels);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.dimAmount=0.3f;
        getDialog().getWindow().setAttributes(lp);
        // The dialog is visible again, so a later save has to be seen anew.
        instanceSaved = false;
    }

    public void loadAndShow(final FragmentActivity activity) {
        this.activity = activity;
        // Asks for seven entries, which the seven-column grid and the copy of indexes 1 to 6 below
        // rely on.
        request = ServiceFactory.create().url("Account/GetCheckinList").param("takeCount", 7).execute(new ApiRequest.ResponseCallback<RespCheckinHistory>() {
            @Override
            public void onSuccess(RespCheckinHistory data, boolean cached) {
                // a dialog not yet shown saves no state of its own: the screen's state counts
                if (!instanceSaved && !activity.getSupportFragmentManager().isStateSaved()) {
                    checkinData = data.Data;
                    benefits = checkinData.CheckInDays;
                    totalCheckinDays = checkinData.TotalCount;
                    if (alreadyCheckedIn) {
                        // Under seven consecutive days the bonus is the entry at the day count,
                        // e.g. 3 days gives benefits[3], the fourth entry; the list must hold more
                        // entries than the count.
                        if (totalCheckinDays < 7) {
                            bonusValue = benefits.get(totalCheckinDays).BonusValue;
                        } else {
                            // past the first week: days 2-7 followed by the extra bonus day
                            List<RespCheckinHistory.CheckinBenefitsBean> shownBenefits = new ArrayList<>();
                            // Index 0 is dropped so the list still has seven items once the extra
                            // day is appended; e.g. 10 days shows entries 1 to 6 plus the extra
                            // day and uses the extra day's bonus.
                            for (int i = 1; i < 7; i++) {
                                shownBenefits.add(benefits.get(i));
                            }
                            shownBenefits.add(data.Data.ExtraCheckInDay);
                            benefits = shownBenefits;
                            bonusValue = data.Data.ExtraCheckInDay.BonusValue;
                        }
                    } else {
                        // Same choice of entries and bonus as above, for the dialog that can still
                        // claim.
                        if (totalCheckinDays < 7) {
                            bonusValue = benefits.get(totalCheckinDays).BonusValue;
                        } else {
                            List<RespCheckinHistory.CheckinBenefitsBean> shownBenefits = new ArrayList<>();
                            for (int i = 1; i < 7; i++) {
                                shownBenefits.add(benefits.get(i));
                            }
                            shownBenefits.add(data.Data.ExtraCheckInDay);
                            benefits = shownBenefits;
                            bonusValue = data.Data.ExtraCheckInDay.BonusValue;
                        }
                    }
                    // Shown only after the fields above are filled, since onViewCreated and the
                    // adapter read them.
                    show(activity.getSupportFragmentManager(), "");
                }
            }

            @Override
            public void onFailure(Throwable t) {

            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        instanceSaved = true;
        // A response arriving after this point would not be shown, so the pending request is
        // dropped.
        if (request != null)
            request.cancel();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels a history request still in flight when the dialog goes away.
        if (request != null)
            request.cancel();
    }

    @Override
    public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
        dayText = (TextView) v.findViewById(R.id.tvDay);
        giftText = (TextView) v.findViewById(R.id.tvGift);
        checkinButton = (TextView) v.findViewById(R.id.btnCheckin);
        checkinButton.setOnClickListener(this);
        v.findViewById(R.id.ivClose).setOnClickListener(this);
        RecyclerView rv = (RecyclerView) v.findViewById(R.id.gv);
        // Text and button style depend on alreadyCheckedIn: true gives tomorrow's bonus and a grey
        // button that onClick ignores; false gives today's bonus and the red claim button.
        if (alreadyCheckedIn) {
            giftText.setText(String.format("明日可领取%d猜豆", bonusValue));
            checkinButton.setBackgroundResource(R.drawable.stroke_round_rect_grey);
            checkinButton.setTextColor(getResources().getColor(R.color.app_text2));
            checkinButton.setText("已领取");
        } else {
            giftText.setText(String.format("今天可领取%d猜豆", bonusValue));
            checkinButton.setBackgroundResource(R.drawable.stroke_round_rect_red2);
            checkinButton.setTextColor(getResources().getColor(R.color.red3));
            checkinButton.setText("领取奖励");
        }

        // Seven columns, so the seven entries fill one row.
        rv.setLayoutManager(new GridLayoutManager(getActivity(), 7));
        adapter = new CheckinAdapter();
        rv.setAdapter(adapter);
        // Without loaded history the day text keeps the layout's value.
        if (totalCheckinDays != -1)
            dayText.setText(String.format("已连续签到%s天", totalCheckinDays));
    }


    /**
     * Entry point: skipped when there is no session token or when the cached claim date is today.
     * An IsCheckin answer of true marks the dialog claimable and loads it; a false answer or a
     * failure shows nothing.
     */
    public void checkCheckinStatus(final FragmentActivity activity) {
        this.activity = activity;
        if (!UserSession.getToken().isEmpty() && isNewDay()) {
            ServiceFactory.create().url("Account/IsCheckin").execute(new ApiRequest.ResponseCallback<RespBoolean>() {
                @Override
                public void onSuccess(RespBoolean data, boolean cached) {
                    if (data.Data) {
                        alreadyCheckedIn = false;
                        loadAndShow(activity);
                    }
                }

                @Override
                public void onFailure(Throwable t) {

                }
            });
        }
    }

    /**
     * True unless the cached CHECKIN_DATE equals today's local date formatted as yyyy-MM-dd; with
     * no date cached, the check runs.
     */
    public static boolean isNewDay() {
        String checkinDate = CacheUtil.get("CHECKIN_DATE", "");
        DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Calendar cal = Calendar.getInstance();
        String today = sdf.format(cal.getTime());
        return !today.equalsIgnoreCase(checkinDate);
    }

    /**
     * On success the claim date is cached so isNewDay is false for the rest of that day, the
     * success dialog shows the granted bonus, and an account event is posted. An unlogin state
     * ends the session, and any other state is ignored.
     */
    private void claimReward() {
        ApiClient.getInstance().claim(new ApiRequest.ResponseCallback<RespCheckin>() {
            @Override
            public void onSuccess(RespCheckin data, boolean cached) {
                if ("success".equals(data.State)) {
                    // the user may have left the screen while the claim was on its way
                    dismissAllowingStateLoss();
                    // The server's date string; isNewDay matches it only if it has the same
                    // yyyy-MM-dd form.
                    CacheUtil.put("CHECKIN_DATE", data.Data.CheckInDate);
                    // Skipped once the activity's state is saved, since committing a show after
                    // that throws.
                    if (!activity.getSupportFragmentManager().isStateSaved())
                        CheckinSuccessDialog.newInstance(data.Data.BonusValue).show(activity.getSupportFragmentManager(), "");
                    EventBus.getDefault().post(new PairEvent("account", ""));
                } else if ("unlogin".equals(data.State)) {
                    UserSession.logout();
                }
            }

            @Override
            public void onFailure(Throwable t) {
                // A network or parse failure shows the exception message, and the dialog stays
                // open for another try.
                ToastUtil.show(t.getMessage());
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivClose:
                dismiss();
                break;
            case R.id.btnCheckin:
                // Ignored while alreadyCheckedIn is true.
                if (!alreadyCheckedIn)
                    claimReward();
                break;
        }
    }

    /**
     * Binds benefits by position; each cell reads only the entry's Description and State.
     */
    private class CheckinAdapter extends RecyclerView.Adapter<CheckinAdapter.CheckinViewHolder> {
        @Override
        public CheckinViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(getActivity()).inflate(R.layout.item_chekcin, parent, false);
            CheckinViewHolder holder = new CheckinViewHolder(v);
            holder.titleText = (TextView) v.findViewById(R.id.tvTitle);
            holder.icon = (ImageView) v.findViewById(R.id.iv);
            holder.valueText = (TextView) v.findViewById(R.id.tvValue);
            return holder;
        }

        @Override
        public void onBindViewHolder(CheckinViewHolder holder, int position) {
            holder.valueText.setText(benefits.get(position).Description);
            // State 0 means not yet claimed and gets the grey coin and text; any other value gets
            // the yellow claimed look.
            if(benefits.get(position).State==0)
            {
                holder.icon.setImageResource(R.mipmap.ic_gold_grey);
                holder.titleText.setTextColor(getResources().getColor(R.color.app_text2));
                holder.valueText.setTextColor(getResources().getColor(R.color.app_text2));
                holder.titleText.setText("待领取");
            }else {
                holder.titleText.setTextColor(getResources().getColor(R.color.yellow));
                holder.valueText.setTextColor(getResources().getColor(R.color.yellow));
                holder.icon.setImageResource(R.mipmap.ic_gold_checkin);
                holder.titleText.setText("已领取");
            }
        }

        @Override
        public int getItemCount() {
            // A null list gives an empty grid.
            return benefits == null ? 0 : benefits.size();
        }

        class CheckinViewHolder extends RecyclerView.ViewHolder {
            TextView titleText;
            ImageView icon;
            TextView valueText;

            public CheckinViewHolder(View itemView) {
                super(itemView);
            }
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }
    }
}
