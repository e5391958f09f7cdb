/*
 * A LazyLoadFragment whose loadData throws AbstractMethodError whenever it is called.
 */
package com.alrovel.druler.ui.fragment;

import com.alrovel.druler.base.LazyLoadFragment;

public class AbstractFragment extends LazyLoadFragment {
    @Override
    protected void loadData() {
        throw new AbstractMethodError();
    }
}
