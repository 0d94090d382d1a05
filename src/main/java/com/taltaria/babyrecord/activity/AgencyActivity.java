/*
 * Shows a pull-to-refresh, paged list of ads for one city and one type, lets the user tick
 * entries, and submits the ticked ones as a JSON array through AdModel.showAd. City data lives in
 * a local CITY table: when it is empty the city list is fetched first and the ad list loads once
 * that reply arrives; otherwise ads load at once. A two-step dialog driven by the level field
 * picks a province and then, if it has children, a city, and each pick reloads the list for the
 * new cityId. All server replies come back through OnMessageResponse, dispatched by tag.
 */
package com.taltaria.babyrecord.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.external.activeandroid.query.From;
import com.external.activeandroid.query.Select;
import com.androidquery.callback.AjaxStatus;
import com.external.xlistview.XListView;
import com.taltaria.babyrecord.BusinessResponse;
import com.taltaria.babyrecord.Constant;
import com.taltaria.babyrecord.R;
import com.taltaria.babyrecord.adapter.AgencyAdapter;
import com.taltaria.babyrecord.adapter.SimpleListDialogAdapter;
import com.taltaria.babyrecord.model.AdModel;
import com.taltaria.babyrecord.table.ADS;
import com.taltaria.babyrecord.table.CITY;
import com.taltaria.babyrecord.view.SimpleListDialog;
import com.taltaria.babyrecord.view.ViewHolder;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AgencyActivity extends BaseActivity implements BusinessResponse,
		XListView.IXListViewListener, SimpleListDialog.onSimpleListItemClickListener {
	public ImageView back;
	public TextView header_title;
	private ImageView confirm;
	private TextView empty_data, city_name;
	private XListView xlistView;
	/**
	 * True on refresh, so setContent rebuilds the adapter; false after load-more, so it swaps the
	 * list inside the existing adapter.
	 */
	private boolean isSetAdapter = true;
	private AdModel adModel;
	AgencyAdapter agencyAdapter;
	/**
	 * JSON written by the confirm thread and read by the handler on the main thread.
	 */
	String ads = "";
	RadioGroup agency_group;

	/**
	 * Type code passed to getAdList and set by the radio group: 0 for the all button, then 2, 1
	 * and 3 for the others.
	 */
	int type = 0;
	/**
	 * City used until the user picks one in the dialog.
	 */
	int cityId = 2;

	String currentProvince;
	String currentCity;
	private SimpleListDialog mSimpleListDialog;
	private String[] provinces;
	private String[] citys;

	/**
	 * 1 while the province dialog is open and 2 while the city dialog is; onItemClick uses it to
	 * know which array a position indexes.
	 */
	int level = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_agency);
		findViewById();
		setListener();
		init();
	}

	private void findViewById() {
		back = (ImageView) findViewById(R.id.leftButton);
		confirm = (ImageView) findViewById(R.id.rightButton);
		header_title = (TextView) findViewById(R.id.headerTitle);
		empty_data = (TextView) findViewById(R.id.empty_data);
		xlistView = (XListView) findViewById(R.id.agency_listview);
		confirm = (ImageView) findViewById(R.id.rightButton);
		agency_group = (RadioGroup) findViewById(R.id.agency_group);
		city_name = (TextView) findViewById(R.id.city_name);
	}

	private void setListener() {
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The selection map keys are indexes into adModel.adslist, so each ticked key
				// yields that ad's id and city id; with nothing ticked the array serializes as []
				// and the handler shows a toast instead of calling showAd.
				new Thread(new Runnable() {

					@Override
					public void run() {
						JSONArray array = new JSONArray();
						Iterator<Map.Entry<Integer, Boolean>> iter = AgencyAdapter
								.getIsSelected().entrySet().iterator();
						while (iter.hasNext()) {
							Map.Entry<Integer, Boolean> info = iter.next();
							int position = info.getKey();
							Boolean ischeck = info.getValue();
							if (ischeck) {
								JSONObject agencyJson = new JSONObject();
								ADS ad = adModel.adslist.get(position);

								try {
									agencyJson.put("agencyId", ad.adsId);
									agencyJson.put("cityId", ad.cityId);
									array.put(agencyJson);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
						ads = array.toString();
						// Handing off through the Handler moves the toast or the network call back
						// to the main thread.
						Message msg = handler.obtainMessage();
						if (ads.isEmpty() || ads.equals("[]")) {
							msg.arg1 = -1;
						} else {
							msg.arg1 = 1;
						}
						handler.sendMessage(msg);
					}

				}).start();
			}
		});

		city_name.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Resets to the province step on every tap, so a half-finished pick starts over.
				level = 1;
				mSimpleListDialog = new SimpleListDialog(AgencyActivity.this);
				mSimpleListDialog.setTitle("选择省份");
				mSimpleListDialog.setAdapter(new SimpleListDialogAdapter(
						AgencyActivity.this, provinces));
				mSimpleListDialog.setOnSimpleListItemClickListener(AgencyActivity.this);
				mSimpleListDialog.show();
			}
		});

		xlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ViewHolder holder = (ViewHolder) view.getTag();
				holder.cb.toggle();// 在每次获取点击的item时改变checkbox的状态
				// XListView counts its header row in position, so subtracting 1 gives the adslist
				// index that confirm later reads.
				AgencyAdapter.getIsSelected().put(position - 1,
						holder.cb.isChecked());// 同时在map中记录checkbox的状态

			}
		});

		agency_group
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Changing the type reloads the list for the current city.
						switch (checkedId) {
						case R.id.agency_all:
							type = 0;
							adModel.getAdList(cityId, type);
							break;
						case R.id.agency_zaojiao:
							type = 2;
							adModel.getAdList(cityId, type);
							break;
						case R.id.agency_baojian:
							type = 1;
							adModel.getAdList(cityId, type);
							break;
						case R.id.agency_youer:
							type = 3;
							adModel.getAdList(cityId, type);
							break;
						default:
							break;

						}
					}
				});
	}

	private void init() {
		back.setVisibility(View.VISIBLE);
		header_title.setVisibility(View.VISIBLE);
		header_title.setText("信息订阅");
		confirm.setVisibility(View.VISIBLE);

		xlistView.setPullLoadEnable(true);
		xlistView.setRefreshTime();
		xlistView.setEmptyView(empty_data);
		xlistView.setXListViewListener(AgencyActivity.this, 1);
		adModel = new AdModel(this);
		adModel.addResponseListener(this);
		
 
		// An empty CITY table means the city list must be fetched first; the CITY_LIST reply then
		// loads ads and provinces.
		if(getCount()==0){
			adModel.getCityList();
		}
		else{
			adModel.getAdList(cityId, type);
			getProvinceList();
		}
	}

	/**
	 * The first call always creates an adapter; after that isSetAdapter picks between replacing it
	 * and updating its list in place so load-more keeps the current adapter.
	 */
	public void setContent() {
		if (agencyAdapter == null) {
			agencyAdapter = new AgencyAdapter(this, adModel.adslist);
			xlistView.setAdapter(agencyAdapter);
		} else {

			if (isSetAdapter) {
				agencyAdapter = new AgencyAdapter(this, adModel.adslist);
				xlistView.setAdapter(agencyAdapter);
			} else {
				agencyAdapter.list = adModel.adslist;
				agencyAdapter.notifyDataSetChanged();
			}
		}

	}

	@Override
	public void onRefresh(int id) {
		isSetAdapter = true;

		adModel.getAdList(cityId, type);
	}

	@Override
	public void onLoadMore(int id) {
		isSetAdapter = false;

		adModel.getAdListMore(cityId, type);
	}

	@Override
	public void OnMessageResponse(String url, String tag, JSONObject jo,
			AjaxStatus status) throws JSONException {
		if (tag == Constant.AD_LIST) {
			// Both indicators are stopped because the same tag answers refresh and load-more;
			// hasMore then turns paging on or off.
			xlistView.stopRefresh();
			xlistView.stopLoadMore();
			xlistView.setRefreshTime();
			setContent();

			Boolean HasMore = jo.optBoolean("hasMore");

			if (!HasMore) {
				xlistView.setPullLoadEnable(false);
			} else {
				xlistView.setPullLoadEnable(true);
			}
		} else if (tag == Constant.SHOW_AD) {
			showCustomToast("订阅成功");
			finish();
		}
		else if(tag==Constant.CITY_LIST){
			adModel.getAdList(cityId, type);
			getProvinceList();
		}
	}

	/**
	 * Created with the activity on the main thread, so handleMessage runs there; arg1 of -1 means
	 * nothing was ticked.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.arg1 == -1) {
				showCustomToast("你还没选订阅信息");
			} else {
				adModel.showAd(ads);
			}
		}
	};

	private int getCount() {
		From from = new Select().from(CITY.class);
		return from.count();
	}
	
	private List<CITY> getProvinceList() {
		// Rows with parentId 0 are the provinces; their names fill the array the province dialog
		// shows, in query order, which onItemClick indexes by position.
		From from = new Select().from(CITY.class).where("parentId = ?", 0);
		List<CITY> list = from.execute();
		provinces=new String[list.size()];
		for (int i = 0; i < list.size(); i++) {
			provinces[i]=list.get(i).cityName;
		}
		
		return list;
	}
	
	/**
	 * Fills citys with the children of a province and returns their count, which tells onItemClick
	 * whether a second step is needed.
	 */
	private int getCityList(int provinceId) {
		From from = new Select().from(CITY.class).where(
				"parentId = ?", provinceId);
		List<CITY> list = from.execute();
		citys=new String[list.size()];
		for (int i = 0; i < list.size(); i++) {
			citys[i]=list.get(i).cityName;
		}
		
		return list.size();
	}
	

	@Override
	public void onItemClick(int position) {
		// A province with no child rows (count 0) is treated as the city itself and its own cityId
		// is used; with children, level becomes 2 and the city dialog opens.
		if(level==1){
			currentProvince = provinces[position];
			CITY city = getProvince(provinces[position]);
			int count = getCityList(city.cityId);
			if (count == 0) {
				city_name.setText(currentProvince);
				currentCity = currentProvince;
				cityId = getCity(currentCity).cityId;
				
				adModel.getAdList(cityId, type);
			} else {
 						level = 2;
						mSimpleListDialog = new SimpleListDialog(this);
						mSimpleListDialog.setTitle("选择市");
						mSimpleListDialog
								.setAdapter(new SimpleListDialogAdapter(this, citys));
						mSimpleListDialog.setOnSimpleListItemClickListener(this);
						mSimpleListDialog.show();
			}
		}
		else if(level==2){
			// The label joins province and city names, while the new cityId is looked up by the
			// city name alone.
			city_name.setText(currentProvince
					+ citys[position]);
			currentCity = citys[position];
			cityId = getCity(currentCity).cityId;
			
			adModel.getAdList(cityId, type);
		}
		
	}
	
	/**
	 * Both lookups match on cityName only and return a single row, so getProvince and getCity run
	 * the same query.
	 */
	public CITY getProvince(String province) {
		From from = new Select().from(CITY.class).where(
				"cityName = ?", province);
		return from.executeSingle();
	}
	
	public CITY getCity(String city) {
		From from = new Select().from(CITY.class).where(
				"cityName = ?", city);
		return from.executeSingle();
	}
}
