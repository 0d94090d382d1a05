/*
 * Shows a pull-to-refresh list of matches titled "宝宝PK", paged through MatchModel. Refresh and
 * load-more both end in OnMessageResponse with the FIRST_PK tag. There, setContent either builds a
 * new adapter or swaps the model's list into the current one, depending on isSetAdapter. The
 * response's "hasMore" turns load-more on or off, and onResume fetches the first page again.
 */
package com.taltaria.babyrecord.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.external.xlistview.XListView;
import com.taltaria.babyrecord.BusinessResponse;
import com.taltaria.babyrecord.Constant;
import com.taltaria.babyrecord.R;
import com.taltaria.babyrecord.adapter.MatchAdapter;
import com.taltaria.babyrecord.model.MatchModel;

import org.json.JSONException;
import org.json.JSONObject;

public class MatchActivity extends BaseActivity implements BusinessResponse, XListView.IXListViewListener {
	
	private MatchModel mMatchModel;
	private XListView xlistView;
	private MatchAdapter mMatchAdapter;
	private FrameLayout empty_data;
	/**
	 * True after a refresh, so the adapter is rebuilt; false after load-more, so the existing
	 * adapter is updated.
	 */
	private boolean isSetAdapter = true;
	public ImageView back;
	public TextView header_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_match);
		findViewById();
		setListener();
		init();
	}

	private void findViewById() {
		back = (ImageView) findViewById(R.id.leftButton);
		header_title = (TextView)findViewById(R.id.headerTitle);
		xlistView = (XListView) findViewById(R.id.match_listview);
		empty_data = (FrameLayout) findViewById(R.id.empty_data);
	}

	private void setListener() {
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}

		});
	}

	private void init() {
		back.setVisibility(View.VISIBLE);
		header_title.setVisibility(View.VISIBLE);
		
		header_title.setText("宝宝PK");
		xlistView.setPullLoadEnable(true);
		xlistView.setRefreshTime();
		// The list shows empty_data whenever it has no items.
		xlistView.setEmptyView(empty_data);
		xlistView.setXListViewListener(this,1);
		mMatchModel = new MatchModel(this);
		mMatchModel.fetchMatch();
		mMatchModel.addResponseListener(this);
	}

	public void setContent() {
		if (mMatchAdapter == null) {
			// No adapter is created while the first result is empty, so the empty view stays
			// visible.
			if (mMatchModel.matchList.size() != 0) {
				mMatchAdapter = new MatchAdapter(this, mMatchModel.matchList);
				xlistView.setAdapter(mMatchAdapter);
			}

		} else {
			if (isSetAdapter) {
				mMatchAdapter = new MatchAdapter(this, mMatchModel.matchList);
				xlistView.setAdapter(mMatchAdapter);
			} else {
				// notify dataSetChange
				mMatchAdapter.list = mMatchModel.matchList;
				mMatchAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onRefresh(int id) {
		isSetAdapter = true;
		mMatchModel.fetchMatch();
	}

	@Override
	public void onLoadMore(int id) {
		isSetAdapter = false;
		mMatchModel.fetchMatchMore();
	}
	@Override
	public void OnMessageResponse(String url, String tag, JSONObject jo,
			AjaxStatus status) throws JSONException {
		if (tag == Constant.FIRST_PK) {
			// Refresh and load-more share one tag, so both indicators are stopped.
			xlistView.stopRefresh();
			xlistView.stopLoadMore();
			xlistView.setRefreshTime();
			setContent();
			// optBoolean gives false when "hasMore" is absent, which turns load-more off.
			Boolean HasMore = jo.optBoolean("hasMore");
			if (!HasMore) {
				xlistView.setPullLoadEnable(false);
			} else {
				xlistView.setPullLoadEnable(true);
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		mMatchModel.fetchMatch();
	}
	
}
