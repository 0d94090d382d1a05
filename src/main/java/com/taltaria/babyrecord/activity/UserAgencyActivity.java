/*
 * Shows the ad agencies the user is subscribed to and lets a tap on a row unsubscribe one. init
 * asks AdModel for the list, and OnMessageResponse handles each reply by its tag. A list reply
 * stops the refresh spinners and binds the rows through setContent. A delete reply starts a new
 * list request, so the screen reloads from the server after every change. Pull-to-refresh sends
 * the same list request, and loading more is turned off.
 */
package com.taltaria.babyrecord.activity;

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
import com.taltaria.babyrecord.adapter.UserAgencyAdapter;
import com.taltaria.babyrecord.model.AdModel;
import com.taltaria.babyrecord.table.ADS;
import com.taltaria.babyrecord.view.ViewHolder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserAgencyActivity extends BaseActivity implements BusinessResponse, XListView.IXListViewListener
{
	private AdModel adModel;
	/**
	 * When true, setContent builds a new adapter instead of putting the new list into the existing
	 * one; it starts true, and onRefresh and the delete reply set it to true again.
	 */
	private boolean isSetAdapter = true;

	private XListView xlistView;
	private UserAgencyAdapter userAgencyAdapter;
	private TextView empty_data;

	public ImageView back;
	public TextView header_title;

	/**
	 * The JSON text last sent for deletion.
	 */
	String ads;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_useragency);
		// The views must be found before setListener and init use them.
		findViewById();
		setListener();
		init();
	}

	private void findViewById()
	{
		back = (ImageView) this.findViewById(R.id.leftButton);
		this.header_title = (TextView) this.findViewById(R.id.headerTitle);
		this.empty_data = (TextView) this.findViewById(R.id.empty_data);

		xlistView = (XListView) findViewById(R.id.agency_listview);
	}

	private void setListener()
	{
		back.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});

		xlistView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The adapter puts a ViewHolder in each row's tag, so the checkbox is reached
				// without a lookup.
				ViewHolder holder = (ViewHolder) view.getTag();
				// The box is toggled first, so ck holds its new state.
				holder.cb.toggle();
				Boolean ck = holder.cb.isChecked();
				JSONArray array = new JSONArray();
				// Only a row that is now unchecked adds its agency to the array; a row that has
				// just been checked sends an empty array, "[]".
				if (!ck)
				{
					JSONObject agencyJson = new JSONObject();
					// the list has a header row, so positions are shifted by one
					ADS ad = adModel.useradslist.get(position - 1);
					try
					{
						agencyJson.put("agencyId", ad.adsId);
						agencyJson.put("cityId", ad.cityId);
						array.put(agencyJson);
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
				}
				ads = array.toString();
				// The server reply comes back as DELETE_AD in OnMessageResponse, which reloads the
				// list.
				adModel.DeleteShowAd(ads);
			}
		});
	}


	private void init()
	{
		back.setVisibility(View.VISIBLE);
		header_title.setVisibility(View.VISIBLE);
		header_title.setText("已订阅信息");
		// Only pull-down refresh is used, which is why onLoadMore is empty.
		xlistView.setPullLoadEnable(false);
		xlistView.setRefreshTime();
		xlistView.setEmptyView(empty_data);
		// The id 1 given here is passed back to onRefresh and onLoadMore.
		xlistView.setXListViewListener(this, 1);
		adModel = new AdModel(this);
		// The listener is registered before the request so that the reply reaches
		// OnMessageResponse.
		adModel.addResponseListener(this);
		adModel.getUserAd();
	}

	@Override
	public void onRefresh(int id)
	{
		isSetAdapter = true;
		adModel.getUserAd();
	}

	@Override
	public void onLoadMore(int id)
	{

	}

	public void setContent()
	{
		// The first reply always creates the adapter; later replies either replace it or put the
		// new list into it and notify the view.
		if (userAgencyAdapter == null)
		{
			userAgencyAdapter = new UserAgencyAdapter(this,adModel.useradslist);
			xlistView.setAdapter(userAgencyAdapter);
		}
		else
		{
			if (isSetAdapter)
			{
				userAgencyAdapter = new UserAgencyAdapter(this,adModel.useradslist);
				xlistView.setAdapter(userAgencyAdapter);
			}
			else
			{
				userAgencyAdapter.list = adModel.useradslist;
				userAgencyAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void OnMessageResponse(String url, String tag, JSONObject jo, AjaxStatus status) throws JSONException
	{
		if (tag == Constant.USER_AD)
		{
			// Both spinners are stopped, whichever one started the request.
			xlistView.stopRefresh();
			xlistView.stopLoadMore();
			xlistView.setRefreshTime();
			setContent();
		}
		else if (tag == Constant.DELETE_AD)
		{
			isSetAdapter = true;
			adModel.getUserAd();
		}
	}

}
