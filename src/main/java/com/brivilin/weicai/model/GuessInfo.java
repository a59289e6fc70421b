/*
 * Holds a name, a redId and an added flag.
 */
package com.brivilin.weicai.model;

public class GuessInfo {
    public String name;
    public int redId;
    public boolean added;
}
