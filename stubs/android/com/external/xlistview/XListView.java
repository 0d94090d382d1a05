// Stand-in for XListView: a ListView with a pull-down refresh header (position 0) and a "查看更多" load-more footer, built in code.
package com.external.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class XListView extends ListView implements AbsListView.OnScrollListener {
	public interface IXListViewListener {
		void onRefresh(int id);

		void onLoadMore(int id);
	}

	private final TextView mHeader, mFooter;
	private final int mLimit;
	private IXListViewListener mListener;
	private int mId;
	private boolean mRefreshEnable = true, mLoadEnable, mRefreshing, mLoading;
	private float mLastY = -1, mPull;
	private String mTime = "";

	public XListView(Context context) {
		this(context, null);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mLimit = (int) (60 * getResources().getDisplayMetrics().density);
		// Each TextView sits in a LinearLayout, which honours its 0 height / GONE; a ListView row would not.
		mHeader = row(context, true);
		mFooter = row(context, false);
		mFooter.setText("查看更多");
		mFooter.setVisibility(GONE);
		mFooter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMore();
			}
		});
		setPull(0);
		setOnScrollListener(this);
	}

	private TextView row(Context context, boolean header) {
		LinearLayout box = new LinearLayout(context);
		TextView tv = new TextView(context);
		int pad = mLimit / 4;
		tv.setPadding(pad, pad, pad, pad);
		tv.setGravity(Gravity.CENTER);
		box.addView(tv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		if (header) addHeaderView(box, null, false);
		else addFooterView(box, null, false);
		return tv;
	}

	public void setXListViewListener(IXListViewListener l, int id) {
		mListener = l;
		mId = id;
	}

	public void setPullRefreshEnable(boolean enable) {
		mRefreshEnable = enable;
	}

	public void setPullLoadEnable(boolean enable) {
		mLoadEnable = enable;
		mFooter.setVisibility(enable ? VISIBLE : GONE);
	}

	public void setRefreshTime() {
		mTime = "更新于 " + new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date());
	}

	public void stopRefresh() {
		mRefreshing = false;
		setPull(0);
	}

	public void stopLoadMore() {
		mLoading = false;
		mFooter.setText("查看更多");
	}

	private void setPull(float h) {
		mPull = Math.max(0, h);
		mHeader.setText(mRefreshing ? "正在刷新..." : (mPull > mLimit ? "松开刷新" : "下拉刷新") + "  " + mTime);
		mHeader.getLayoutParams().height = (int) mPull;
		mHeader.requestLayout();
	}

	private void loadMore() {
		if (mLoading) return;
		mLoading = true;
		mFooter.setText("正在加载...");
		mListener.onLoadMore(mId);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mLastY == -1) mLastY = ev.getRawY();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			if (mRefreshEnable && getFirstVisiblePosition() == 0 && (mPull > 0 || dy > 0)) {
				setPull(mPull + dy / 2);
				setSelection(0);
			}
			break;
		default:
			mLastY = -1;
			if (mRefreshEnable && !mRefreshing && mPull > mLimit) {
				mRefreshing = true;
				mListener.onRefresh(mId);
			}
			// The header snaps to its height here; XListView scrolls it back with a Scroller.
			setPull(mRefreshing ? mLimit : 0);
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int state) {
		// Loads more once scrolling stops with the last row in view; XListView instead waits for a
		// pull-up past the bottom.
		if (state == SCROLL_STATE_IDLE && mLoadEnable && getLastVisiblePosition() == getCount() - 1) loadMore();
	}

	@Override
	public void onScroll(AbsListView view, int first, int visible, int total) {
	}
}
