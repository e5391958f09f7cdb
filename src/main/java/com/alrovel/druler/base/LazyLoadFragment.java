package com.alrovel.druler.base;

import androidx.fragment.app.Fragment;

/**
 * Fragment基类 根据可见状态回调
 *
 */

public abstract class LazyLoadFragment extends Fragment {

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			// 用户可见
			onVisible();
		} else {
			// 用户不可见
			onInvisible();
		}

	}

	protected void onVisible() {
		loadData();
	}

	/**
	 * Data loads when the fragment is shown again. onInvisible does nothing unless a subclass
	 * overrides it.
	 */
	protected void onInvisible() {

	}

	/**
	 * 加载数据
	 */
	protected abstract void loadData();
}
