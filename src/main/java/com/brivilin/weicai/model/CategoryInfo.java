/*
 * A category's id and name, plus a selection flag.
 */
package com.brivilin.weicai.model;

public class CategoryInfo {
    public int id;
    public String name;
    public boolean isSelected;
}
