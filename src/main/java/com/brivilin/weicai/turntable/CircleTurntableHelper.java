/*
 * Drives a round turntable without a fragment. It creates its own CircleTurntableView2 and fills a
 * CircleTurntableInfo from an already parsed TurntableInfo rather than from layout XML, then
 * starts the parent controller's download. When the path is ready, the info is bound to the view
 * before the parent's onPathReady runs. info is only created in renderLayout, so getPrizeIndex and
 * onPathReady depend on that call having happened first.
 */
package com.brivilin.weicai.turntable;

import android.content.Context;

import com.brivilin.weicai.common.Events;
import com.brivilin.weicai.model.CircleTurntableInfo;
import com.brivilin.weicai.model.TurntableInfo;
import com.brivilin.weicai.widget.CircleTurntableView2;
import com.brivilin.weicai.widget.ConfirmDialog;
import com.brivilin.weicai.widget.TurntableView2;

import org.greenrobot.eventbus.EventBus;

public class CircleTurntableHelper extends TurntableController {

    private CircleTurntableInfo info;
    private CircleTurntableView2 turntableView;

    public CircleTurntableHelper(Context context) {

        super(context);
        turntableView = new CircleTurntableView2(context);
        turntableView.setOnStartClickListener(this);
        // A turn without a prize turns clicking back on at once. With a prize, an "account"
        // PairEvent with no payload is posted on the default EventBus and the win dialog is shown.
        turntableView.setStatusListener(() -> {

            if (!isPrized()){

                turntableView.setClickEnable(true);
                return;
            }

            EventBus.getDefault().post(new Events.PairEvent("account", null));

            new ConfirmDialog(context)
                    .setTitle("恭喜中奖")
                    .setMessage(getStatementText())
                    .setListener(dialog -> {

                        dialog.dismiss();
                    }).setOnDismissListener(dialog -> {

                        turntableView.setClickEnable(true);
                    }).show();
        });
    }

    @Override
    protected void renderLayout(TurntableInfo config) {
        info=new CircleTurntableInfo();
        info.fn_body=config.turntable.turntable_body.body_file_name;
        info.body_offset_x=config.turntable.turntable_body.body_offset_x;
        info.body_offset_y=config.turntable.turntable_body.body_offset_y;
        info.body_percent_width=config.turntable.turntable_body.body_or_width;
        info.sections=config.turntable.turntable_body.body_sections;
        // Allocated before the relation loop below, which writes into it; sections that no
        // relation names keep prize id 0.
        info.prize_ids=new int[info.sections];

        info.fn_button=config.turntable.button.button_file_name;
        info.btn_offset_x=config.turntable.button.button_offset_x;
        info.btn_offset_y=config.turntable.button.button_offset_y;
        info.btn_percent_width=config.turntable.button.button_or_width;

        info.fn_arrow=config.turntable.arrow.arrow_file_name;
        info.arrow_offset_x=config.turntable.arrow.arrow_offset_x;
        info.arrow_offset_y=config.turntable.arrow.arrow_offset_y;
        info.arrow_percent_width=config.turntable.arrow.arrow_or_width;

        // Each relation sets one section's prize. A section_idx at or beyond body_sections throws
        // ArrayIndexOutOfBoundsException, and a repeated index keeps the last prize id.
        for (TurntableInfo.TurntableBean.TurntableBodyBean.BodySpRelationBean bodySpRelationBean : config.turntable.turntable_body.body_sp_relation) {
            info.prize_ids[bodySpRelationBean.section_idx]=bodySpRelationBean.prize_id;
        }

        info.fn_frame=config.turntable.turntable_frame.frame_file_name;
        info.fn_frame2=config.turntable.turntable_frame.frame_file_name2;
        info.frame_offset_x=config.turntable.turntable_frame.frame_offset_x;
        info.frame_offset_y=config.turntable.turntable_frame.frame_offset_y;
        info.frame_percent_width=config.turntable.turntable_frame.frame_or_width;

        info.fn_bk=config.turntable_bk;

        info.fn_ani_idle= config.turntable.ani_idle.ani_idle_file_name;
        info.ani_idle_mode=config.turntable.ani_idle.ani_idle_mode;
        info.ani_idle_time=config.turntable.ani_idle.ani_idle_time;

        info.fn_ani_hit1=config.turntable.ani_hit.ani_hit_file_name1;
        info.fn_ani_hit2=config.turntable.ani_hit.ani_hit_file_name2;
        info.ani_hit_loops=config.turntable.ani_hit.ani_hit_loops;
        info.ani_hit_time=config.turntable.ani_hit.ani_hit_time;
        // Called only once info is complete, since onPathReady later hands this same object to the
        // view.
        startDownload();
    }

    @Override
    protected int getPrizeIndex(int prizeId) {

        // The first matching section wins, and an unknown prize id yields -1.
        for (int i = 0; i < info.sections; i++){

            if (prizeId == info.prize_ids[i]){

                return i;
            }
        }

        return -1;
    }

    @Override
    protected TurntableView2 getTurntableView() {

        return turntableView;
    }

    @Override
    protected void onPathReady(String path) {

        // Set before setData so the info the view receives already carries the image folder.
        info.path = path;
        turntableView.setData(info);
        super.onPathReady(path);
    }
}
