/*
 * A content item with title, code, update time, icon URL and action, plus an isSelected flag.
 */
package com.brivilin.weicai.model;

public class GameBean {
    public String Title;
    public String Code;
    public String LastUpdateTime;
    public String IconUrl;
    public ActionBean Action;

    public boolean isSelected;
}
