/*
 * Builds the round turntable page. It parses the turntable's layout XML into a
 * CircleTurntableInfo, then binds that info to the CircleTurntableView from its own layout once
 * the image folder is known. The parser listener fills one group of info fields per item key. Its
 * onFinish hands over to the base class's prepareImage, which ends by calling applyPath with the
 * unpacked folder. Prize ids returned by a spin are mapped back to wheel sections through the
 * prize_ids table that the sp_relation items fill.
 */
package com.brivilin.weicai.turntable;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brivilin.weicai.R;
import com.brivilin.weicai.util.ConfigParser;
import com.brivilin.weicai.model.CircleTurntableInfo;
import com.brivilin.weicai.model.RespTurntableBase;
import com.brivilin.weicai.widget.CircleTurntableView;
import com.brivilin.weicai.widget.ConfirmDialog;
import com.brivilin.weicai.widget.TurntableView;

public class CircleTurntableFragment extends TurntableFragment {

    private CircleTurntableView turntableView;
    private CircleTurntableInfo info;

    /**
     * Packs the server bean under the "info" key, which the base class reads back once the page is
     * both created and visible.
     */
    public static CircleTurntableFragment newInstance(RespTurntableBase.Bean bean){

        Bundle args = new Bundle();
        args.putParcelable("info", bean);

        CircleTurntableFragment fragment = new CircleTurntableFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void loadLayout(String layoutXml) {

        // Each parse starts from a new info, so sections, prize ids and file names from an earlier
        // layout never carry over.
        info = new CircleTurntableInfo();
        ConfigParser parser = new ConfigParser(new ConfigParser.ConfigListener() {
            @Override
            public void onItem(String key, ConfigParser parser) {

                // Numeric attributes go through Integer.valueOf or Float.valueOf, so a non-numeric
                // value throws NumberFormatException.
                if ("turntable_body".equals(key)){

                    info.fn_body = parser.getString("file_name");
                    info.body_offset_x = Integer.valueOf(parser.getString("offset_x"));
                    info.body_offset_y = Integer.valueOf(parser.getString("offset_y"));
                    info.body_percent_width = Float.valueOf(parser.getString("or_width"));
                    info.sections = Integer.valueOf(parser.getString("sections"));
                    // Sizes the prize table to the section count, and sections that no sp_relation
                    // item names keep prize id 0. This item must be parsed before any sp_relation
                    // item, which writes into the array.
                    info.prize_ids = new int[info.sections];

                }else if ("button".equals(key)){

                    info.fn_button = parser.getString("file_name");
                    info.btn_offset_x = Integer.valueOf(parser.getString("offset_x"));
                    info.btn_offset_y = Integer.valueOf(parser.getString("offset_y"));
                    info.btn_percent_width = Float.valueOf(parser.getString("or_width"));

                }else if ("arrow".equals(key)){

                    info.fn_arrow = parser.getString("file_name");
                    info.arrow_offset_x = Integer.valueOf(parser.getString("offset_x"));
                    info.arrow_offset_y = Integer.valueOf(parser.getString("offset_y"));
                    info.arrow_percent_width = Float.valueOf(parser.getString("or_width"));

                }else if ("sp_relation".equals(key)){

                    int section_idx = Integer.valueOf(parser.getString("section_idx"));
                    int prize_id = Integer.valueOf(parser.getString("prize_id"));
                    // A section_idx outside 0..sections-1 throws ArrayIndexOutOfBoundsException,
                    // and a repeated index overwrites the earlier prize id.
                    info.prize_ids[section_idx] = prize_id;

                }else if ("turntable_frame".equals(key)){

                    info.fn_frame = parser.getString("file_name");
                    info.fn_frame2 = parser.getString("file_name2");
                    info.frame_offset_x = Integer.valueOf(parser.getString("offset_x"));
                    info.frame_offset_y = Integer.valueOf(parser.getString("offset_y"));
                    info.frame_percent_width = Float.valueOf(parser.getString("or_width"));

                }else if ("turntable_bk".equals(key)){

                    info.fn_bk = parser.getString("file_name");

                }else if ("ani_idle".equals(key)){

                    info.fn_ani_idle = parser.getString("file_name");
                    info.ani_idle_mode = Integer.valueOf(parser.getString("mode"));
                    info.ani_idle_time = Integer.valueOf(parser.getString("time"));

                }else if ("ani_hit".equals(key)){

                    info.fn_ani_hit1 = parser.getString("file_name1");
                    info.fn_ani_hit2 = parser.getString("file_name2");
                    info.ani_hit_loops = Integer.valueOf(parser.getString("loops"));
                    info.ani_hit_time = Integer.valueOf(parser.getString("time"));
                }
            }

            @Override
            public void onFinish() {

                // Starts the image flow only after every item has filled info, since applyPath
                // hands this same object to the view.
                prepareImage();
            }
        });

        parser.parse(layoutXml);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_circle, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        turntableView = (CircleTurntableView) view.findViewById(R.id.turntable);
        turntableView.setOnStartClickListener(this);
        // Shows the win dialog with the statement stored from the latest spin response; confirming
        // passes false to setClickEnable before dismissing.
        turntableView.setStatusListener(() -> {

            new ConfirmDialog(getActivity())
                    .setTitle("恭喜中奖")
                    .setMessage(getStatement())
                    .setListener(new ConfirmDialog.ConfirmDialogListener() {

                        @Override
                        public void onConfirm(ConfirmDialog dialog) {

                            turntableView.setClickEnable(false);
                            dialog.dismiss();
                        }
                    }).show();
        });
        // Called last because the base class may start loading from here, and the resulting
        // applyPath needs turntableView already set.
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected int findSectionIndex(int prizeId) {

        // Returns the first section holding the prize. With prize_ids {5, 7, 5}, prize 5 gives 0,
        // while prize 9 gives -1, which startSpin treats as a failed draw.
        for (int i = 0; i < info.sections; i++){

            if (prizeId == info.prize_ids[i]){

                return i;
            }
        }
        return -1;
    }

    @Override
    protected TurntableView getTurntableView() {

        return turntableView;
    }

    @Override
    protected void applyPath(String filePath) {

        // Stores the folder holding the unpacked images, so the info handed to the view already
        // carries it.
        info.path = filePath;
        turntableView.setData(info);
    }
}
