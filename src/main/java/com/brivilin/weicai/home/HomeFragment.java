/*
 * Builds the home screen from a server-supplied layout. loadLayout reads the cached "index" layout
 * and orders its panels by a saved sequence. addPanel then turns each panel into a banner, icon
 * grid, "my games" grid or rolling notice bar inside a draggable container. Each panel view is
 * registered in panelViewMap so the presenter callbacks can find and fill it when data arrives.
 * Dragging panels records a new order, which onStop writes to the cache for the next build.
 * EventBus events for login, logout, game edits and a fetched layout reload parts of the screen or
 * show and hide them.
 */
package com.brivilin.weicai.home;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bumptech.glide.Glide;
import com.jmedeisis.draglinearlayout.DragLinearLayout;
import com.brivilin.weicai.R;
import com.brivilin.weicai.util.CacheUtil;
import com.brivilin.weicai.util.DensityUtil;
import com.brivilin.weicai.util.ListUtils;
import com.brivilin.weicai.common.ActionRouter;
import com.brivilin.weicai.common.ApiClient;
import com.brivilin.weicai.common.CircleTransform;
import com.brivilin.weicai.common.Events;
import com.brivilin.weicai.common.RoundedTransform;
import com.brivilin.weicai.common.TextFormat;
import com.brivilin.weicai.common.UserSession;
import com.brivilin.weicai.guess.EditGuessActivity;
import com.brivilin.weicai.login.LoginActivity;
import com.brivilin.weicai.model.GameBean;
import com.brivilin.weicai.model.HomeItem;
import com.brivilin.weicai.model.HomeLayout;
import com.brivilin.weicai.model.ParametersBean;
import com.brivilin.weicai.model.RespHomeData;
import com.brivilin.weicai.model.RespHomeMsg;
import com.brivilin.weicai.model.RespMyGameData;
import com.brivilin.weicai.widget.ConfirmDialog;
import com.brivilin.weicai.widget.FullGridView;
import com.brivilin.weicai.widget.RollingView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Serves as the HomeDataListener for the presenter it creates in onCreate. The presenter must
 * exist before loadLayout runs, because loadLayout calls it.
 */
public class HomeFragment extends HomeBaseDialog implements HomeCallbacks.HomeDataListener {


    private HomeCallbacks.HomeActionListener presenter;
    private View contentView;
    private DragLinearLayout panelContainer;
    /**
     * Panel views keyed by panel Code, plus the notice bar under its Type "noticeBar". Recreated
     * in onViewCreated.
     */
    private Map<String, View> panelViewMap;
    /**
     * Banner page interval in milliseconds: 5000 until a banner panel's ScrollIntervalSeconds
     * parameter overrides it.
     */
    private int bannerIntervalMs = 5000;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Panels that should be visible only while a token exists; onLogin and onLogout toggle their
     * visibility.
     */
    private List<View> loginPanels = new ArrayList<>();
    /**
     * Set once loadLayout has built the panels, so setUserVisibleHint only requests data after
     * that.
     */
    private boolean hasLoaded;
    /**
     * The notice bar last bound, kept so onDestroy can stop its rolling.
     */
    private RollingView rollingView;
    /**
     * Comma-joined panel codes in the current on-screen order. Null until the first swap, in which
     * case onStop saves nothing.
     */
    private String viewSequence;
    // Records the panel order after a drag swap so it can be saved in onStop
    private Handler sequenceHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Joins each child's R.id.container tag, the panel code, behind a comma;
                    // substring(1) then drops the leading comma. For example, children a and b
                    // give ",a,b", which becomes "a,b".
                    StringBuilder sequenceBuilder = new StringBuilder();
                    for (int i = 0; i < panelContainer.getChildCount(); i++) {
                        String viewCode = (String) panelContainer.getChildAt(i).getTag(R.id.container);
                        sequenceBuilder.append(",").append(viewCode);
                    }
                    viewSequence = sequenceBuilder.toString().substring(1);
                    break;
            }
        }
    };
    /**
     * True until a layout has been built. A pull to refresh sets it again, so loadLayout rebuilds
     * instead of returning at once.
     */
    private boolean needsReload = true;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new HomePresenterImpl(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home3, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        contentView = view.findViewById(R.id.content);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refreshLayout);
        panelContainer = (DragLinearLayout) view.findViewById(R.id.container);
        // A pull to refresh forces a full rebuild of the panels, not just a data reload.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                needsReload = true;
                loadLayout();
            }
        });
        // Created before loadLayout, because addPanelView writes into it.
        panelViewMap = new HashMap<>();
        loadLayout();
        // a view made again for the same fragment is already registered
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // panelContainer is null before onViewCreated, and hasLoaded holds these requests back
        // until loadLayout has fired its own. The check runs on every hint change, whether the
        // fragment becomes visible or hidden.
        if (panelContainer != null && hasLoaded) {

            presenter.loadHomeData();
            presenter.loadMyGames();
            presenter.loadNotices();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Subscribe
    public void onLogin(Events.SyncEvent e) {
        // A sync event shows the login-only panels and fetches the user's games to fill them.
        for (View view : loginPanels) {
            view.setVisibility(View.VISIBLE);
        }
        presenter.loadMyGames();
    }

    @Subscribe
    public void onLogout(Events.LogoutEvent e) {
        for (View view : loginPanels) {
            view.setVisibility(View.GONE);
        }
    }

    @Subscribe
    public void onEditMyGame(Events.ReadyEvent e) {
        presenter.loadMyGames();
    }

    @Subscribe
    public void onLayoutFetched(Events.BackEvent e) {
        // Rebuilds only while needsReload is still true, for example after an earlier call found
        // no cached layout.
        loadLayout();
    }

    private void loadLayout() {
        if (needsReload) {
            HomeLayout layout = ApiClient.getInstance().getLayout("index", HomeLayout.class);
            // With no cached layout, a fetch is requested and needsReload stays true, so a later
            // loadLayout call can retry.
            if (layout == null) {
                ApiClient.getInstance().fetchLayout();
            } else {
                needsReload = false;
                // Old panels are cleared first so a refresh does not stack a second copy of every
                // panel.
                panelContainer.removeAllViews();
                // The background is changed only for a non-null colour other than "#f0f0f0",
                // compared case-insensitively.
                if (layout.BackgroundColor != null && !"#f0f0f0".equalsIgnoreCase(layout.BackgroundColor))
                    contentView.setBackgroundColor(Color.parseColor(layout.BackgroundColor));
                String sequence = CacheUtil.get("VIEW_SEQUENCE","");
                String[] sequenceArray = null;
                // An empty cached sequence leaves sequenceArray null, so panels are added in the
                // server's order.
                if (!sequence.isEmpty()) sequenceArray = sequence.split(",");
                if (sequenceArray == null)
                    for (HomeLayout.LayoutPanelsBean panel : layout.LayoutPanel_List) {
                        addPanel(panel);
                    }
                else {
                    // Panels in the saved order come first, then any left over. For example, saved
                    // "b,a" and server panels a, b, c give b, a, c. A saved code that the layout
                    // no longer has is skipped.
                    Map<String, HomeLayout.LayoutPanelsBean> panelMap = new HashMap<>();
                    for (HomeLayout.LayoutPanelsBean panel : layout.LayoutPanel_List) {
                        panelMap.put(panel.Code, panel);
                    }
                    for (String code : sequenceArray) {
                        HomeLayout.LayoutPanelsBean panel = panelMap.remove(code);
                        if (panel != null) addPanel(panel);
                    }
                    // Leftover panels follow in HashMap iteration order, not in the server's
                    // order.
                    if (panelMap.size() > 0) {
                        for (Map.Entry<String, HomeLayout.LayoutPanelsBean> entry : panelMap.entrySet()) {
                            addPanel(entry.getValue());
                        }
                    }
                }
                // Each drag swap posts message 1, and sequenceHandler then records the new order.
                panelContainer.setOnViewSwapListener(new DragLinearLayout.OnViewSwapListener() {
                    @Override
                    public void onSwap(View firstView, int firstPosition, View secondView, int secondPosition) {
                        sequenceHandler.sendEmptyMessage(1);
                    }
                });
                // Data is requested only after the panels exist, so the callbacks can find their
                // views in panelViewMap.
                presenter.loadHomeData();
                presenter.loadMyGames();
                presenter.loadNotices();
                hasLoaded = true;
            }
        }
    }


    private void addPanel(HomeLayout.LayoutPanelsBean panel) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Maps the panel Type string to a case number. An unrecognised type leaves -1, which
        // matches no case, so no view is added.
        int type = -1;
        switch (panel.Type) {
            case "banner":
                type = 0;
                break;
            case "iconlist":
                type = 1;
                break;
            case "noticeBar":
                type = 3;
                break;
            case "mygame":
                type = 2;
                break;
        }
        switch (type) {
            case 0:
                ConvenientBanner banner = createBanner(panel, layoutParams);
                // The banner's pages are loaded by TextFormat using page key "index" and this
                // panel's code.
                TextFormat.loadBanner(banner, "index", panel.Code);
                break;
            case 1:
                addIconListPanel(panel, layoutParams);
                break;
            case 3:
                addNoticeBar(panel, layoutParams);
                break;
            case 2:
                addMyGamePanel(panel, layoutParams);
                break;
        }
    }

    private void addMyGamePanel(HomeLayout.LayoutPanelsBean panel, LinearLayout.LayoutParams layoutParams) {
        // Inflated with the container only for its LayoutParams and left unattached; addPanelView
        // attaches it.
        View panelView = LayoutInflater.from(getActivity()).inflate(R.layout.item_my_game_edit, panelContainer, false);
        TextView tvEdit = (TextView) panelView.findViewById(R.id.tvEdit);
        GridView gvCustom = (GridView) panelView.findViewById(R.id.gvCustom);
        // The edit link's clicks go to this fragment and are handled in onViewClick.
        tvEdit.setOnClickListener(this);
        GridConfig config = new GridConfig();
        applyGridConfig(gvCustom, config, panel);
        // The GridConfig rides on the grid as its tag, and onMyGameDataLoaded reads it back for
        // the adapter.
        gvCustom.setTag(config);
        addPanelView(panelView, layoutParams, panel);
        // Hidden when no token is held; onLogin shows it later.
        if (UserSession.getToken().isEmpty()) panelView.setVisibility(View.GONE);
        else panelView.setVisibility(View.VISIBLE);
        loginPanels.add(panelView);
    }

    private void addIconListPanel(HomeLayout.LayoutPanelsBean panel, LinearLayout.LayoutParams layoutParams) {
        LinearLayout panelView = new LinearLayout(getActivity());
        panelView.setOrientation(LinearLayout.VERTICAL);
        // The title row holds the icon first and the text second, and bindIconList depends on that
        // order and on the panel having one or two children.
        if (panel.ShowTitleText) {
            LinearLayout llTitle = new LinearLayout(getContext());
            llTitle.setGravity(Gravity.CENTER_VERTICAL);
            TextView tvTitle = new TextView(getContext());
            ImageView ivIcon = new ImageView(getContext());
            ivIcon.setImageResource(R.mipmap.lite_bar);
            LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // 10dp top and left margins around the title row, and 5dp between icon and text.
            titleParams.topMargin = DensityUtil.dpToPx(10.0F);
            titleParams.leftMargin = DensityUtil.dpToPx(10.0F);
            textParams.leftMargin = DensityUtil.dpToPx(5.0F);
            llTitle.addView(ivIcon);
            llTitle.addView(tvTitle, textParams);
            panelView.addView(llTitle, titleParams);
        }
        // The grid is added last, so it is child 0 without a title and child 1 with one.
        FullGridView gridView = new FullGridView(getActivity());
        panelView.addView(gridView);
        GridConfig config = new GridConfig();
        applyGridConfig(gridView, config, panel);
        gridView.setTag(config);
        addPanelView(panelView, layoutParams, panel);
    }

    private ConvenientBanner createBanner(HomeLayout.LayoutPanelsBean panel, LinearLayout.LayoutParams layoutParams) {
        ConvenientBanner convenientBanner = new ConvenientBanner(getActivity());
        for (ParametersBean parametersBean : panel.Parameter_List) {
            // Height is a dp string converted to pixels. ScrollIntervalSeconds becomes
            // milliseconds; for example, "3" gives 3000.
            if ("Height".equals(parametersBean.Key))
                layoutParams.height = dpFromString(parametersBean.Value);
            else if ("ScrollIntervalSeconds".equals(parametersBean.Key))
                bannerIntervalMs = (Integer.valueOf(parametersBean.Value) * 1000);
        }
        convenientBanner.setPageIndicator(new int[]{R.mipmap.dot_gray, R.mipmap.dot_red});
        addPanelView(convenientBanner, layoutParams, panel);
        return convenientBanner;
    }

    private void addNoticeBar(HomeLayout.LayoutPanelsBean panel, LinearLayout.LayoutParams layoutParams) {
        RollingView noticeBar = new RollingView(getActivity());
        // Starts with an empty list, so the bar has no messages until bindNotice replaces them.
        noticeBar.setAdapter(new MessageRollingAdapter(new ArrayList<RespHomeMsg.Bean>()));
        addPanelView(noticeBar, layoutParams, panel);
        // Registered under its Type as well, so onHomeMsgLoaded finds it by the fixed key
        // "noticeBar" whatever the panel code is.
        panelViewMap.put(panel.Type, noticeBar);
        // Kept hidden until bindNotice receives a non-empty message list.
        noticeBar.setVisibility(View.GONE);
        View divider = new View(getActivity());
        divider.setBackgroundColor(getResources().getColor(R.color.divider_color2));
        // A 1px divider under the bar. It gets no tags and is not made draggable.
        panelContainer.addView(divider, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
    }

    private void applyGridConfig(GridView gvCustom, GridConfig config, HomeLayout.LayoutPanelsBean panel) {
        // Columns is applied to the grid straight away. The other keys fill the config, sizes
        // converted from dp to pixels and styles kept as strings. For example, IconHeight "40" at
        // density 2.0 gives 80. Unknown keys are ignored, and numeric keys need strings that
        // Integer.valueOf or Float.valueOf can parse.
        for (ParametersBean parametersBean : panel.Parameter_List) {
            if ("Columns".equals(parametersBean.Key))
                gvCustom.setNumColumns(Integer.valueOf(parametersBean.Value));
            else if ("IconHeight".equals(parametersBean.Key)) {
                config.iconHeight = dpFromString(parametersBean.Value);
            } else if ("IconWidth".equals(parametersBean.Key)) {
                config.iconWidth = dpFromString(parametersBean.Value);
            } else if ("IconStyle".equals(parametersBean.Key)) {
                config.iconStyle = parametersBean.Value;
            } else if ("RowHeight".equals(parametersBean.Key)) {
                config.rowHeight = dpFromString(parametersBean.Value);
            } else if ("IconDisplay".equals(parametersBean.Key)) {
                config.iconDisplay = parametersBean.Value;
            } else if ("IconTextSize".equals(parametersBean.Key)) {
                config.textSize = dpFromString(parametersBean.Value);
            } else if ("IconTextColor".equals(parametersBean.Key)) {
                config.textColor = parametersBean.Value;
            } else if ("IconTextMargin".equals(parametersBean.Key)) {
                config.textMargin = dpFromString(parametersBean.Value);
            }
        }
    }

    /**
     * Two tags are set on the view. The default tag holds the type, which onHomeDataLoaded reads.
     * The R.id.container tag holds the code, which the sequence handler reads. The view is
     * registered by Code, so lookups by a fixed key such as "mygame" find it only when the code
     * has that value. Margins and padding are dp values. The background must be a colour
     * string that Color.parseColor accepts.
     */
    private void addPanelView(View view, LinearLayout.LayoutParams layoutParams, HomeLayout.LayoutPanelsBean panel) {
        view.setTag(panel.Type);
        view.setTag(R.id.container, panel.Code);
        panelViewMap.put(panel.Code, view);
        layoutParams.topMargin = dpToPx(panel.MarginTop);
        layoutParams.bottomMargin = dpToPx(panel.MarginBottom);
        int padding = dpToPx(panel.Padding);
        view.setPadding(padding, padding, padding, padding);
        // BackGroundColor is parsed here with no null check or fallback.
        view.setBackgroundColor(Color.parseColor(panel.BackGroundColor));
        panelContainer.addView(view, layoutParams);
        // The whole panel view is its own drag handle.
        panelContainer.setViewDraggable(view, view);
    }

    private int dpFromString(String value) {
        // Converts a dp string to pixels with truncation. For example, "1.5" at density 3.0 gives
        // 4.5, which becomes 4.
        return (int) (DensityUtil.getDensity() * Float.valueOf(value));
    }

    private int dpToPx(float dip) {
        // Same truncating conversion for numeric dp values, such as panel margins and padding.
        return (int) (dip * DensityUtil.getDensity());
    }

    @Override
    public void onStop() {
        super.onStop();
        // Persists the order only if a swap has recorded one; the next loadLayout reads it back
        // from the same cache key.
        if (viewSequence != null) CacheUtil.put("VIEW_SEQUENCE", viewSequence);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the notice bar, cancels any outstanding requests so no callback reaches this
        // fragment afterwards, and leaves the event bus.
        if (rollingView != null) rollingView.stop();
        presenter.cancelRequests();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onHomeDataLoaded(RespHomeData response) {
        // Each content item is matched to a panel view by PanelCode, and the view's default tag
        // gives its type. Only iconlist panels are bound; items for other codes or types are
        // ignored.
        for (HomeItem item : response.Data) {
            View view = panelViewMap.get(item.PanelCode);
            if (view != null) {
                String type = (String) view.getTag();
                switch (type) {
                    case "iconlist":
                        bindIconList(item, (LinearLayout) view);
                        break;
                }

            }
        }
        // After a successful load the spinner stops and pull to refresh is switched off.
        refreshLayout.setEnabled(false);
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void onLoadFailed() {
        // A failed load only stops the spinner; pull to refresh stays enabled for another try.
        refreshLayout.setRefreshing(false);
    }

    private void bindNotice(RespHomeMsg response, RollingView noticeBar) {
        // Kept even when no messages arrive, so onDestroy can still stop this bar.
        rollingView = noticeBar;
        // An empty list leaves the bar hidden and not rolling.
        if (!ListUtils.isEmpty(response.Data)) {
            MessageRollingAdapter adapter = (MessageRollingAdapter) noticeBar.getAdapter();
            adapter.setMessages(response.Data);
            noticeBar.setVisibility(View.VISIBLE);
            noticeBar.start();
        }
    }


    private void bindIconList(HomeItem item, LinearLayout view) {
        GridView gridView = null;
        // One child means the panel has no title row; two means child 0 is the title row, whose
        // second child is the text.
        if (view.getChildCount() == 1) {
            gridView = (GridView) view.getChildAt(0);
        } else if (view.getChildCount() == 2) {
            LinearLayout llTitle = (LinearLayout) view.getChildAt(0);
            TextView textView = (TextView) llTitle.getChildAt(1);
            textView.setText(item.Title);
            gridView = (GridView) view.getChildAt(1);
        }
        final List<GameBean> items = item.ContentItemList;
        // The GridConfig tag set in addIconListPanel sizes and styles every cell.
        gridView.setAdapter(new GameGridAdapter((GridConfig) gridView.getTag(), items));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Uses the list captured when the adapter was set, indexed by the clicked
                // position.
                ActionRouter.route(items.get(position).Action);
            }
        });
    }

    @Override
    public void onMyGameDataLoaded(final RespMyGameData response) {
        // Looked up by the fixed key "mygame", as the note on addPanelView explains.
        View view = panelViewMap.get("mygame");
        if (view != null) {
            LinearLayout llTip = (LinearLayout) view.findViewById(R.id.llTip);
            FullGridView gameGrid = (FullGridView) view.findViewById(R.id.gvCustom);
            // A null or empty list shows the tip and clears the grid.
            if (response.Data == null || response.Data.isEmpty()) {
                llTip.setVisibility(View.VISIBLE);
                gameGrid.setAdapter(null);
            } else {
                llTip.setVisibility(View.GONE);
                gameGrid.setAdapter(new GameGridAdapter((GridConfig) gameGrid.getTag(), response.Data));
                gameGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                        // The click index points into the same response list the adapter shows.
                        ActionRouter.route(response.Data.get(position).Action);
                    }
                });
            }
        }

    }

    @Override
    public void onHomeMsgLoaded(RespHomeMsg response) {
        // Does nothing if the layout had no noticeBar panel.
        View view = panelViewMap.get("noticeBar");
        if (view != null) bindNotice(response, (RollingView) view);
    }

    @Override
    public void onViewClick(View v) {
        super.onViewClick(v);
        switch (v.getId()) {
            case R.id.tvEdit:
                // Logged-in users go to the edit screen; others are asked to log in first.
                if (UserSession.isLoggedIn())
                    startActivity(new Intent(getActivity(), EditGuessActivity.class));
                else showLoginDialog();
                break;
        }
    }

    private void showLoginDialog() {
        ConfirmDialog dialog = new ConfirmDialog((AppCompatActivity) getActivity());
        // Only the positive button has an action, which opens the login screen.
        dialog.setMessage("未登录，是否去登录").build().setPositiveText("去登录").setListener(new ConfirmDialog.ConfirmDialogListener() {
            @Override
            public void onConfirm(ConfirmDialog dialog) {
                startActivity(new Intent(getActivity(), LoginActivity.class));
            }
        }).show();
    }

    /**
     * Grid cell settings parsed from panel parameters. Sizes are in pixels and default to 0 when
     * absent, and the text colour defaults to black.
     */
    private static class GridConfig {
        public int iconHeight;
        public int iconWidth;
        public int rowHeight;
        public String iconStyle;
        public String iconDisplay;
        public int textSize;
        public String textColor = "#000000";
        public int textMargin;
    }

    /**
     * Fills a grid cell per game using the GridConfig of the panel it belongs to.
     */
    private class GameGridAdapter extends BaseAdapter {
        private final List<GameBean> gameList;
        private final GridConfig config;

        public GameGridAdapter(GridConfig config, List<GameBean> gameList) {
            this.config = config;
            this.gameList = gameList;
        }

        @Override
        public int getCount() {
            return gameList.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            GameViewHolder holder = null;
            // New cells are inflated and keep a holder in their tag; recycled cells reuse the
            // holder instead of looking views up again.
            if (view == null) {
                view = LayoutInflater.from(getActivity()).inflate(R.layout.item_home_grid, viewGroup, false);
                holder = new GameViewHolder();
                holder.icon = (ImageView) view.findViewById(R.id.ivLogo);
                holder.title = (TextView) view.findViewById(R.id.tvName);
                view.setTag(holder);
            } else {
                holder = (GameViewHolder) view.getTag();
            }
            // Row height is applied on every bind, because recycled cells come back with whatever
            // height they had.
            view.getLayoutParams().height = config.rowHeight;
            view.setLayoutParams(view.getLayoutParams());
            GameBean bean = gameList.get(i);
            // "circle" and "round" crop the icon (the latter with a corner value of 6); any other
            // or missing style loads it unchanged.
            if ("circle".equals(config.iconStyle)) {
                Glide.with(getActivity()).load(bean.IconUrl).bitmapTransform(new CircleTransform()).into(holder.icon);
            } else if ("round".equals(config.iconStyle)) {
                Glide.with(getActivity()).load(bean.IconUrl).bitmapTransform(new RoundedTransform(6)).into(holder.icon);
            } else {
                Glide.with(getActivity()).load(bean.IconUrl).into(holder.icon);
            }
            // "icon" hides the title; every other value shows the title with the configured
            // colour, margin and size.
            if ("icon".equals(config.iconDisplay))
                holder.title.setVisibility(View.GONE);
            else {
                holder.title.setText(bean.Title);
                holder.title.setTextColor(Color.parseColor(config.textColor));
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) holder.title.getLayoutParams();
                layoutParams.topMargin = config.textMargin;
                holder.title.setLayoutParams(layoutParams);
                // Pixel units are used because textSize was already converted from dp in
                // applyGridConfig.
                holder.title.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.textSize);
            }
            // The icon is sized from the config on every bind; with no IconWidth or IconHeight
            // parameter both are 0.
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) holder.icon.getLayoutParams();
            layoutParams.width = config.iconWidth;
            layoutParams.height = config.iconHeight;
            holder.icon.setLayoutParams(layoutParams);
            return view;
        }


        class GameViewHolder {
            ImageView icon;
            TextView title;
        }
    }


    /**
     * Supplies notice rows, their scroll timing and countdowns to the RollingView. setMessages
     * swaps the list that the position-based methods read.
     */
    private class MessageRollingAdapter implements RollingView.RollingAdapter {
        private List<RespHomeMsg.Bean> messages;

        public MessageRollingAdapter(List<RespHomeMsg.Bean> messages) {
            this.messages = messages;
        }

        public void setMessages(List<RespHomeMsg.Bean> messages) {
            this.messages = messages;
        }

        @Override
        public View createView(ViewGroup parent) {

            return LayoutInflater.from(getActivity()).inflate(R.layout.home_msg_bar, parent, false);
        }

        @Override
        public void bindView(View view, final int position) {
            TextView title = (TextView) view.findViewById(R.id.tvTitle);
            ImageView right = (ImageView) view.findViewById(R.id.ivRight);
            // With no action, the arrow is hidden and a reused view's click listener is cleared.
            if (messages.get(position).Action == null) {
                right.setVisibility(View.GONE);
                view.setOnClickListener(null);
            } else {
                right.setVisibility(View.VISIBLE);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Reads the message list at click time, so it follows any list set later
                        // by setMessages.
                        ActionRouter.route(messages.get(position).Action);
                    }
                });
            }
            title.setText(messages.get(position).Title);
        }

        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public int getScrollInterval(int position) {
            // "slow" messages stay 5000 ms; any other value, including null, gives 2000 ms.
            if ("slow".equals(messages.get(position).ScrollSpeed)) return 5000;
            else return 2000;
        }

        @Override
        public long getCountdown(int position) {
            // Seconds to milliseconds; the 1000L makes the product a long, so large counts do not
            // overflow int. For example, 90 becomes 90000.
            return messages.get(position).CountdownSeconds * 1000L;
        }

        @Override
        public List getMessages() {
            return messages;
        }
    }

}
