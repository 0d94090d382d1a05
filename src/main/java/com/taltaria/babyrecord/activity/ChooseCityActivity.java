/*
 * Lets the user pick a city circle from cities grouped under seven regions and saves it to the
 * "userInfo" preferences. initView reads the incoming city_name and catogryMamaId, wires the
 * buttons and calls sameCityCatogry. OnMessageResponse settles the selection and attaches
 * ChooseAdapter. ChooseAdapter draws one ChooseCityListItem per region, each holding a grid of
 * cities taken from the model's map. city_name, catogryMamaId and selectedCityId are shared by the
 * response handler, the grid cells and the confirm button, which writes the first two to
 * preferences.
 */
package com.taltaria.babyrecord.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.taltaria.babyrecord.BusinessResponse;
import com.taltaria.babyrecord.Constant;
import com.taltaria.babyrecord.MyApplication;
import com.taltaria.babyrecord.R;
import com.taltaria.babyrecord.model.FourmModel;
import com.taltaria.babyrecord.table.CITY_MAMA;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ChooseCityActivity extends BaseActivity implements
		BusinessResponse {
	private SharedPreferences sharedPreferences;
	private SharedPreferences.Editor editor;

	ListView listView;
	ChooseAdapter mChooseAdapter;
	LayoutInflater inflater;
	FourmModel mFourmModel;

	ImageView back;
	TextView confirm;
	TextView title;

	/**
	 * Row labels by position. ChooseAdapter's fixed count of 7 matches this array's length.
	 */
	String[] diqu = new String[] { "西北", "西南", "华北", "华中", "华南", "东北",
			"华东", };

	/**
	 * Passed to setResult as the result code. Back sends it without saving, while confirm saves
	 * first.
	 */
	public final int REQUEST_CITY = 2;
	String city_name = "";
	int catogryMamaId = 0;
	int selectedCityId = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is set, so this call comes before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_citylist);

		sharedPreferences = getSharedPreferences("userInfo",
				Activity.MODE_PRIVATE);
		editor = sharedPreferences.edit();

		initView();
	}

	private void initView() {
		city_name = getIntent().getStringExtra("city_name");
		catogryMamaId = getIntent().getIntExtra("catogryMamaId", 0);

		inflater = LayoutInflater.from(ChooseCityActivity.this);
		listView = (ListView) findViewById(R.id.city_list);

		back = (ImageView) findViewById(R.id.leftButton);
		title = (TextView) findViewById(R.id.headerTitle);
		confirm = (TextView) findViewById(R.id.rightButton);
		confirm.setText("完成");

		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ChooseCityActivity.this,
						FourmActivity.class);
				setResult(REQUEST_CITY, intent);
				finish();
			}
		});

		confirm.setVisibility(View.VISIBLE);
		confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Saves whatever the last tapped cell or the server default left in these two
				// fields.
				editor.putString("city_name", city_name);
				editor.putInt("catogryMamaId", catogryMamaId);
				editor.commit();
				Intent intent = new Intent(ChooseCityActivity.this,
						FourmActivity.class);
				setResult(REQUEST_CITY, intent);
				MyApplication.same_city = city_name;
				finish();
			}
		});

		mFourmModel = new FourmModel(this);
		mFourmModel.addResponseListener(this);
		mFourmModel.sameCityCatogry();
	}

	@Override
	protected void onDestroy() {
		setResult(RESULT_CANCELED);
		super.onDestroy();
	}

	@Override
	public void OnMessageResponse(String url, String tag, JSONObject jo,
			AjaxStatus status) throws JSONException {
		if (tag== Constant.SAME_CITY_CATEGORY) {

			if (city_name.equals("") && catogryMamaId == 0) {
				// No city chosen yet: default to Guangdong
				for (int i = 0; i < mFourmModel.citylist.size(); i++) {
					// If several entries are named 广东, the last one wins. If none is, the fields
					// stay empty and nothing is saved.
					if (mFourmModel.citylist.get(i).cityName.equals("广东")) {
						city_name = mFourmModel.citylist.get(i).cityName;
						catogryMamaId = mFourmModel.citylist.get(i).cityId;
						// Unlike the age screen, selectedCityId holds a cityId, not a position. A grid
						// cell is highlighted when its cityId equals selectedCityId.
						selectedCityId = catogryMamaId;
						editor.putString("city_name", city_name);
						editor.putInt("catogryMamaId", catogryMamaId);
						editor.commit();
					}
				}
			} else {
				// A city passed in by the caller keeps its id as the highlighted one.
				selectedCityId = catogryMamaId;
			}
			title.setText(city_name + "妈妈");
			// same_city is updated here already, before the user presses confirm.
			MyApplication.same_city = city_name;
			mChooseAdapter = new ChooseAdapter();
			listView.setAdapter(mChooseAdapter);

		}
	}

	private class ChooseAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Fixed at seven regions, no matter how many cities arrived.
			return 7;
		}

		@Override
		public Object getItem(int pos) {
			return pos;
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ChooseCityListItem listItem;
			if (convertView == null) {
				listItem = new ChooseCityListItem(ChooseCityActivity.this);
				convertView = listItem.getView();
				convertView.setTag(listItem);
			} else {
				listItem = (ChooseCityListItem) convertView.getTag();
			}
			// Region rows map to map keys that start at "1": row 0 reads key "1" and row 6 reads
			// key "7", while diqu gives the row's label.
			listItem.bind(mFourmModel.map.get((position + 1) + ""), position);

			return convertView;
		}
	}

	/**
	 * Wraps one inflated region row. A recycled row is pointed at another region's city list
	 * through bind.
	 */
	public class ChooseCityListItem {
		private TextView text;
		private GridView grid;
		View mView;
		ArrayList<CITY_MAMA> list = new ArrayList<CITY_MAMA>();
		ChooseItemAdapter mChooseItemAdapter;
		private Context mContext;

		public ChooseCityListItem(Context context) {
			super();
			mContext = context;
			init();
		}

		public View getView() {
			return mView;
		}

		/**
		 * The grid adapter reads the list field on each call, so replacing the reference and
		 * notifying is enough. The adapter is created only on the first bind.
		 */
		public void bind(ArrayList<CITY_MAMA> citylist, int position) {
			list = citylist;
			if (mChooseItemAdapter == null) {
				mChooseItemAdapter = new ChooseItemAdapter();
				grid.setAdapter(mChooseItemAdapter);
			} else {
				mChooseItemAdapter.notifyDataSetChanged();
			}

			text.setText(diqu[position]);
		}

		public void init() {
			mView = LayoutInflater.from(mContext).inflate(R.layout.city_view,
					null);
			text = (TextView) mView.findViewById(R.id.choose_list_item_text);
			grid = (GridView) mView.findViewById(R.id.choose_list_item_grid);
			grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View v,
						int position, long id) {
					// Only redraws the grid. The selection itself is changed by each cell's own
					// click listener.
					mChooseItemAdapter.notifyDataSetChanged();
				}
			});
		}

		private class ChooseItemAdapter extends BaseAdapter {

			@Override
			public int getCount() {
				return list.size();
			}

			@Override
			public Object getItem(int position) {
				return list.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView view;

				if (convertView == null) {
					// Cells are plain TextViews built in code. The click listener is attached
					// once, when the view is first created.
					view = new TextView(mContext);
					view.setTextColor(Color.BLACK);
					view.setGravity(Gravity.CENTER_HORIZONTAL);
					view.setTextSize(16);
					view.setClickable(true);

					view.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							String city = view.getText().toString();
							// The tag is the Integer cityId set during binding below.
							int cityid = (Integer) v.getTag();
							selectedCityId = cityid;
							city_name = city;
							catogryMamaId = cityid;
							title.setText(city_name + "妈妈");
							// Resetting the outer adapter rebuilds every row and grid, so every
							// cell's highlight is recomputed from selectedCityId.
							listView.setAdapter(mChooseAdapter);
						}

					});

				} else {
					view = (TextView) convertView;
				}

				// Tag, text and highlight are rebound on each call, so a recycled cell's click
				// reads the city it now shows.
				view.setTag(list.get(position).cityId);
				view.setText(list.get(position).cityName);
				// With selectedCityId 5, only a cell whose cityId is 5 gets switchcity_sel. All
				// others clear their background, which recycled cells need.
				if (selectedCityId == list.get(position).cityId){
					view.setBackgroundResource(R.drawable.switchcity_sel);
				} else {
					view.setBackgroundResource(0);
				}

				return view;
			}
		}

	}

}
