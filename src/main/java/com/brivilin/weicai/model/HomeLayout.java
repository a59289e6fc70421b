/*
 * Home view layout: a view code, a background colour and a list of panels.
 */
package com.brivilin.weicai.model;

import java.util.List;

public class HomeLayout {

    public String ViewCode;
    public String BackgroundColor;
    public List<LayoutPanelsBean> LayoutPanel_List;

    /**
     * Each panel has a code, a type, title display flags, a background colour, float spacing
     * values and key/value parameters.
     */
    public static class LayoutPanelsBean {
        public String Code;
        public String Type;
        public boolean ShowTitleIcon;
        public boolean ShowTitleText;
        public String BackGroundColor;
        public float Padding;
        public float MarginTop;
        public float MarginBottom;
        public List<ParametersBean> Parameter_List;
    }
}
