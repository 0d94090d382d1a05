/*
 * Holds only Laziable, an empty marker interface that pages implement.
 */
package com.taltaria.babyrecord.lazyviewpager;

/**
 * 说明：懒加载页面的标记：这样的页面在第一次显示时才建（首页的学习栏目即如此）
 */
public class LazyFragmentPagerAdapter {

	public interface Laziable {
	}
}
