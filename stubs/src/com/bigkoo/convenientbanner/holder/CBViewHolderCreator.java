package com.bigkoo.convenientbanner.holder;

/**
 * Stand-in for the banner library's holder factory: returns a new Holder for each page.
 */
public interface CBViewHolderCreator {
    Object createHolder();
}
