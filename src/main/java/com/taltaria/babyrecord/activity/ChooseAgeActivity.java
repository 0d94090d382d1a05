/*
 * Lets the user pick a baby age circle from a list the server returns and saves the choice to the
 * "userInfo" preferences. onCreate reads the current year and catogryBabyId, wires the buttons and
 * the list, then calls sameAgeCatogry. OnMessageResponse selects the matching row, saves it and
 * only then attaches the adapter. The field current is shared by the row tap handler, the confirm
 * button and the adapter's highlighting, so each change to it is followed by a redraw.
 */
package com.taltaria.babyrecord.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.taltaria.babyrecord.BusinessResponse;
import com.taltaria.babyrecord.Constant;
import com.taltaria.babyrecord.MyApplication;
import com.taltaria.babyrecord.R;
import com.taltaria.babyrecord.model.FourmModel;
import com.taltaria.babyrecord.table.AGE;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ChooseAgeActivity extends BaseActivity implements BusinessResponse {
	private SharedPreferences sharedPreferences;
	private SharedPreferences.Editor editor;

	ListView listview;
	FourmModel mFourmModel;
	AgeSelectAdapter mAgeSelectAdapter;
	ImageView back;
	TextView confirm;
	TextView title;
	/**
	 * The adapter's getView reads this to pick the highlighted row. It is set before the adapter
	 * is attached in OnMessageResponse, so the first drawing already highlights the saved row.
	 */
	int current = 0;

	/**
	 * Passed to setResult as the result code. Back and confirm both send it, and only confirm
	 * writes the preferences first.
	 */
	public final int REQUEST_AGE = 1;
	/**
	 * Zero together with an empty baby_year means no age circle was chosen before.
	 * OnMessageResponse then falls back to the first entry.
	 */
	int catogryBabyId=0;
	String baby_year="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_agelist);

		sharedPreferences = getSharedPreferences("userInfo",
				Activity.MODE_PRIVATE);
		editor = sharedPreferences.edit();
		// Only the first four characters of the shared year are kept, and these are compared
		// against each entry's year.
		baby_year = MyApplication.same_year.substring(0, Math.min(4, MyApplication.same_year.length()));

		catogryBabyId = getIntent().getIntExtra("catogryBabyId", 0);

		back = (ImageView) findViewById(R.id.leftButton);
		title = (TextView) findViewById(R.id.headerTitle);
		listview = (ListView) findViewById(R.id.age_list);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ChooseAgeActivity.this,
						FourmActivity.class);
				setResult(REQUEST_AGE, intent);
				finish();
			}
		});

		confirm = (TextView) findViewById(R.id.rightButton);
		confirm.setText("完成");
		confirm.setVisibility(View.VISIBLE);
		confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// current is an index into agelist. It is 0 until a row is tapped or the response
				// matches the saved year. Before the response there is nothing to pick.
				if (mFourmModel.agelist.size() == 0) {
					return;
				}
				editor.putString("baby_year", mFourmModel.agelist
						.get(current).year);
				MyApplication.same_year = mFourmModel.agelist.get(current).year;
				editor.putInt("catogryBabyId", mFourmModel.agelist
						.get(current).ageId);
				editor.commit();
				Intent intent = new Intent(ChooseAgeActivity.this,
						FourmActivity.class);
				setResult(REQUEST_AGE, intent);
				finish();
			}
		});
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				current = position;
				// The header shows the tapped year followed by "宝宝圈", and the redraw moves the
				// highlight to the new current.
				title.setText(mFourmModel.agelist.get(position).year + "宝宝圈");
				mAgeSelectAdapter.notifyDataSetChanged();
			}
		});
		// The model is created after all listeners. Its answer arrives through OnMessageResponse,
		// which is where agelist is used and the adapter is attached.
		mFourmModel = new FourmModel(this);
		mFourmModel.addResponseListener(this);
		mFourmModel.sameAgeCatogry();
	}

	@Override
	public void OnMessageResponse(String url, String tag, JSONObject jo,
			AjaxStatus status) throws JSONException {
		if (tag == Constant.SAME_AGE_CATEGORY) {
			// Nothing was saved before, so the first entry is shown and highlighted.
			if (baby_year.equals("") && catogryBabyId == 0) {
					title.setText(mFourmModel.agelist.get(0).year + "宝宝圈");
					current = 0;
			} else {
				// Scans every entry, and if several share the year the last one wins. When none
				// matches, current, the title and both values stay as they were and are saved
				// unchanged.
				for (int i = 0; i < mFourmModel.agelist.size(); i++) {
					if (mFourmModel.agelist.get(i).year.equals(baby_year)) {
						baby_year = mFourmModel.agelist.get(i).year;
						catogryBabyId = mFourmModel.agelist.get(i).ageId;
						current = i;
						title.setText(mFourmModel.agelist.get(i).year
								+ "宝宝圈");
					}
				}
				if (baby_year.equals("") && catogryBabyId == 0){
					title.setText(mFourmModel.agelist
							.get(0).year + "宝宝圈");
					current = 0;
				}
			}
			// Written in every case, so the preferences hold the selection made above even if the
			// user then leaves with back.
			editor.putString("baby_year", baby_year);
			editor.putInt("catogryBabyId", catogryBabyId);
			editor.commit();
			// The adapter keeps a reference to the model's agelist, so its positions are the same
			// indexes that current uses.
			mAgeSelectAdapter = new AgeSelectAdapter(ChooseAgeActivity.this,
					mFourmModel.agelist);
			listview.setAdapter(mAgeSelectAdapter);
		}
	}

	/**
	 * Renders each age entry as one text row and styles it from the activity's current index.
	 */
	public class AgeSelectAdapter extends BaseAdapter {

		public ArrayList<AGE> list = new ArrayList<AGE>();
		private LayoutInflater inflater = null;
		private Context mContext;

		public AgeSelectAdapter(Context context, ArrayList<AGE> agelist) {

			mContext = context;
			list = agelist;
			inflater = LayoutInflater.from(context);

		}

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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;

			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.age_view, null);
				holder.age_name = (TextView) convertView
						.findViewById(R.id.age_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Row 0 shows its year text as it is. Every other row wraps the year, so a year of
			// 2015 becomes "宝宝2015年出生".
			if (position == 0){
				holder.age_name.setText(list.get(position).year);
			} else {
				holder.age_name.setText("宝宝" + list.get(position).year + "年出生");
			}

			// Both branches set all three styles because a recycled view keeps the look of the row
			// it last showed.
			if (current == position) {
				holder.age_name.setTextSize(22);
				holder.age_name.setBackgroundResource(R.drawable.switchage_sel);
				holder.age_name.setTextColor(getResources().getColor(R.color.white));
			} else {
				holder.age_name.setTextSize(18);
				holder.age_name.setBackgroundResource(0);
				holder.age_name.setTextColor(getResources().getColor(R.color.black));
			}

			return convertView;
		}

		class ViewHolder {
			public TextView age_name;
		}

	}

}
