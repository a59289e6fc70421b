/*
 * Mirrors the parsed circle layout as a tree of Serializable beans. The root holds the background
 * and the turntable, and the turntable groups body, button, arrow, frame and the two animations.
 * The whole tree is written with Java serialization when the turntable bean is parcelled, so every
 * bean in it, down to the section relations, must implement Serializable.
 */
package com.brivilin.weicai.model;

import java.io.Serializable;
import java.util.List;

/**
 * A circle turntable's layout as the server sends it parsed (RespTurntableBase.Bean.LayoutJson):
 * image file names, offsets, widths as percentages, and which prize each body section holds.
 * Serializable, so it travels inside the Parcelable bean.
 */
public class TurntableInfo implements Serializable {
    /**
     * This class is the root that RespTurntableBase.Bean writes with writeSerializable, so its
     * nested types share its serialization rule.
     */
    public TurntableBean turntable;
    public String turntable_bk;

    public static class TurntableBean implements Serializable {
        public TurntableBodyBean turntable_body;
        public ButtonBean button;
        public ArrowBean arrow;
        public TurntableFrameBean turntable_frame;
        public AniIdleBean ani_idle;
        public AniHitBean ani_hit;

        public static class TurntableBodyBean implements Serializable {
            public String body_file_name;
            public int body_offset_x;
            public int body_offset_y;
            /**
             * Unlike the square layout's whole-percent widths, these widths are floats.
             */
            public float body_or_width;
            /**
             * body_sections is the number of equal slices, and section_idx counts within them.
             */
            public int body_sections;
            /**
             * It maps slices to prizes, so a spin's PrizeId is looked up here to find which slice
             * to stop on; for example, {section_idx 3, prize_id 12} puts prize 12 on slice 3.
             */
            public List<BodySpRelationBean> body_sp_relation;

            public static class BodySpRelationBean implements Serializable {
                public int section_idx;
                public int prize_id;
            }
        }

        public static class ButtonBean implements Serializable {
            public String button_file_name;
            public int button_offset_x;
            public int button_offset_y;
            public float button_or_width;
        }

        public static class ArrowBean implements Serializable {
            public String arrow_file_name;
            public int arrow_offset_x;
            public int arrow_offset_y;
            public float arrow_or_width;
        }

        public static class TurntableFrameBean implements Serializable {
            public String frame_file_name;
            /**
             * The frame carries two file names, the second one besides the main frame image.
             */
            public String frame_file_name2;
            public int frame_offset_x;
            public int frame_offset_y;
            public float frame_or_width;
        }

        public static class AniIdleBean implements Serializable {
            public String ani_idle_file_name;
            public int ani_idle_mode;
            public int ani_idle_time;
        }

        public static class AniHitBean implements Serializable {
            public String ani_hit_file_name1;
            /**
             * The hit animation has two files, matching the two hit images of the square layout.
             */
            public String ani_hit_file_name2;
            public int ani_hit_loops;
            public int ani_hit_time;
        }
    }
}
