/*
 * Lists the user's own forum posts in an XListView with pull-to-refresh and load-more. Each
 * refresh, load-more or resume asks FourmModel for data. The model answers with MY_TOPIC, which
 * stops the list's indicators, updates the adapter through setContent and turns load-more on or
 * off from hasMore. Tapping a row opens FourmDetailActivity for that topic.
 */
package com.taltaria.babyrecord.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.external.xlistview.XListView;
import com.taltaria.babyrecord.BusinessResponse;
import com.taltaria.babyrecord.Constant;
import com.taltaria.babyrecord.R;
import com.taltaria.babyrecord.adapter.TopicAdapter;
import com.taltaria.babyrecord.model.FourmModel;

import org.json.JSONException;
import org.json.JSONObject;

public class TopicActivity extends BaseActivity implements BusinessResponse,
		XListView.IXListViewListener {

	ImageView back;
	TextView title;
	FourmModel mFourmModel;
	TopicAdapter mTopicAdapter;
	/**
	 * Set by onRefresh and cleared by onLoadMore; setContent reads it to choose between attaching
	 * the adapter again and notifying it of a changed list.
	 */
	private boolean isSetAdapter = true;
	private XListView xlistView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_topic);
		back = (ImageView) findViewById(R.id.leftButton);
		title = (TextView) findViewById(R.id.headerTitle);
		back.setVisibility(View.VISIBLE);
		title.setText("我的帖子");
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		xlistView = (XListView) findViewById(R.id.topic_list);
		xlistView.setPullLoadEnable(true);
		xlistView.setRefreshTime();
		xlistView.setHeaderDividersEnabled(false);
		xlistView.setFooterDividersEnabled(false);
		xlistView.setXListViewListener(this, 1);
		mFourmModel = new FourmModel(this);
		mFourmModel.addResponseListener(this);

		xlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(TopicActivity.this,
						FourmDetailActivity.class);
				// List positions include the header row, so position 1 maps to index 0 of
				// mytopiclist.
				int topicId = mFourmModel.mytopiclist.get(position - 1).topicId;
				int type = mFourmModel.mytopiclist.get(position - 1).type;
				int changeReadStatus = 1;
				intent.putExtra("topicId", topicId);
				intent.putExtra("changeReadStatus", changeReadStatus);
				intent.putExtra("type", type);
				startActivity(intent);

			}
		});

	}

	@Override
	public void OnMessageResponse(String url, String tag, JSONObject jo,
			AjaxStatus status) throws JSONException {
		if (tag == Constant.MY_TOPIC) {
			xlistView.stopRefresh();
			xlistView.stopLoadMore();
			xlistView.setRefreshTime();
			setContent();
			Boolean HasMore = jo.optBoolean("hasMore");
			if (HasMore == false) {
				xlistView.setPullLoadEnable(false);
			} else {
				xlistView.setPullLoadEnable(true);
			}
		}

	}

	/**
	 * The adapter is created only once the list has items, so an empty first reply leaves the list
	 * without an adapter. After that a refresh attaches the same adapter again, while load-more
	 * points the adapter at the model's current list and redraws it.
	 */
	public void setContent() {

		if (mTopicAdapter == null) {
			if (mFourmModel.mytopiclist.size() != 0) {

				mTopicAdapter = new TopicAdapter(this, mFourmModel.mytopiclist);
				xlistView.setAdapter(mTopicAdapter);

			}
		} else if (isSetAdapter) {

			xlistView.setAdapter(mTopicAdapter);
		} else {
			mTopicAdapter.list = mFourmModel.mytopiclist;
			mTopicAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onRefresh(int id) {
		isSetAdapter = true;
		mFourmModel.myPublishBBS(0);

	}

	@Override
	public void onLoadMore(int id) {
		isSetAdapter = false;
		mFourmModel.myPublishBBSMore(0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads the first page on every resume, so the list is fetched when the screen opens and
		// again when returning from a topic's detail screen.
		mFourmModel.myPublishBBS(0);
	}
}
