/*
 * Shows a forum screen with three tabs (same-age baby circle, same-city mama circle and quick
 * ask), backed by a FourmModel that fetches topics and reports back through OnMessageResponse. Tab
 * clicks and init pick a tab and either request age categories first or ask for topics directly.
 * The response handler resolves category ids, requests topics and fills an XListView with
 * FourmAdapter or FourmAskAdapter. The chosen age and city live in MyApplication static fields and
 * the "userInfo" SharedPreferences, and onActivityResult reads the category ids back from those
 * preferences.
 */
package com.taltaria.babyrecord.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.external.xlistview.XListView;
import com.taltaria.babyrecord.BusinessResponse;
import com.taltaria.babyrecord.Constant;
import com.taltaria.babyrecord.MyApplication;
import com.taltaria.babyrecord.R;
import com.taltaria.babyrecord.adapter.FourmAdapter;
import com.taltaria.babyrecord.adapter.FourmAskAdapter;
import com.taltaria.babyrecord.model.FourmModel;
import com.taltaria.babyrecord.table.AGE;
import com.taltaria.babyrecord.table.FOURM;
import com.taltaria.babyrecord.table.USERINFO;

import org.json.JSONException;
import org.json.JSONObject;

public class FourmActivity extends BaseActivity implements
		BusinessResponse, XListView.IXListViewListener {
	ImageView back;
	ImageView btn_send_topic;
	TextView title;
	TextView confirm;
	/**
	 * True makes the next topic response attach the adapter afresh (tab switch, refresh, new
	 * topic); false, set only by load-more, makes it hand the model's list to the existing adapter
	 * and notify it.
	 */
	private boolean isSetAdapter = true;
	private SharedPreferences sharedPreferences;
	private SharedPreferences.Editor editor;
	FrameLayout btn_read;
	FrameLayout btn_baby;
	FrameLayout btn_mama;
	FrameLayout btn_question;
	private XListView xlistView;
	FourmModel mFourmModel;
	/**
	 * Tab ids are read from the starting intent's "tab" extra and sent to SendTopicActivity as
	 * "currentType".
	 */
	public final int TAB_BABY = 0x01;
	public final int TAB_MAMA = 0x02;
	public final int TAB_ASK = 0x03;
	int currentTab = TAB_BABY;
	/**
	 * Request codes are matched only against requestCode in onActivityResult, so sharing numeric
	 * values with the tab ids causes no clash.
	 */
	public final int REQUEST_AGE = 0x01;
	public final int REQUEST_CITY = 0x02;
	public final int SEND_TOPIC = 0x03;
	/**
	 * 0 means no category chosen yet; together with an empty age or city it sends the user to the
	 * matching chooser.
	 */
	int catogryBabyId = 0;
	int catogryMamaId = 0;
	FourmAdapter mFourmAdapter;
	FourmAskAdapter mFourmAskAdapter;
	/**
	 * Sent to FourmDetailActivity: showMamaData sets 1, showBabyData 2 and quick ask 3, with 1 as
	 * the starting value.
	 */
	int type = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fourm);
		findViewById();
		setListener();
		init();
	}

	private void findViewById() {
		xlistView = (XListView) findViewById(R.id.forum_list);
		back = (ImageView) findViewById(R.id.leftButton);
		title = (TextView) findViewById(R.id.headerTitle);
		confirm = (TextView) findViewById(R.id.rightButton);
		btn_read = (FrameLayout) findViewById(R.id.layout_read);
		btn_baby = (FrameLayout) findViewById(R.id.layout_baby);
		btn_mama = (FrameLayout) findViewById(R.id.layout_mama);
		btn_question = (FrameLayout) findViewById(R.id.layout_question);
		btn_send_topic = (ImageView) findViewById(R.id.btn_send_topic);
	}

	private void setListener() {
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// On the quick-ask tab the button text is cleared and a click falls through both
				// branches and does nothing.
				if (currentTab == TAB_BABY) {
					// 切换宝宝周岁
					Intent intent = new Intent(FourmActivity.this,
							ChooseAgeActivity.class);
					intent.putExtra("catogryBabyId", catogryBabyId);
					startActivityForResult(intent, REQUEST_AGE);
				} else if (currentTab == TAB_MAMA) {
					// 切换城市
					toSwitchCity();
				}
			}
		});
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btn_read.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btn_baby.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isSetAdapter = true;
				currentTab = TAB_BABY;
				// The baby tab fetches age categories first; the SAME_AGE_CATEGORY response
				// resolves catogryBabyId and then calls showBabyData.
				mFourmModel.sameAgeCatogry();
			}
		});
		btn_mama.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isSetAdapter = true;
				currentTab = TAB_MAMA;
				showMamaData();
			}
		});
		btn_question.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isSetAdapter = true;
				currentTab = TAB_ASK;
				type = 3;
				btn_baby.setBackgroundResource(R.drawable.bg_button_nor);
				btn_mama.setBackgroundResource(R.drawable.bg_button_nor);
				btn_question.setBackgroundResource(R.drawable.bg_button_sel);
				title.setText("快问");
				confirm.setText("");
				mFourmModel.fastAsk();
			}
		});
		xlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(FourmActivity.this,
						FourmDetailActivity.class);
				// The list shows one row ahead of the data, so row position 1 maps to fourmlist
				// index 0; the leading row and the load-more row after the data open nothing.
				if (position < 1 || position > mFourmModel.fourmlist.size()) {
					return;
				}
				FOURM topic = mFourmModel.fourmlist.get(position - 1);
				int topicId = topic.topicId;
				MyApplication.shareID = topicId;
				int changeReadStatus = 0;
				// Marks the topic for a read-status change only when its author matches the stored
				// userId, which defaults to 0 when none is saved.
				if (topic.userId == sharedPreferences.getInt("userId", 0)) {
					changeReadStatus = 1;
				}
				intent.putExtra("topicId", topicId);
				intent.putExtra("changeReadStatus", changeReadStatus);
				intent.putExtra("type", type);
				startActivity(intent);
			}
		});
		btn_send_topic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Quick-ask topics are sent with category 0.
				int categotyId = 0;
				if (currentTab == TAB_BABY) {
					categotyId = catogryBabyId;
				} else if (currentTab == TAB_MAMA) {
					categotyId = catogryMamaId;
				} else if (currentTab == TAB_ASK) {
					categotyId = 0;
				}
				Intent intent = new Intent(FourmActivity.this,
						SendTopicActivity.class);
				intent.putExtra("currentType", currentTab);
				intent.putExtra("catogryId", categotyId);
				startActivityForResult(intent, SEND_TOPIC);
			}
		});
	}

	private void init() {
		back.setVisibility(View.VISIBLE);
		confirm.setVisibility(View.VISIBLE);
		// With no "tab" extra the screen opens on the baby tab.
		currentTab = getIntent().getIntExtra("tab", TAB_BABY);
		sharedPreferences = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		editor = sharedPreferences.edit();
		xlistView.setPullLoadEnable(true);
		xlistView.setRefreshTime();
		xlistView.setHeaderDividersEnabled(false);
		// Registers this activity for pull-to-refresh and load-more; onRefresh and onLoadMore
		// ignore the id passed back.
		xlistView.setXListViewListener(this, 1);
		mFourmModel = new FourmModel(this);
		// The listener must be registered before the requests below, or their responses never
		// reach OnMessageResponse.
		mFourmModel.addResponseListener(this);
		sharedPreferences = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		editor = sharedPreferences.edit();
		if (currentTab == TAB_BABY) {
			/*
			 * 获取同龄圈分类
			 */
			mFourmModel.sameAgeCatogry();
		} else if (currentTab == TAB_MAMA) {
			/*
			 * 显示同城妈妈圈数据
			 */
			showMamaData();
		} else if (currentTab == TAB_ASK) {
			// Mirrors the quick-ask button handler, so changes to one belong in the other too.
			type = 3;
			btn_baby.setBackgroundResource(R.drawable.bg_button_nor);
			btn_mama.setBackgroundResource(R.drawable.bg_button_nor);
			btn_question.setBackgroundResource(R.drawable.bg_button_sel);
			title.setText("快问");
			confirm.setText("");
			/*
			 * 获取快问数据
			 */
			mFourmModel.fastAsk();
		}
	}

	private void showBabyData() {
		type = 2;
		btn_baby.setBackgroundResource(R.drawable.bg_button_sel);
		btn_mama.setBackgroundResource(R.drawable.bg_button_nor);
		btn_question.setBackgroundResource(R.drawable.bg_button_nor);
		// The stored "baby_year" is used only when the global value is empty, so an age already
		// held in memory wins.
		if (TextUtils.isEmpty(MyApplication.same_year)) {
			MyApplication.same_year = sharedPreferences.getString("baby_year",
					"");
		}
		// For example, with an empty year and catogryBabyId 0 the age chooser opens, and its
		// result is handled under REQUEST_AGE; otherwise topics are requested even if only one of
		// the two is set.
		if (MyApplication.same_year.equals("") && (catogryBabyId == 0)) {
			/*
			 * 选择宝宝周岁
			 */
			startActivityForResult(new Intent(this, ChooseAgeActivity.class), REQUEST_AGE);
		} else {
			/*
			 * 用户已经设置了周岁
			 */
			if (!MyApplication.same_year.equals("")) {
				// Needs same_year to have at least four characters, because the title takes its
				// first four.
				title.setText(MyApplication.same_year.substring(0, 4)
						+ "宝宝圈");
			}
			/*
			 * 请求数据
			 */
			mFourmModel.sameAge(catogryBabyId);
		}
		confirm.setText("切换");
	}

	private void showMamaData() {
		type = 1;
		btn_baby.setBackgroundResource(R.drawable.bg_button_nor);
		btn_mama.setBackgroundResource(R.drawable.bg_button_sel);
		btn_question.setBackgroundResource(R.drawable.bg_button_nor);
		String city_name = sharedPreferences.getString("city_name", "");
		if (TextUtils.isEmpty(MyApplication.same_city)) {
			MyApplication.same_city = city_name;
		}
		title.setText(MyApplication.same_city + "妈妈");
		// Re-read from preferences on every call, replacing any id held in memory.
		catogryMamaId = sharedPreferences.getInt("catogryMamaId", 0);
		USERINFO myInfo = MyApplication.userinfo;
		// The city chooser opens only when both the city name and the id are unset.
		if (MyApplication.same_city.equals("") && (catogryMamaId == 0)) {
			/*
			 * 选择城市
			 */
			Intent intent = new Intent(this, ChooseCityActivity.class);
			intent.putExtra("catogryMamaId", catogryMamaId);
			intent.putExtra("city_name", MyApplication.same_city);
			startActivityForResult(intent, REQUEST_CITY);
		} else {
			/*
			 * 用户已经设置了位置信息
			 */
			if (!myInfo.address.equals("")) {
				title.setText(MyApplication.same_city + "妈妈");
			}
			/*
			 * 请求数据
			 */
			mFourmModel.sameCityMamo(catogryMamaId);
		}
		confirm.setText("切换");
	}

	private void toSwitchCity() {
		Intent intent = new Intent(this, ChooseCityActivity.class);
		intent.putExtra("catogryMamaId", catogryMamaId);
		intent.putExtra("city_name", MyApplication.same_city);
		startActivityForResult(intent, REQUEST_CITY);
	}

	/**
	 * Scans the model's agelist for the first entry whose year equals MyApplication.same_year and
	 * returns its ageId, or 0 if the list is empty or nothing matches.
	 */
	private int getCatogryBabyId(String year) {
		int ageId = 0;
		for (AGE age : mFourmModel.agelist) {
			if (age.year.equals(MyApplication.same_year)) {
				ageId = age.ageId;
				break;
			}
		}
		return ageId;
	}

	@Override
	public void OnMessageResponse(String url, String tag, JSONObject jo,
			AjaxStatus status) throws JSONException {
		// Topic-list responses stop both pull indicators and fill the list with the adapter for
		// the current tab. Load-more is then enabled only when the JSON "hasMore" is true;
		// optBoolean gives false when the key is missing.
		if ((tag == Constant.SAME_CITY) || (tag == Constant.SAME_AGE)
				|| (tag == Constant.FAST_ASK)) {
			xlistView.stopRefresh();
			xlistView.stopLoadMore();
			xlistView.setRefreshTime();
			if (currentTab == TAB_ASK) {
				setAskContent();
			} else {
				setContent();
			}
			Boolean HasMore = jo.optBoolean("hasMore");
			if (!HasMore) {
				xlistView.setPullLoadEnable(false);
			} else {
				xlistView.setPullLoadEnable(true);
			}
		} else if (tag == Constant.SAME_AGE_CATEGORY) {
			// Resolves the baby category only after the age list has arrived, then shows the baby
			// tab.
			catogryBabyId = getCatogryBabyId(MyApplication.same_year);
			showBabyData();
		} else if (tag == Constant.SAME_CITY_CATEGORY) {
			// With no city and no id, picks the built-in default city from citylist; if several
			// entries match, the last one wins, and if none match the city stays empty and the id
			// stays 0. The result is always saved to preferences before city topics are requested.
			if (MyApplication.same_city.equals("") && (catogryMamaId == 0)) {
				for (int i = 0; i < mFourmModel.citylist.size(); i++) {
					if (mFourmModel.citylist.get(i).cityName.equals("广东")) {
						MyApplication.same_city = mFourmModel.citylist
								.get(i).cityName;
						catogryMamaId = mFourmModel.citylist
								.get(i).cityId;
					}
				}
			}
			editor.putString("city_name", MyApplication.same_city);
			editor.putInt("catogryMamaId", catogryMamaId);
			editor.commit();
			title.setText(MyApplication.same_city + "妈妈");
			mFourmModel.sameCityMamo(catogryMamaId);
		}
	}

	/**
	 * Until the first non-empty result arrives, the adapter stays null and the list shows nothing,
	 * so each later response tries again to create it. Once it exists, isSetAdapter chooses
	 * between attaching it again and swapping in the model's list and notifying it.
	 */
	public void setAskContent() {
		if (mFourmAskAdapter == null) {
			if (mFourmModel.fourmlist.size() != 0) {
				mFourmAskAdapter = new FourmAskAdapter(FourmActivity.this,
						mFourmModel.fourmlist);
				xlistView.setAdapter(mFourmAskAdapter);
			} else {
				xlistView.setAdapter(null);
			}
		} else {
			if (isSetAdapter) {
				xlistView.setAdapter(mFourmAskAdapter);
			} else {
				mFourmAskAdapter.list = mFourmModel.fourmlist;
				mFourmAskAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Same flow as setAskContent for the baby and mama tabs; both adapters are built on the
	 * model's single fourmlist.
	 */
	public void setContent() {
		if (mFourmAdapter == null) {
			if (mFourmModel.fourmlist.size() != 0) {
				mFourmAdapter = new FourmAdapter(FourmActivity.this,
						mFourmModel.fourmlist);
				xlistView.setAdapter(mFourmAdapter);
			} else {
				xlistView.setAdapter(null);
			}
		} else {
			if (isSetAdapter) {
				xlistView.setAdapter(mFourmAdapter);
			} else {
				mFourmAdapter.list = mFourmModel.fourmlist;
				mFourmAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Reloads the first page for the current tab, and the response attaches the adapter again.
	 */
	@Override
	public void onRefresh(int id) {
		if (currentTab == TAB_BABY) {
			isSetAdapter = true;
			mFourmModel.sameAge(catogryBabyId);
		} else if (currentTab == TAB_MAMA) {
			isSetAdapter = true;
			mFourmModel.sameCityMamo(catogryMamaId);
		} else if (currentTab == TAB_ASK) {
			isSetAdapter = true;
			mFourmModel.fastAsk();
		}
	}

	/**
	 * Fetches the next page, and the response only notifies the existing adapter.
	 */
	@Override
	public void onLoadMore(int id) {
		if (currentTab == TAB_BABY) {
			isSetAdapter = false;
			mFourmModel.sameAgeMore(catogryBabyId);
		} else if (currentTab == TAB_MAMA) {
			isSetAdapter = false;
			mFourmModel.sameCityMamoMore(catogryMamaId);
		} else if (currentTab == TAB_ASK) {
			isSetAdapter = false;
			mFourmModel.fastAskMore();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The resultCode is ignored, so even a cancelled chooser reloads the id from preferences
		// (0 if unset), rebuilds the title, saves it under "age" and requests topics.
		if (requestCode == REQUEST_AGE) {
			catogryBabyId = sharedPreferences.getInt("catogryBabyId", 0);
			title.setText(MyApplication.same_year + "宝宝圈");
			sharedPreferences.edit().putString("age", title.getText().toString()).commit();
			mFourmModel.sameAge(catogryBabyId);
		} else if (requestCode == REQUEST_CITY) {
			catogryMamaId = sharedPreferences.getInt("catogryMamaId", 0);
			title.setText(MyApplication.same_city + "妈妈");
			sharedPreferences.edit().putString("adress", title.getText().toString()).commit();
			mFourmModel.sameCityMamo(catogryMamaId);
		}else if (requestCode == SEND_TOPIC) {
			if (currentTab == TAB_BABY) {
				isSetAdapter = true;
				mFourmModel.sameAge(catogryBabyId);
			} else if (currentTab == TAB_MAMA) {
				isSetAdapter = true;
				mFourmModel.sameCityMamo(catogryMamaId);
			} else if (currentTab == TAB_ASK) {
				isSetAdapter = true;
				mFourmModel.fastAsk();
			}
		}
	}

}
