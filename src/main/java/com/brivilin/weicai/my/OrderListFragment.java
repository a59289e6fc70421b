/*
 * Loads one tab's orders from the server, filtered by the state argument, and feeds them to a
 * ShoppingRecordAdapter as one flat list of rows. The first load starts together with the view,
 * and a swipe down runs the same request again. The fragment is subscribed to the event bus for
 * exactly as long as its view lives, so an order deleted elsewhere is dropped from the adapter
 * without a reload.
 */
package com.brivilin.weicai.my;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brivilin.weicai.R;
import com.brivilin.weicai.base.ApiRequest;
import com.brivilin.weicai.base.BaseActivity;
import com.brivilin.weicai.base.BaseFragment;
import com.brivilin.weicai.common.Events;
import com.brivilin.weicai.model.ShoppingOrder;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * The orders of one tab of ShoppingRecordActivity (state 0 all, 1 to pay, 2 to ship, 3 to
 * receive, 4 done), each laid out flat as the Header, Bodies and Footer ShoppingRecordAdapter shows.
 */
public class OrderListFragment extends BaseFragment {
    private SwipeRefreshLayout refreshLayout;
    private ShoppingRecordAdapter adapter;

    /**
     * The state travels in the arguments, so it survives the system recreating the fragment;
     * loadOrders reads it back on every request.
     */
    public static OrderListFragment newInstance(int state) {
        Bundle args = new Bundle();
        args.putInt("state", state);
        OrderListFragment fragment = new OrderListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_refresh_recycler, container, false);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refreshLayout);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new ShoppingRecordAdapter((BaseActivity) getActivity());
        recyclerView.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadOrders();
            }
        });
        // Paired with the unregister in onDestroyView, so each created view registers once, and
        // the adapter already exists by the time an event can arrive.
        EventBus.getDefault().register(this);
        // Setting the spinner by hand does not fire the refresh listener, so the first load is
        // started explicitly on the next line.
        refreshLayout.setRefreshing(true);
        loadOrders();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * The order detail posts this with the id of the order the user deletes there.
     */
    @Subscribe
    public void onEvent(Events.ProgressEvent event) {
        // Relies on every flattened row carrying its order id, which loadOrders sets on the
        // Headers, Bodies and Footers.
        adapter.removeOrder(event.orderId);
    }

    private void loadOrders() {
        request(1).url("MALL/GetOrderList")
                .param("state", getArguments().getInt("state"))
                .execute(new ApiRequest.ResponseCallback<List<ShoppingOrder>>() {
                    @Override
                    public void onSuccess(List<ShoppingOrder> orders, boolean fromCache) {
                        // Stopped on both outcomes, so the spinner never stays on after a request
                        // ends.
                        refreshLayout.setRefreshing(false);
                        // Example: an order with two goods of counts 1 and 3 becomes Header, Body,
                        // Body, Footer, with the Footer's GoodsCount 4 and BodyCount 2.
                        List<Object> items = new ArrayList<>();
                        for (ShoppingOrder order : orders) {
                            ShoppingOrder.Header header = new ShoppingOrder.Header();
                            header.OrderId = order.OrderId;
                            header.OrderState = order.OrderState;
                            items.add(header);
                            ShoppingOrder.Footer footer = new ShoppingOrder.Footer();
                            for (ShoppingOrder.Body body : order.OrderGoodsList) {
                                // Each Body is given its order's id, so a single row is enough to
                                // tell which order it belongs to.
                                body.OrderId = order.OrderId;
                                footer.GoodsCount += body.Count;
                                items.add(body);
                            }
                            footer.OrderId = order.OrderId;
                            footer.OrderState = order.OrderState;
                            footer.TotalPrice = order.TotalPrice;
                            footer.BodyCount = order.OrderGoodsList.size();
                            items.add(footer);
                        }
                        adapter.setData(items);
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        // On failure the adapter keeps the rows it already had.
                        refreshLayout.setRefreshing(false);
                    }
                });
    }
}
