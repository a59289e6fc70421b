/*
 * Sets up the square grid turntable page. It inflates its own layout, wires the
 * SquareTurntableView's start click and win dialog, and parses the layout XML into a
 * SquareTurntableInfo. The grid size comes from the turntable_body item and the cells come from
 * sp_relation items. The base class's spin flow reaches the view through getTurntableView.
 */
package com.brivilin.weicai.turntable;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brivilin.weicai.R;
import com.brivilin.weicai.util.ConfigParser;
import com.brivilin.weicai.model.RespTurntableBase;
import com.brivilin.weicai.model.SquareTurntableInfo;
import com.brivilin.weicai.widget.ConfirmDialog;
import com.brivilin.weicai.widget.SquareTurntableView;
import com.brivilin.weicai.widget.TurntableView;

public class SquareTurntableFragment extends TurntableFragment {

    private SquareTurntableView squareView;

    /**
     * Stores the bean under "info", the key the base class reads when it loads the page.
     */
    public static SquareTurntableFragment newInstance(RespTurntableBase.Bean bean){

        Bundle args = new Bundle();
        args.putParcelable("info", bean);
        SquareTurntableFragment fragment = new SquareTurntableFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Its own layout, whose R.id.turntable is the SquareTurntableView cast below.
        return inflater.inflate(R.layout.fragment_square, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        // Assigned before super.onViewCreated, which may start loading the page and uses
        // getTurntableView for spins.
        squareView = (SquareTurntableView) view.findViewById(R.id.turntable);
        squareView.setOnStartClickListener(this);
        // The win dialog shows the latest spin's statement; confirming passes false to
        // setClickEnable and dismisses.
        squareView.setStatusListener(() -> {

            new ConfirmDialog(getActivity())
                    .setTitle("恭喜中奖")
                    .setMessage(getStatement())
                    .setListener(new ConfirmDialog.ConfirmDialogListener() {

                        @Override
                        public void onConfirm(ConfirmDialog dialog) {

                            squareView.setClickEnable(false);
                            dialog.dismiss();
                        }
                    }).show();
        });

        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected void applyPath(String filePath) {
    }

    @Override
    protected void loadLayout(String layoutXml) {

        // Captured by the listener below, which fills it item by item while parse runs.
        SquareTurntableInfo squareInfo = new SquareTurntableInfo();
        ConfigParser parser = new ConfigParser(new ConfigParser.ConfigListener() {
            @Override
            public void onItem(String key, ConfigParser parser) {

                // Numeric attributes, widths included, all go through Integer.valueOf, so a
                // fractional value such as "0.5" or a non-numeric one throws
                // NumberFormatException.
                if ("turntable_bk".equals(key)){

                    squareInfo.fn_bk = parser.getString("file_name");

                }else if ("button".equals(key)){

                    squareInfo.fn_button = parser.getString("file_name");
                    squareInfo.btn_offset_x = Integer.valueOf(parser.getString("offset_x"));
                    squareInfo.btn_offset_y = Integer.valueOf(parser.getString("offset_y"));
                    squareInfo.btn_percent_width = Integer.valueOf(parser.getString("or_width"));

                }else if ("sp_relation".equals(key)){

                    // square_idx indexes the cell array that turntable_body allocates, so that
                    // item must be parsed first. An index outside the array throws
                    // ArrayIndexOutOfBoundsException, and a repeated index replaces the earlier
                    // cell.
                    int square_idx = Integer.valueOf(parser.getString("square_idx"));
                    SquareTurntableInfo.ItemInfo itemInfo = new SquareTurntableInfo.ItemInfo();
                    itemInfo.x = Integer.valueOf(parser.getString("x"));
                    itemInfo.y = Integer.valueOf(parser.getString("y"));
                    itemInfo.fn_high_light = parser.getString("fn_hight");
                    itemInfo.prize_id = Integer.valueOf(parser.getString("prize_id"));
                    squareInfo.itemInfoArr[square_idx] = itemInfo;

                }else if ("turntable_frame".equals(key)){

                    squareInfo.fn_frame = parser.getString("file_name");
                    squareInfo.frame_offset_x = Integer.valueOf(parser.getString("offset_x"));
                    squareInfo.frame_offset_y = Integer.valueOf(parser.getString("offset_y"));
                    squareInfo.frame_percent_width = Integer.valueOf(parser.getString("or_width"));

                }else if ("turntable_body".equals(key)){

                    squareInfo.fn_body = parser.getString("file_name");
                    squareInfo.bg_offset_x = Integer.valueOf(parser.getString("offset_x"));
                    squareInfo.bg_offset_y = Integer.valueOf(parser.getString("offset_y"));
                    squareInfo.bg_percent_width = Integer.valueOf(parser.getString("or_width"));
                    
                    squareInfo.rows = Integer.valueOf(parser.getString("rows"));
                    squareInfo.columns = Integer.valueOf(parser.getString("columns"));

                    // Holds one slot fewer than the grid: 3 rows and 3 columns give 3 * 3 - 1 = 8
                    // cells, indexed 0..7 by square_idx. Slots that no sp_relation names stay
                    // null.
                    squareInfo.itemInfoArr = new SquareTurntableInfo.ItemInfo[(squareInfo.rows * squareInfo.columns) - 1];

                }else if ("ani_idle".equals(key)){

                    squareInfo.fn_ani_idle = parser.getString("file_name");
                    squareInfo.ani_idle_mode = Integer.valueOf(parser.getString("mode"));
                    squareInfo.ani_idle_time = Integer.valueOf(parser.getString("time"));

                }else if ("ani_hit".equals(key)){

                    squareInfo.fn_ani_hit1 = parser.getString("file_name");
                    squareInfo.fn_ani_hit2 = parser.getString("file_name2");
                    squareInfo.ani_hit_loops = Integer.valueOf(parser.getString("loops"));
                    squareInfo.ani_hit_time = Integer.valueOf(parser.getString("time"));
                }
            }

            @Override
            public void onFinish() {

            }
        });
        parser.parse(layoutXml);
    }

    @Override
    protected int findSectionIndex(int prizeId) {

        // Every prize id maps to index 0, so startSpin never takes its -1 branch for this page.
        return 0;
    }

    @Override
    protected TurntableView getTurntableView() {

        return squareView;
    }
}
