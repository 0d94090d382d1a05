/*
 * Gives home-section fragments a shared short-toast helper.
 */
package com.taltaria.babyrecord.fragment;

import android.support.v4.app.Fragment;
import android.widget.Toast;

/**
 * 说明：首页栏目页面的基类
 */
public class BaseFragment extends Fragment {

	/**
	 * Uses the hosting activity as the context.
	 */
	public void showCustomToast(String text) {
		Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
	}
}
