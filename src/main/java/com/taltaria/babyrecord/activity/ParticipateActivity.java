/*
 * Shows a paged list of forum topics the user took part in and opens a topic's detail screen on
 * tap. FourmModel fetches pages into participatelist and reports back through OnMessageResponse.
 * That method stops the list's refresh and load-more indicators, updates the adapter, and enables
 * paging only while the response says more exist. The isSetAdapter flag, set by onRefresh and
 * onLoadMore, tells setContent whether to reattach the adapter or just notify it of the grown
 * list.
 */
package com.taltaria.babyrecord.activity;

import android.content.Intent;
import android.content.SharedPreferences;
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
import com.taltaria.babyrecord.adapter.ParticipateAdapter;
import com.taltaria.babyrecord.model.FourmModel;
import com.taltaria.babyrecord.table.PARTICIPATE;

import org.json.JSONException;
import org.json.JSONObject;

public class ParticipateActivity extends BaseActivity implements BusinessResponse,XListView.IXListViewListener{

	ImageView back;
	TextView title;
	FourmModel mFourmModel;
	private XListView xlistView;
	ParticipateAdapter mParticipateAdapter;
	private boolean isSetAdapter = true;
	private SharedPreferences share;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_participate);
		
		// Holds the stored userId that is compared against each topic's author.
		share = getSharedPreferences("userInfo", MODE_PRIVATE);
		
		back=(ImageView)findViewById(R.id.leftButton);
		title=(TextView)findViewById(R.id.headerTitle);
		
		back.setVisibility(View.VISIBLE);
		title.setText("我参与的");
		
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ParticipateActivity.this.finish();
			}
		});
		
		xlistView = (XListView) this.findViewById(R.id.participate_list);
		xlistView.setPullLoadEnable(true);
		xlistView.setRefreshTime();
		xlistView.setHeaderDividersEnabled(false); // 设置头部无分割线
		xlistView.setFooterDividersEnabled(false); // 设置尾部无分割线
		xlistView.setXListViewListener(this, 1);
		
		mFourmModel = new FourmModel(this);
		mFourmModel.addResponseListener(this);
		mFourmModel.participateBBS();
		
		xlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				Intent intent = new Intent(ParticipateActivity.this,FourmDetailActivity.class);
				// Position minus one indexes participatelist, so row 1 maps to its first item.
				PARTICIPATE item = mFourmModel.participatelist.get(position-1);
				int topicId = item.topicId;
				int type = item.type;
				int userIdCommit = item.userId;
				int userIdLocal = share.getInt("userId", 0);
				// changeReadStatus is 1 only when the topic's userId equals the stored one, which
				// defaults to 0.
				int changeReadStatus = 0;
				if(userIdCommit == userIdLocal){
					changeReadStatus = 1;
				}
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
		if(tag == Constant.MY_POST){
			xlistView.stopRefresh();
			xlistView.stopLoadMore();
			xlistView.setRefreshTime();
			setContent();
			// optBoolean gives false when hasMore is missing, which also turns load-more off.
			Boolean HasMore = jo.optBoolean("hasMore");
			if (!HasMore){
				xlistView.setPullLoadEnable(false);
			}else{
				xlistView.setPullLoadEnable(true);
			}
			
		}
	}
	public void setContent() {
		// The adapter is created on the first non-empty result, so an empty first page attaches
		// none.
		if (mParticipateAdapter == null) {
			if (mFourmModel.participatelist.size() != 0) {
				mParticipateAdapter = new ParticipateAdapter(this,mFourmModel.participatelist);
				xlistView.setAdapter(mParticipateAdapter);
			}
		} else {
			// After a refresh the same adapter is attached again; after a load-more its list is
			// replaced and it is told the data changed.
			if (isSetAdapter){
				xlistView.setAdapter(mParticipateAdapter);
			} else {
				mParticipateAdapter.list=mFourmModel.participatelist;
				mParticipateAdapter.notifyDataSetChanged();
			}
		}
	}
	@Override
	public void onRefresh(int id) {
		isSetAdapter = true;
		mFourmModel.participateBBS();
	}

	@Override
	public void onLoadMore(int id) {
		isSetAdapter = false;
		mFourmModel.participateBBSMore();
	}
}
