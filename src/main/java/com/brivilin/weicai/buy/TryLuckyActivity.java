/*
 * Fetches the whole list from Luck/GetLuckList in one unpaged request and opens a TryLuckDialog
 * for the tapped item. The activity is registered on the default EventBus from onCreate to
 * onDestroy. Each TryLuckEvent it receives becomes a toast of the result's Data. Because the list
 * arrives at once, paging is switched off and each reply replaces the items field outright.
 */
package com.brivilin.weicai.buy;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.brivilin.weicai.R;
import com.brivilin.weicai.base.ApiRequest;
import com.brivilin.weicai.common.Events;
import com.brivilin.weicai.common.ListActivityWithTitleWhite;
import com.brivilin.weicai.model.RespLuckInfo;
import com.brivilin.weicai.util.MoneyFormatter;
import com.brivilin.weicai.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 试试手气 (the "tryyourluckey" route): the try-luck items; a tap opens the share picker, and the
 * result of a confirmed try is shown when its TryLuckEvent arrives.
 */
public class TryLuckyActivity extends ListActivityWithTitleWhite<RespLuckInfo> {
    private List<RespLuckInfo> items = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("试试手气");
        EventBus.getDefault().register(this);
        showLoading();
        loadData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here keeps the bus from holding the finished activity and calling onEvent
        // on it.
        EventBus.getDefault().unregister(this);
    }

    /**
     * With no thread mode given, EventBus calls this on the thread that posted the event.
     */
    @Subscribe
    public void onEvent(Events.TryLuckEvent event) {
        ToastUtil.show(event.result.Data);
    }

    @Override
    protected boolean isPagingEnabled() {
        return false;
    }

    @Override
    protected RecyclerView.ViewHolder createViewHolder(View itemView) {
        return new RecyclerView.ViewHolder(itemView) {
        };
    }

    @Override
    protected void bindViewHolder(RecyclerView.ViewHolder holder, int position, final RespLuckInfo item) {
        View view = holder.itemView;
        // The commodity mipmap shows while the image loads.
        Glide.with(context).load(item.SmallImgUrl).placeholder(R.mipmap.commodity)
                .into((ImageView) view.findViewById(R.id.ivPic));
        ((TextView) view.findViewById(R.id.tvName)).setText(item.LuckName);
        ((TextView) view.findViewById(R.id.tvCost)).setText(MoneyFormatter.format(item.RequireBonusOnce) + "彩豆/份");
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap creates a fresh dialog for that item; the empty tag means it is never
                // looked up again by tag.
                TryLuckDialog.newInstance(item).show(getSupportFragmentManager(), "");
            }
        });
    }

    @Override
    protected List getData() {
        return items;
    }

    @Override
    protected int getItemLayout() {
        return R.layout.item_try_luck;
    }

    @Override
    protected void loadData() {
        // The List<RespLuckInfo> type argument makes ApiRequest parse only Data into the list;
        // request id 1 cancels an earlier load that is still pending.
        request(1).url("Luck/GetLuckList")
                .execute(new ApiRequest.ResponseCallback<List<RespLuckInfo>>() {
                    @Override
                    public void onSuccess(List<RespLuckInfo> result, boolean fromCache) {
                        hideLoading();
                        // The reply replaces the field and is given to the adapter by reference; a
                        // null reply leaves the adapter with an empty list, because setData turns
                        // null into one.
                        items = result;
                        getAdapter().setData(items);
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        // On failure the list stays as it was, and nothing is shown to the user.
                        hideLoading();
                    }
                });
    }
}
