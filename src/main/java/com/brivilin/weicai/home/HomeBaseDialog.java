/*
 * Empty subclass of BaseFragment that adds no members or behavior.
 */
package com.brivilin.weicai.home;

import com.brivilin.weicai.base.BaseFragment;

public class HomeBaseDialog extends BaseFragment {
}
