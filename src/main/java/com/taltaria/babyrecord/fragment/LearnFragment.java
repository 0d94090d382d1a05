/*
 * Shows a day-by-day list of learning articles, with a header that gives the baby's age on the
 * viewed date, or a countdown of days before the birthday. currentDate is the shared cursor. The
 * prev/next buttons, the date picker (through handler), pull-to-refresh and the
 * "action.refreshLearn" broadcast all move or reuse it. Each then calls updateAge, which runs
 * checkType to pick the layout, and asks ArticleModel for articles. Results come back through
 * OnMessageResponse, or from the LEARN cache file when the stored network type is "disconnect".
 * onResume fills the notice view from the RECORD_INDEX cache.
 */
package com.taltaria.babyrecord.fragment;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.external.xlistview.XListView;
import com.taltaria.babyrecord.BusinessResponse;
import com.taltaria.babyrecord.Constant;
import com.taltaria.babyrecord.MyApplication;
import com.taltaria.babyrecord.R;
import com.taltaria.babyrecord.activity.FourmActivity;
import com.taltaria.babyrecord.activity.LearnDetailsActivity;
import com.taltaria.babyrecord.adapter.LearnAdapter;
import com.taltaria.babyrecord.lazyviewpager.LazyFragmentPagerAdapter;
import com.taltaria.babyrecord.model.ArticleModel;
import com.taltaria.babyrecord.table.AD;
import com.taltaria.babyrecord.table.ARTICLE;
import com.taltaria.babyrecord.utils.BabyUtil;
import com.taltaria.babyrecord.utils.TimeUtils;
import com.taltaria.babyrecord.view.NoticeView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.nio.CharBuffer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the ArticleModel response listener, the XListView refresh listener, and a Laziable page
 * for LazyFragmentPagerAdapter.
 */
@SuppressLint({"SimpleDateFormat", "HandlerLeak"})
public class LearnFragment extends BaseFragment implements BusinessResponse,
        XListView.IXListViewListener, LazyFragmentPagerAdapter.Laziable {

    // Takes no arguments; the views, preferences and model are all set up later in onCreateView.
    public static LearnFragment newInstance() {
        return new LearnFragment();
    }

    private XListView listview;
    private LearnAdapter mLearnAdapter;
    View learnview;
    private ArticleModel articlemodel;

    FrameLayout layout_birth;
    FrameLayout layout_unbirth;

    TextView age_s;// 岁
    TextView age_g;

    TextView month_s;// 月
    TextView month_g;

    TextView day_s;// 天
    TextView day_g;

    TextView days_s;
    TextView days_g;

    TextView days_b;

    TextView age_str;
    TextView month_str;
    TextView day_str;

    FrameLayout layout_age;
    FrameLayout layout_month;
    FrameLayout layout_day;

    ImageView btn_prev_learn;
    ImageView btn_next_learn;

    // Held as "yyyy-MM-dd"; every split("-") below expects exactly three numeric parts.
    String currentDate = "";
    String todayDate = "";
    String birthdaydate;
    String currentBirth = "";
    String netType;
    // 1 selects the age layout (layout_birth) and 2 the countdown layout (layout_unbirth); only
    // checkType sets it.
    int type = 1;
    // Day difference from checkType; a negative value selects type 2, and its negation is shown as
    // the countdown.
    int daysFromBirth = 0;

    FrameLayout btn_read;
    FrameLayout btn_baby;
    FrameLayout btn_mama;
    FrameLayout btn_question;

    View headerView;

    NoticeView noticeView;

    // Last date taken from the picker or the prev/next buttons, with mMonth counted from 1. All
    // three at zero means none is set yet, so showDatePickerFragemnt seeds them from currentDate.
    private int mYear = 0;
    private int mMonth = 0;
    private int mDay = 0;

    // Receives the picked date from DatePickerFragment, which is given this handler; only what ==
    // 1 is acted on.
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                Bundle bundle = msg.getData();
                mYear = bundle.getInt("year");
                mMonth = bundle.getInt("month");
                mDay = bundle.getInt("day");
                // currentDate is rebuilt from the bundle values, so the age header and the article
                // request both follow the picked date.
                currentDate = getPickedDate();
                updateAge(currentDate);
                // The request key is the viewed date plus the current short time, joined by a
                // space.
                articlemodel.getArticle(currentDate + " " + TimeUtils.getTimeShort());
            }
        }

    };
    private SharedPreferences share;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Read again in refreshData for "netType".
        share = getActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action.refreshLearn");
        // Registered here and unregistered in onDestroy, so each onCreateView must be matched by
        // an onDestroy.
        getActivity().registerReceiver(mRefreshBroadcastReceiver, intentFilter);
        learnview = inflater.inflate(R.layout.fragment_study, container, false);
        initView();
        // Only pull-to-refresh is used; onLoadMore does nothing.
        listview.setPullLoadEnable(false);
        listview.setRefreshTime();
        // Not selectable, so taps on the date header never reach the item listener.
        listview.addHeaderView(headerView, null, false);
        listview.setXListViewListener(this, 1);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position,
                                    long id) {
                // Ignores taps while no articles are loaded.
                if (articlemodel.articleList.size() != 0) {
                    Intent intent = new Intent(getActivity(),
                            LearnDetailsActivity.class);
                    // The list puts two rows before the first article, so position 2 maps to
                    // articleList index 0.
                    ARTICLE article = articlemodel.articleList.get(position - 2);
                    intent.putExtra("id", article.article_id);
                    intent.putExtra("type", article.type);
                    getActivity().startActivity(intent);
                }
            }
        });

        btn_prev_learn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 更新早教数据
                currentDate = TimeUtils.getNearDay(currentDate, "-1");// 前一天
                if (BabyUtil.isMinAge(currentDate)) {
                    showCustomToast("预产期不能超过40周");
                    currentDate = TimeUtils.getNearDay(currentDate, "1");
                } else {
                    // Keeps the picker fields in step, so the dialog opens on the date now shown.
                    String[] dateParts = currentDate.split("-");
                    mYear = Integer.parseInt(dateParts[0]);
                    mMonth = Integer.parseInt(dateParts[1]);
                    mDay = Integer.parseInt(dateParts[2]);
                    updateAge(currentDate);
                    articlemodel.getArticle(currentDate + " "
                            + TimeUtils.getTimeShort());
                }
            }
        });

        btn_next_learn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 更新早教数据
                currentDate = TimeUtils.getNearDay(currentDate, "1");// 后一天
                if (BabyUtil.isMaxAge(currentDate)) {
                    showCustomToast("宝宝年龄已经超过7岁");
                    currentDate = TimeUtils.getNearDay(currentDate, "-1");
                } else {
                    String[] dateParts = currentDate.split("-");
                    mYear = Integer.parseInt(dateParts[0]);
                    mMonth = Integer.parseInt(dateParts[1]);
                    mDay = Integer.parseInt(dateParts[2]);
                    updateAge(currentDate);
                    articlemodel.getArticle(currentDate + " "
                            + TimeUtils.getTimeShort());
                }
            }
        });

        layout_birth.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 显示时间选择dialog
                showDatePickerFragemnt();
            }
        });
        // Both the age header and the countdown header open the same picker.
        layout_unbirth.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showDatePickerFragemnt();
            }
        });
        // Created after the listeners are attached; they only read articlemodel when they fire.
        articlemodel = new ArticleModel(getActivity());
        articlemodel.addResponseListener(this);

        // todayDate is fixed when the view is created, and refreshData jumps back to it.
        todayDate = TimeUtils.getStringDateShort();
        currentDate = todayDate;
        // Snapshot of the birthday; refreshData compares it with MyApplication.birthDay to decide
        // whether to clear the picked date.
        currentBirth = MyApplication.birthDay;
        return learnview;
    }

    private void initView() {
        btn_read = (FrameLayout) learnview.findViewById(R.id.layout_read);
        btn_baby = (FrameLayout) learnview.findViewById(R.id.layout_baby);
        btn_mama = (FrameLayout) learnview.findViewById(R.id.layout_mama);
        btn_question = (FrameLayout) learnview.findViewById(R.id.layout_question);
        // Inflated without a parent and added to the list as a header. It holds the date arrows,
        // the age and countdown digits, and the notice view.
        headerView = (LinearLayout) LayoutInflater.from(getActivity()).inflate(
                R.layout.learn_top_view, null);
        noticeView = (NoticeView) headerView.findViewById(R.id.autotext);
        btn_next_learn = (ImageView) headerView.findViewById(R.id.btn_next_learn);
        listview = (XListView) learnview.findViewById(R.id.learn_listview);
        layout_age = (FrameLayout) headerView.findViewById(R.id.layout_age);
        layout_birth = (FrameLayout) headerView.findViewById(R.id.layout_birth);
        layout_unbirth = (FrameLayout) headerView.findViewById(R.id.layout_unbirth);

        layout_month = (FrameLayout) headerView.findViewById(R.id.layout_month);
        layout_day = (FrameLayout) headerView.findViewById(R.id.layout_day);

        age_str = (TextView) headerView.findViewById(R.id.age_str);
        month_str = (TextView) headerView.findViewById(R.id.month_str);
        day_str = (TextView) headerView.findViewById(R.id.day_str);

        age_s = (TextView) headerView.findViewById(R.id.age_s);
        age_g = (TextView) headerView.findViewById(R.id.age_g);

        month_s = (TextView) headerView.findViewById(R.id.month_s);
        month_g = (TextView) headerView.findViewById(R.id.month_g);

        day_s = (TextView) headerView.findViewById(R.id.day_s);
        day_g = (TextView) headerView.findViewById(R.id.day_g);

        days_s = (TextView) headerView.findViewById(R.id.days_s);
        days_g = (TextView) headerView.findViewById(R.id.days_g);

        days_b = (TextView) headerView.findViewById(R.id.days_b);

        btn_prev_learn = (ImageView) headerView.findViewById(R.id.btn_prev_learn);

        // The three buttons open FourmActivity on tabs 1, 2 and 3.
        btn_baby.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), FourmActivity.class);
                intent.putExtra("tab", 1);
                startActivity(intent);
            }
        });

        btn_mama.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), FourmActivity.class);
                intent.putExtra("tab", 2);
                startActivity(intent);
            }
        });

        btn_question.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), FourmActivity.class);
                intent.putExtra("tab", 3);
                startActivity(intent);
            }
        });

    }

    // Both branches show the same dialog; the first one only seeds the fields from currentDate.
    // The month is passed counted from 0, so stored month 3 is passed as 2.
    private void showDatePickerFragemnt() { // 显示时间选择dialog
        if (mYear == 0 && mMonth == 0 && mDay == 0) {
            String[] dateParts = currentDate.split("-");
            mYear = Integer.parseInt(dateParts[0]);
            mMonth = Integer.parseInt(dateParts[1]);
            mDay = Integer.parseInt(dateParts[2]);
            DialogFragment dialogFragment = new DatePickerFragment(mYear, mMonth - 1, mDay, handler);
            dialogFragment.show(getActivity().getFragmentManager(), "datePicker");
        } else {
            DialogFragment dialogFragment = new DatePickerFragment(mYear, mMonth - 1, mDay, handler);
            dialogFragment.show(getActivity().getFragmentManager(), "datePicker");
        }
    }

    // Pads month and day to two digits: month 3 and day 7 give "-03-07", matching the format
    // checkType parses.
    public String getPickedDate() {
        return mYear + "-" + ((mMonth < 10) ? ("0" + mMonth) : mMonth) + "-"
                + ((mDay < 10) ? ("0" + mDay) : mDay);
    }

    // Offline path for the article list. It reads the whole LEARN cache file into a buffer sized
    // by the file length and parses it as JSON. The list is replaced only when "articals" is a
    // non-empty array; otherwise the previous articles stay. Read or parse errors are printed, and
    // the list and adapter are left as they were.
    private void offline() {
        String cacheFilePath = Constant.cacheDir + "LEARN";
        File cacheFile = new File(cacheFilePath);
        if (cacheFile.exists()) {
            FileReader fReader;
            try {
                fReader = new FileReader(cacheFile);
                CharBuffer cbuf = CharBuffer.allocate((int) cacheFile.length());
                fReader.read(cbuf);
                fReader.close();
                String json = new String(cbuf.array());
                JSONObject jsonObject = new JSONObject(json);
                JSONArray dataJsonArray = jsonObject.optJSONArray("articals");
                if (dataJsonArray != null) {
                    if (dataJsonArray.length() > 0) {
                        articlemodel.articleList.clear();
                        for (int i = 0; i < dataJsonArray.length(); i++) {
                            JSONObject jo = dataJsonArray.getJSONObject(i);
                            ARTICLE articleItem = ARTICLE.fromJson(jo);
                            articlemodel.articleList.add(articleItem);
                        }
                    }
                }

                // The adapter is built once; after that it is pointed at the model's list and
                // redrawn.
                if (mLearnAdapter == null) {
                    mLearnAdapter = new LearnAdapter(getActivity(),
                            articlemodel.articleList);
                    listview.setAdapter(mLearnAdapter);
                } else {
                    mLearnAdapter.list = articlemodel.articleList;
                    mLearnAdapter.notifyDataSetChanged();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public void OnMessageResponse(String url, String tag, JSONObject jo,
                                  AjaxStatus status) throws JSONException {
        // Only LEARN responses are handled. The refresh indicator is stopped, and the model's
        // current articleList is shown.
        if (tag == Constant.LEARN) {
            listview.stopRefresh();
            if (mLearnAdapter == null) {
                mLearnAdapter = new LearnAdapter(getActivity(),
                        articlemodel.articleList);
                listview.setAdapter(mLearnAdapter);
            } else {
                mLearnAdapter.list = articlemodel.articleList;
                mLearnAdapter.notifyDataSetChanged();
            }
        }
    }

    // 更新年龄
    private void updateAge(String currentDate) {
        // These locals are separate from the field daysFromBirth. The type 2 branch reads
        // daysFromBirth, which is the difference set by checkType.
        int year = 0, month = 0, day = 0;
        // Must run first: it sets type and daysFromBirth from currentDate and
        // MyApplication.birthDay.
        checkType();
        // An empty birthday keeps the previously stored birthdaydate.
        if (!MyApplication.birthDay.isEmpty()) {
            birthdaydate = MyApplication.birthDay;
        }
        if (type == 1) {

            layout_birth.setVisibility(View.VISIBLE);
            layout_unbirth.setVisibility(View.GONE);

            int currentYear;
            int currentMonth;
            int currentDay;
            String[] currentArr = (currentDate + "").split("-");
            currentYear = Integer.parseInt(currentArr[0]);
            currentMonth = Integer.parseInt(currentArr[1]);
            currentDay = Integer.parseInt(currentArr[2]);
            int birthdayYear;
            int birthdayMonth;
            int birthdayDay;
            String[] birthdayArr = birthdaydate.split("-");

            birthdayYear = Integer.parseInt(birthdayArr[0]);
            birthdayMonth = Integer.parseInt(birthdayArr[1]);
            birthdayDay = Integer.parseInt(birthdayArr[2]);

            // Counts the birthday itself as day 1. Example: born on the 5th of month 3, viewing
            // the 10th of month 7 a year later gives day = 10-5+1 = 6, month = 4, year = 1.
            int dayBirthday;
            if (currentDay >= birthdayDay) {
                day = currentDay - birthdayDay + 1;
                if (currentMonth >= birthdayMonth) {
                    month = currentMonth - birthdayMonth;
                } else {
                    // Month before the birth month: borrow a year, e.g. birth month 9 and current
                    // month 2 give 2-9+12 = 5.
                    month = currentMonth - birthdayMonth + 12;
                    currentYear -= 1;
                }
                year = currentYear - birthdayYear;
            } else {
                // Day before the birth day: the remaining days of the birth month plus the current
                // day. If the birth month has 31 days and birth day is 20, dayBirthday = 31-20+1 =
                // 12; viewing the 2nd gives day 14, and one month is borrowed.
                dayBirthday = TimeUtils.calDayByYearAndMonth(birthdayYear + "",
                        birthdayMonth + "");
                dayBirthday = dayBirthday - birthdayDay + 1;
                day = dayBirthday + currentDay;
                if (currentMonth - 1 >= birthdayMonth) {
                    month = currentMonth - birthdayMonth - 1;
                } else {
                    month = currentMonth - birthdayMonth + 12 - 1;
                    currentYear -= 1;
                }
                year = currentYear - birthdayYear;
            }

            // A zero unit hides both its digits and its label. Values of 10 or more are split into
            // a tens digit (the _s view) and a ones digit (the _g view), e.g. 12 gives "1" and
            // "2". Values below 10 hide the tens view.
            if (year == 0) {
                layout_age.setVisibility(View.GONE);
                age_str.setVisibility(View.GONE);
            } else {
                if (year >= 10) {

                    layout_age.setVisibility(View.VISIBLE);
                    age_str.setVisibility(View.VISIBLE);

                    age_s.setVisibility(View.VISIBLE);
                    age_g.setVisibility(View.VISIBLE);
                    String s = String.valueOf(year);
                    String yearTens = s.substring(0, 1);
                    String yearOnes = s.substring(1, 2);
                    age_s.setText(yearTens);
                    age_g.setText(yearOnes);
                } else {
                    if (year < 10) {
                        layout_age.setVisibility(View.VISIBLE);
                        age_str.setVisibility(View.VISIBLE);

                        age_s.setVisibility(View.GONE);
                        age_g.setVisibility(View.VISIBLE);
                        age_g.setText(year + "");
                    }
                }
            }
            if (month == 0) {
                layout_month.setVisibility(View.GONE);
                month_str.setVisibility(View.GONE);
            } else {
                if (month >= 10) {
                    layout_month.setVisibility(View.VISIBLE);
                    month_str.setVisibility(View.VISIBLE);
                    month_s.setVisibility(View.VISIBLE);
                    month_g.setVisibility(View.VISIBLE);

                    String s = String.valueOf(month);
                    String monthTens = s.substring(0, 1);
                    String monthOnes = s.substring(1, 2);
                    month_s.setText(monthTens);
                    month_g.setText(monthOnes);
                } else {
                    if (month < 10) {
                        layout_month.setVisibility(View.VISIBLE);
                        month_str.setVisibility(View.VISIBLE);
                        month_s.setVisibility(View.GONE);
                        month_g.setVisibility(View.VISIBLE);
                        month_g.setText(month + "");
                    }
                }
            }
            if (day == 0) {
                layout_day.setVisibility(View.GONE);
                day_str.setVisibility(View.GONE);
            } else {
                if (day >= 10) {
                    layout_day.setVisibility(View.VISIBLE);
                    day_str.setVisibility(View.VISIBLE);
                    day_s.setVisibility(View.VISIBLE);
                    day_g.setVisibility(View.VISIBLE);
                    String s = String.valueOf(day);
                    String dayTens = s.substring(0, 1);
                    String dayOnes = s.substring(1, 2);
                    day_s.setText(dayTens);
                    day_g.setText(dayOnes);
                } else {
                    if (day < 10) {
                        layout_day.setVisibility(View.VISIBLE);
                        day_str.setVisibility(View.VISIBLE);
                        day_s.setVisibility(View.GONE);
                        day_g.setVisibility(View.VISIBLE);
                        day_g.setText(day + "");
                    }
                }
            }
        } else if (type == 2) {
            layout_birth.setVisibility(View.GONE);
            layout_unbirth.setVisibility(View.VISIBLE);

            // days left until the due date, taken from the field set by checkType()
            String s = String.valueOf(-daysFromBirth);
            // Up to three digits are shown across the _b, _s and _g views, e.g. daysFromBirth -125
            // gives "1", "2", "5". A string of any other length leaves these views unchanged.
            if (s.length() == 3) {
                days_b.setVisibility(View.VISIBLE);
                days_s.setVisibility(View.VISIBLE);
                days_g.setVisibility(View.VISIBLE);
                String daysHundreds = s.substring(0, 1);
                String daysTens = s.substring(1, 2);
                String daysOnes = s.substring(2, 3);
                days_b.setText(daysHundreds);
                days_s.setText(daysTens);
                days_g.setText(daysOnes);
            } else if (s.length() == 2) {
                days_b.setVisibility(View.GONE);
                days_s.setVisibility(View.VISIBLE);
                days_g.setVisibility(View.VISIBLE);
                String daysTens = s.substring(0, 1);
                String daysOnes = s.substring(1, 2);
                days_s.setText(daysTens);
                days_g.setText(daysOnes);
            } else if (s.length() == 1) {
                days_b.setVisibility(View.GONE);
                days_s.setVisibility(View.GONE);
                days_g.setVisibility(View.VISIBLE);
                days_g.setText(s);
            }
        }
    }

    // Unlike refreshData, keeps the viewed date and only reloads it; nothing happens while
    // MyApplication.hasBaby is false.
    @Override
    public void onRefresh(int id) {
        if (MyApplication.hasBaby) {
            updateAge(currentDate);
            articlemodel.getArticle(currentDate + " "
                    + TimeUtils.getTimeShort());
        }
    }

    @Override
    public void onLoadMore(int id) {
    }

    // Returns to today. When the birthday differs from the one seen at view creation, the picked
    // date is cleared so the picker reseeds from today.
    public void refreshData() {
        currentDate = todayDate;
        if (!currentBirth.equals(MyApplication.birthDay)) {
            mYear = 0;
            mMonth = 0;
            mDay = 0;
        }
        if (MyApplication.hasBaby) {
            updateAge(currentDate);
            // With no stored value, "wifi" is used, so the network request is the default; only
            // "disconnect" reads the cache.
            netType = share.getString("netType", "wifi");
            if (netType.equals("disconnect")) {
                offline();
            } else {
                articlemodel.getArticle(currentDate + " "
                        + TimeUtils.getTimeShort());
            }
        }
    }

    // Parses both dates with the same "yyyy-MM-dd" pattern. A parse failure is printed and leaves
    // that time at 0. A non-negative day difference selects type 1 and a negative one type 2.
    private void checkType() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        long cur_time = 0;
        try {
            cur_time = sdf.parse(currentDate).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        long birth_time = 0;
        try {
            birth_time = sdf.parse(MyApplication.birthDay).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        daysFromBirth = TimeUtils.getFieldDifference(cur_time, birth_time,
                Calendar.DAY_OF_MONTH);
        if (daysFromBirth >= 0) {
            type = 1;
        } else {
            type = 2;
        }
    }

    // Lets other screens trigger refreshData by sending "action.refreshLearn".
    private BroadcastReceiver mRefreshBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("action.refreshLearn")) {
                refreshData();
            }
        }

    };

    // Loads notices from the RECORD_INDEX cache: the "content" array inside the "ad" object
    // becomes a list of AD items for noticeView. A missing "content" binds an empty list. A
    // missing "ad" throws JSONException, which is printed, and the notices are left unchanged.
    private void noticeInfo() {
        String cacheFilePath = Constant.cacheDir + "RECORD_INDEX";
        File cacheFile = new File(cacheFilePath);
        if (cacheFile.exists()) {
            FileReader fReader;
            try {
                fReader = new FileReader(cacheFile);
                CharBuffer cbuf = CharBuffer.allocate((int) cacheFile.length());
                fReader.read(cbuf);
                fReader.close();
                String json = new String(cbuf.array());
                JSONObject jsonObject = new JSONObject(json);
                JSONObject data = jsonObject.getJSONObject("ad");
                JSONArray adJsonArray = data.optJSONArray("content");
                ArrayList<AD> adList = new ArrayList<>();
                if (adJsonArray != null) {
                    if (adJsonArray.length() > 0) {
                        for (int i = 0; i < adJsonArray.length(); i++) {
                            JSONObject objs = adJsonArray.getJSONObject(i);
                            AD adItem = AD.fromJson(objs);
                            adList.add(adItem);
                        }
                    }
                }
                noticeView.bindNotices(adList);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the notice cache every time the fragment resumes.
        noticeInfo();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreateView.
        getActivity().unregisterReceiver(mRefreshBroadcastReceiver);
    }
}
