/*
 * Shows the home screen with three sections (records, study, discover) switched by tabs, plus a
 * pop-up menu and a baby chooser. Each resume asks LoginModel for user info and unread replies.
 * The responses arrive in OnMessageResponse, which refreshes the menu, picks the current baby into
 * the shared MyApplication.babyId and birthDay, loads that baby's records and refreshes the study
 * section. The study fragment depends on the birthday, so it is created only once a baby is known.
 */
package com.taltaria.babyrecord.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.taltaria.babyrecord.BusinessResponse;
import com.taltaria.babyrecord.Constant;
import com.taltaria.babyrecord.HomeResponse;
import com.taltaria.babyrecord.MyApplication;
import com.taltaria.babyrecord.R;
import com.taltaria.babyrecord.adapter.BabyPopAdapter;
import com.taltaria.babyrecord.adapter.MenuPopAdapter;
import com.taltaria.babyrecord.adapter.RecordAdapter;
import com.taltaria.babyrecord.fragment.LearnFragment;
import com.taltaria.babyrecord.model.HomeModel;
import com.taltaria.babyrecord.model.LoginModel;
import com.taltaria.babyrecord.table.BABY;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 说明：首页：记录、学习、发现三个栏目和菜单
 */
public class HomeActivity extends BaseActivity implements BusinessResponse, HomeResponse, View.OnClickListener {
	/**
	 * Positions here match the cases in openMenu; reordering one requires reordering the other.
	 */
	private static final String[] MENU = { "登录", "我的宝宝", "我的帖子", "我参与的", "宝宝PK", "更多" };
	private LoginModel loginModel;
	private HomeModel homeModel;
	private LearnFragment learn;
	/**
	 * Holds the birthday the study section was last built or refreshed for; a different
	 * MyApplication.birthDay triggers a refresh.
	 */
	private String learnBirth;
	private MenuPopAdapter menuAdapter;
	private ListView menuList;
	private ListView babyList;
	private ListView recordList;
	private View babyMenu;
	/**
	 * Set when the add-baby hint is first shown, so it appears at most once per instance of this
	 * screen.
	 */
	private boolean hinted;
	private TextView headerTitle;
	/**
	 * Both arrays are indexed by the Constant.HOME_* values, so those constants must be distinct
	 * values 0 to 2.
	 */
	private View[] sections = new View[3];
	private View[] tabs = new View[3];
	private ViewGroup findList;
	private int current = Constant.HOME_RECORD;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		headerTitle = (TextView) findViewById(R.id.headerTitle);
		sections[Constant.HOME_RECORD] = findViewById(R.id.section_record);
		sections[Constant.HOME_STUDY] = findViewById(R.id.section_study);
		sections[Constant.HOME_FIND] = findViewById(R.id.section_find);
		tabs[Constant.HOME_RECORD] = findViewById(R.id.tab_record);
		tabs[Constant.HOME_STUDY] = findViewById(R.id.tab_study);
		tabs[Constant.HOME_FIND] = findViewById(R.id.tab_find);
		for (View tab : tabs) {
			tab.setOnClickListener(this);
		}
		findViewById(R.id.btn_menu).setOnClickListener(this);
		findViewById(R.id.btn_timeline).setOnClickListener(this);
		findList = (ViewGroup) findViewById(R.id.find_list);
		// Every child of find_list opens the forum; onClick derives the tab from the child's
		// index.
		for (int i = 0; i < findList.getChildCount(); i++) {
			findList.getChildAt(i).setOnClickListener(this);
		}
		menuList = (ListView) findViewById(R.id.menu_list);
		menuAdapter = new MenuPopAdapter(this, MENU, MyApplication.userinfo);
		menuList.setAdapter(menuAdapter);
		menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				menuList.setVisibility(View.GONE);
				openMenu(position);
			}
		});
		babyMenu = findViewById(R.id.baby_menu);
		babyList = (ListView) findViewById(R.id.baby_list);
		// The position indexes MyApplication.userinfo.babys, the same list given to the
		// BabyPopAdapter.
		babyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				babyMenu.setVisibility(View.GONE);
				BABY baby = MyApplication.userinfo.babys.get(position);
				MyApplication.babyId = baby.baby_id;
				MyApplication.birthDay = baby.birthDay;
				startActivity(new Intent(HomeActivity.this, MyBabyActivity.class));
			}
		});
		findViewById(R.id.btn_add_baby).setOnClickListener(this);
		loginModel = new LoginModel(this);
		loginModel.addResponseListener(this);
		homeModel = new HomeModel(this);
		homeModel.addResponseListener(this);
		recordList = (ListView) findViewById(R.id.record_list);
		showSection(Constant.HOME_RECORD);
	}

	/**
	 * Reloads on every resume, so changes made on the login or add-baby screens appear when the
	 * user returns.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		refresh();
	}

	public void refresh() {
		loginModel.getUserInfo();
		loginModel.hasUnreadReplay();
	}

	private void openMenu(int position) {
		switch (position) {
		case 0:
			// The first menu item opens the person screen when logged in and the login screen
			// otherwise.
			startActivityForResult(new Intent(this, MyApplication.isLogin ? PersonActivity.class : LoginActivity.class), 0);
			break;
		case 1:
			babyMenu.setVisibility(View.VISIBLE);
			break;
		case 2:
			startActivity(new Intent(this, TopicActivity.class));
			break;
		case 3:
			startActivity(new Intent(this, ParticipateActivity.class));
			break;
		case 4:
			startActivity(new Intent(this, MatchActivity.class));
			break;
		case 5:
			startActivity(new Intent(this, SettingActivity.class));
			break;
		}
	}

	/**
	 * The header takes the chosen tab's text, so each tab view must be a TextView.
	 */
	private void showSection(int section) {
		current = section;
		for (int i = 0; i < sections.length; i++) {
			sections[i].setVisibility(i == section ? View.VISIBLE : View.GONE);
			tabs[i].setSelected(i == section);
		}
		headerTitle.setText(((TextView) tabs[section]).getText());
		showLearn();
	}

	/** 学习栏目：第一次显示且有了宝宝生日时才建（LearnFragment 要用生日），生日变了（换了宝宝）就刷新 */
	private void showLearn() {
		// Returns early unless the study tab is showing, a birthday is known and it differs from
		// the one already shown. Choosing another baby changes birthDay and so passes this check.
		if (current != Constant.HOME_STUDY || MyApplication.birthDay == null || MyApplication.birthDay.equals(learnBirth)) {
			return;
		}
		learnBirth = MyApplication.birthDay;
		if (learn == null) {
			learn = LearnFragment.newInstance();
			// executePendingTransactions attaches the fragment right away, so refreshData runs on
			// a fragment that is already added.
			getSupportFragmentManager().beginTransaction().add(R.id.section_study, learn).commit();
			getSupportFragmentManager().executePendingTransactions();
			learn.refreshData();
		} else {
			// An existing fragment is asked to reload by broadcast rather than by a direct call.
			sendBroadcast(new Intent("action.refreshLearn"));
		}
	}

	public void onClick(View v) {
		if (v.getId() == R.id.btn_menu) {
			menuList.setVisibility(menuList.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
		} else if (v.getId() == R.id.tab_record) {
			showSection(Constant.HOME_RECORD);
		} else if (v.getId() == R.id.tab_study) {
			showSection(Constant.HOME_STUDY);
		} else if (v.getId() == R.id.tab_find) {
			showSection(Constant.HOME_FIND);
		} else if (v.getId() == R.id.btn_add_baby) {
			babyMenu.setVisibility(View.GONE);
			startActivity(new Intent(this, AddBabyActivity.class));
		} else if (v.getId() == R.id.btn_timeline) {
			startActivity(new Intent(this, RecordDetailsActivity.class));
		} else if (v.getParent() == findList) {
			// Forum tabs are counted from 1: the second child of find_list opens tab 2.
			startActivity(new Intent(this, FourmActivity.class).putExtra("tab", findList.indexOfChild(v) + 1));
		}
	}

	@Override
	public void OnMessageResponse(String url, String tag, JSONObject jo, AjaxStatus status) throws JSONException {
		// Dispatches on which request finished: user info, record index or unread-reply check.
		if (tag == Constant.USER_INFO) {
			menuAdapter.userinfo = MyApplication.userinfo;
			menuAdapter.notifyDataSetChanged();
			babyList.setAdapter(new BabyPopAdapter(this, MyApplication.userinfo.babys));
			// 当前宝宝：仍在列表中的那个，否则第一个
			BABY shown = null;
			// The first baby is taken, then replaced by any baby whose id matches the current one.
			// With ids [3, 5], a current id of 5 keeps 5, while a current id of 9 falls back to 3.
			for (BABY b : MyApplication.userinfo.babys) {
				if (shown == null || b.baby_id == MyApplication.babyId) shown = b;
			}
			// With no babies, the current id and birthday are left as they were and no records
			// load.
			if (shown != null) {
				MyApplication.babyId = shown.baby_id;
				MyApplication.birthDay = shown.birthDay;
				homeModel.recordIndex();
				showLearn();
			}
			if (!MyApplication.hasBaby && !hinted) {
				hinted = true;
				// The callback is registered before the hint screen starts; ok() opens the
				// add-baby screen and no() does nothing.
				HintActivity.setCallBack(new HintActivity.CallBack() {
					public void ok() {
						startActivity(new Intent(HomeActivity.this, AddBabyActivity.class));
					}

					public void no() {
					}
				});
				startActivity(new Intent(this, HintActivity.class).putExtra("content", "您还没有添加宝宝，现在去添加吧"));
			}
		} else if (tag == Constant.RECORD_INDEX) {
			recordList.setAdapter(new RecordAdapter(this, homeModel.recordlist));
		} else if (tag == Constant.READ_REPLY) {
			// optBoolean yields false when the field is missing.
			menuAdapter.setHasUnread(jo.optBoolean("hasUnread"));
			menuAdapter.notifyDataSetChanged();
		}
	}
}
