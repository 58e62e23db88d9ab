/*
 * Abstract fragment base holding a private, initially empty list of fragments and no methods.
 */
package com.dallavan.common.fragment;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseTwoTabFragment extends BaseFragment {
    private List<Fragment> fragments = new ArrayList<>();
}
