/*
 * Lists the turntables from the server by name, under a banner and four category tiles. Tapping a
 * row opens CircleActivity for type 1 or SquareActivity for any other type, with the chosen bean
 * as the "info" extra. Each reply, cached or from the network, replaces the list and refreshes the
 * adapter. The score tile opens the first type 1 turntable, and the game tile opens SquareActivity
 * with no extra.
 */
package com.brivilin.weicai.turntable;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.brivilin.weicai.R;
import com.brivilin.weicai.base.ApiRequest;
import com.brivilin.weicai.base.BaseActivityWithTitleWhite;
import com.brivilin.weicai.common.BannerImageHolder;
import com.brivilin.weicai.common.ServiceFactory;
import com.brivilin.weicai.model.RespTurntableBase;
import com.brivilin.weicai.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class TurntableActivity extends BaseActivityWithTitleWhite {

    private LinearLayout digitalLayout;
    private LinearLayout virtualLayout;
    private LinearLayout scoreLayout;
    private LinearLayout gameLayout;
    private ConvenientBanner bannerView;
    private ListView turntableList;
    private BaseAdapter adapter;
    /**
     * Replaced as a whole on each reply; the adapter and the click handlers read the field, so
     * they always see the current list.
     */
    private List<RespTurntableBase.Bean> turntables = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_turntable);
        setTitleText("转盘");

        initViews();
        setupBanner(bannerView);
        loadTurntableList();

    }

    /**
     * Fills the banner with five copies of the launcher icon, each shown through a
     * BannerImageHolder, plus a two-image page indicator.
     */
    private void setupBanner(ConvenientBanner bannerView) {
        List<Integer> localImages = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            localImages.add(R.mipmap.ic_launcher);
        }
        bannerView.setPages(new CBViewHolderCreator() {
                    @Override
                    public Object createHolder() {
                        return new BannerImageHolder();
                    }
                }, localImages)
                .setPageIndicator(new int[]{R.mipmap.dot_white, R.mipmap.dot_green});
    }

    private void initViews() {
        bannerView = (ConvenientBanner) findViewById(R.id.convenientBanner);
        turntableList = (ListView) findViewById(R.id.recycler);
        digitalLayout = (LinearLayout) findViewById(R.id.llDigital);
        virtualLayout = (LinearLayout) findViewById(R.id.llVirtual);
        scoreLayout = (LinearLayout) findViewById(R.id.llScore);
        gameLayout = (LinearLayout) findViewById(R.id.llGame);

        digitalLayout.setOnClickListener(this);
        virtualLayout.setOnClickListener(this);
        scoreLayout.setOnClickListener(this);
        gameLayout.setOnClickListener(this);

        // Row count follows turntables; getItem and getItemId return fixed values, and neither the
        // row click nor the views use them.
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return turntables.size();
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // convertView is ignored, so a new TextView is made for every row each time one is
                // drawn.
                TextView textView = new TextView(context);
                textView.setPadding(10, 10, 10, 10);
                textView.setText(turntables.get(position).TurntableName);
                return textView;
            }
        };
        turntableList.setAdapter(adapter);
        turntableList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Any type other than 1 opens SquareActivity.
                if (turntables.get(position).TurntableType == 1) {
                    startActivity(new Intent(context, CircleActivity.class).putExtra("info", turntables.get(position)));
                } else {
                    startActivity(new Intent(context, SquareActivity.class).putExtra("info", turntables.get(position)));
                }
            }
        });
    }

    private void loadTurntableList() {
        addRequest(ServiceFactory.create()
                .url("Turntable/GetTurntableBaseInfo")
                .useCache().execute(new ApiRequest.ResponseCallback<RespTurntableBase>() {
                    @Override
                    public void onSuccess(RespTurntableBase result, boolean isCache) {
                        // Swapping in the new list is enough, because getCount and getView read
                        // the field on each call.
                        turntables = result.Data;
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        // Shows the failure message as a toast; the list keeps its previous
                        // contents.
                        ToastUtil.show(t.getMessage());
                    }
                }), 1);
    }

    @Override
    public void onSafeClick(View v) {
        super.onSafeClick(v);
        switch (v.getId()) {
            case R.id.llScore:
                // CircleActivity needs a turntable as "info": the first circle one of the list,
                // so the tile does nothing before the list has loaded.
                for (RespTurntableBase.Bean bean : turntables) {
                    if (bean.TurntableType == 1) {
                        startActivity(new Intent(this, CircleActivity.class).putExtra("info", bean));
                        break;
                    }
                }
                break;
            case R.id.llGame:
                // No extra is passed, and SquareActivity reads none.
                startActivity(new Intent(this, SquareActivity.class));
                break;
        }
    }
}
