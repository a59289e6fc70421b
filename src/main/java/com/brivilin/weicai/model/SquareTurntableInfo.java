/*
 * Holds a square turntable's layout as public fields: background, body, button, frame, idle and
 * hit animations, and the grid of prize cells. The fields are filled one by one from the layout
 * XML rather than deserialised as a tree.
 */
package com.brivilin.weicai.model;

/**
 * A square turntable's layout, filled from its layout XML. The grid has rows x columns cells; the
 * prize items sit on rows*columns-1 of them, each at x/y with its highlight image. Widths are
 * whole percentages.
 */
public class SquareTurntableInfo {
    public String fn_bk;
    public String fn_body;
    public int bg_offset_x;
    public int bg_offset_y;
    /**
     * A value of 80 means 80 percent of the width.
     */
    public int bg_percent_width;
    public int rows;
    public int columns;
    /**
     * A 4 by 4 grid, for example, has 15 item cells, one short of rows*columns.
     */
    public ItemInfo[] itemInfoArr;
    public String fn_button;
    public int btn_offset_x;
    public int btn_offset_y;
    public int btn_percent_width;
    public String fn_frame;
    public int frame_offset_x;
    public int frame_offset_y;
    public int frame_percent_width;
    public String fn_ani_idle;
    public int ani_idle_mode;
    public int ani_idle_time;
    public String fn_ani_hit1;
    public String fn_ani_hit2;
    public int ani_hit_loops;
    public int ani_hit_time;

    public static class ItemInfo {
        public int x;
        public int y;
        public String fn_high_light;
        /**
         * prize_id matches the PrizeId of a spin reply, so a hit can be mapped to its cell.
         */
        public int prize_id;
    }
}
