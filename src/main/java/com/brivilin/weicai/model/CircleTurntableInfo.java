/*
 * Layout and asset settings for a circular turntable. They cover prize ids, a section count, an
 * asset path, and file names for the frame, arrow, body, button, background and animations. Each
 * part has a width given as a percentage plus x/y offsets, and the animations add a mode, times
 * and a loop count.
 */
package com.brivilin.weicai.model;

public class CircleTurntableInfo {
    public int[] prize_ids;
    public int sections;
    public String path;
    public float frame_percent_width;
    public String fn_frame;
    public String fn_frame2;
    public String fn_arrow;
    public int frame_offset_x;
    public int frame_offset_y;
    public float arrow_percent_width;
    public int arrow_offset_x;
    public int arrow_offset_y;
    public float body_percent_width;
    public int body_offset_x;
    public int body_offset_y;
    public String fn_body;
    public float btn_percent_width;
    public int btn_offset_x;
    public int btn_offset_y;
    public String fn_button;
    public String fn_bk;
    public String fn_ani_idle;
    public int ani_idle_mode;
    public int ani_idle_time;
    public String fn_ani_hit1;
    public String fn_ani_hit2;
    public int ani_hit_time;
    public int ani_hit_loops;
}
