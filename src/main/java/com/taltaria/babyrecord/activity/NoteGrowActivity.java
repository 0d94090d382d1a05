/*
 * Lets the user edit one saved growth record of a baby. onCreate binds the views and wires the
 * listeners, then asks AddRecordModel for the record. OnMessageResponse fills the five measurement
 * fields and uses the record date to pick one of two modes: post-birth (type 1, with height and
 * weight tabs) or prenatal (type 2, with head circumference, BPD and femur tabs). It then draws
 * the age or day count. The text box, ruler and weight picker all write the same value fields, and
 * the checkbox ticks an item in selectedMap only when its value is in range. Confirm sends the
 * ticked items, with unticked ones as 0, together with the chosen date. The activity closes when
 * the edit response comes back.
 */
package com.taltaria.babyrecord.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.taltaria.babyrecord.BusinessResponse;
import com.taltaria.babyrecord.Constant;
import com.taltaria.babyrecord.MyApplication;
import com.taltaria.babyrecord.R;
import com.taltaria.babyrecord.model.AddRecordModel;
import com.taltaria.babyrecord.utils.BabyUtil;
import com.taltaria.babyrecord.utils.TimeUtils;
import com.taltaria.babyrecord.view.HSuperImageView;
import com.taltaria.babyrecord.view.SliderRuler;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 编辑成长记录
 */
@SuppressLint("SimpleDateFormat")
public class NoteGrowActivity extends BaseActivity implements BusinessResponse,HSuperImageView.GetWeight{
	
	//返回
	public ImageView back;
	//标题
	public TextView header_title;
	//确定
	public TextView confirm;
	
	//成长(岁成长)
	FrameLayout layout_growth_age;
	//出生后直接显示岁月
	LinearLayout layout_growth_birth;
	//待产期显示一行天
	LinearLayout layout_growth_unbirth;
	
	//成长(月数成长)
	FrameLayout layout_growth_month;
	//成长(日数成长)
	FrameLayout layout_growth_day;
	
	//岁成长
	TextView age_growth_str;
	//月成长
	TextView month_growth_str;
	//日成长
	TextView day_growth_str;
	
	//岁成长(十位)
	TextView age_growth_s;
	//岁成长(个位)
	TextView age_growth_g;
	//月成长(十位)
	TextView month_growth_s;
	//月成长(个位)
	TextView month_growth_g;
	//日成长(十位)
	TextView day_growth_s;
	//日成长(个位)
	TextView day_growth_g;
	
	//天数(十位)
	TextView days_growth_s;
	//天数(个位)
	TextView days_growth_g;
	//天数(百位)
	TextView days_growth_b;
	
	//前一天
	ImageView btn_growth_prev;
	//后一天
	ImageView btn_growth_next;
	
	
	//体重输入框
	EditText textWeight;
	//体重选择图
	private HSuperImageView selectWeight = null;
	//尺规
	SliderRuler ruler;
	//单位
	TextView danwei;
	//身高
	private RadioButton radio_height; 
    //体重
	private RadioButton radio_weight; 
    //头围
	private RadioButton radio_hc; 
    //双顶颈
	private RadioButton radio_neck; 
    //股骨长
	private RadioButton radio_femur; 
	
	
	
	//各项是否勾选
	private HashMap<String, Boolean> selectedMap;
	//选中
	private CheckBox selectItem = null;
	
	//身高
    String heights = "";
    //体重
    String weights = "";
    //头围
    String hcs = "";
    //双顶颈
    String necks = "";
    //股骨长
    String femurs = "";
    //记录时间
    String dateTime;
   
    
    //身高默认值
    float height = 60;
    //体重默认值
    float weight = 3;
    //头围默认值
    float hc = 12;
    //双顶颈默认值
    float neck = 3.6f;
    //股骨长默认值
    float femur = 1.5f;
	
	//切换RadioButton
 	int currentTab = 1;
	
	
	/**
	 * 成长记录请求
	 */
	private AddRecordModel addRecordModel;
	//列表编辑传过来的对应成长类型
	int recordType;
	//当前编辑记录的ID
	int recordId;
	
	//岁月标记区分（1：出生后，2：待产期）
	int type = 1;
	
	/**
	 * 宝宝生日（岁月）
	 */
	String birthdaydate;
    
    /**
     * Day count from BabyUtil.betweenDay for the shown date, recomputed on each updateGrowthAge
     * call; in prenatal mode its negation is what the day digits show.
     */
    int day = 0;
    
    /**
     * Today's date from TimeUtils.getStringDateShort, set once in initGrowingView.
     */
    String todayDate = "";
    
    /**
	 * 当前插入记录的时间
	 */
	String currentDate = "";
	
	/**
	 * Set when a valid weight is typed, so that onGetWeight skips the next picker callback instead
	 * of overwriting the typed value; onGetWeight clears it again.
	 */
	Boolean isEdit = false;
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before the view lookups below. Listeners are attached next, and
		// the record is requested last, once every view they touch exists.
		setContentView(R.layout.activity_edit_growth);
		
		//基本初始化对象
		findViewById();
		//设置监听
		setListener();
		//加载初始界面
		initGrowingView();
	}
	
	
	
	
	/**
	 * 基本初始化对象
	 */
	private void findViewById() {
		// Each cast must match the widget type in activity_edit_growth, or startup fails with a
		// ClassCastException.
		back = (ImageView) findViewById(R.id.leftButton);
		header_title = (TextView) findViewById(R.id.headerTitle);
		confirm = (TextView) findViewById(R.id.rightButton);
		
		layout_growth_age = (FrameLayout) findViewById(R.id.layout_growth_age);
		layout_growth_birth = (LinearLayout) findViewById(R.id.layout_growth_birth);
		layout_growth_unbirth = (LinearLayout) findViewById(R.id.layout_growth_unbirth);
		layout_growth_month = (FrameLayout) findViewById(R.id.layout_growth_month);
		layout_growth_day = (FrameLayout) findViewById(R.id.layout_growth_day);
		
		age_growth_str = (TextView) findViewById(R.id.age_growth_str);
		month_growth_str = (TextView) findViewById(R.id.month_growth_str);
		day_growth_str = (TextView) findViewById(R.id.day_growth_str);
	    
		age_growth_s = (TextView) findViewById(R.id.age_growth_s);
		age_growth_g = (TextView) findViewById(R.id.age_growth_g);
		month_growth_s = (TextView) findViewById(R.id.month_growth_s);
		month_growth_g = (TextView) findViewById(R.id.month_growth_g);
		day_growth_s = (TextView) findViewById(R.id.day_growth_s);
		day_growth_g = (TextView) findViewById(R.id.day_growth_g);
		
		days_growth_s = (TextView) findViewById(R.id.days_growth_s);
		days_growth_g = (TextView) findViewById(R.id.days_growth_g);
		days_growth_b = (TextView) findViewById(R.id.days_growth_b);
		
		btn_growth_prev = (ImageView) findViewById(R.id.btn_growth_prev);
		btn_growth_next = (ImageView) findViewById(R.id.btn_growth_next);
		
		textWeight = (EditText) findViewById(R.id.textWeight);
		// The weight picker is shown only on the weight tab; the ruler serves the other four tabs.
		selectWeight = (HSuperImageView) findViewById(R.id.select_weight);
		ruler = (SliderRuler) findViewById(R.id.ruler);
		danwei = (TextView) findViewById(R.id.danwei);
		radio_height = (RadioButton) findViewById(R.id.radio_height);
		radio_weight = (RadioButton) findViewById(R.id.radio_weight);
		radio_hc = (RadioButton) findViewById(R.id.radio_hc);
		radio_neck = (RadioButton) findViewById(R.id.radio_neck);
		radio_femur = (RadioButton) findViewById(R.id.radio_femur);
		selectItem = (CheckBox) findViewById(R.id.selectItem);
		
	}
	
	/**
	 * 设置监听
	 */
	private void setListener() {
		//设置体重回调
		selectWeight.setGetWeight(this);
		//绑定体重输入框
		selectWeight.setBundView(textWeight);
		//返回
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		//保存编辑后的成长记录
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Post-birth mode submits height and weight and sends "0" for the three prenatal
				// values. An unticked item is zeroed in its own field first; for example, height
				// ticked at 75 with weight unticked sends "75.0" and "0.0".
				if (type == 1) {
					if (selectedMap.get("height") || selectedMap.get("weight")) {
						
						if (!selectedMap.get("height")) {
							height = 0;
						}
						
						if (!selectedMap.get("weight")) {
							weight = 0;
						}
						
						//编辑成长记录
						addRecordModel.editGrowing(recordId, recordType,
								MyApplication.babyId, height
								+ "", weight + "", "0", "0", "0", currentDate
								+ " " + TimeUtils.getTimeShort());
						
					} else {
						showCustomToast("至少勾选一项才能提交");
					}
				} else if (type == 2) {
					// Prenatal mode sends "0" for height and weight, then BPD, head circumference
					// and femur in that argument order. The timestamp is the shown date joined by
					// a space to TimeUtils.getTimeShort().
					if (selectedMap.get("hc") || selectedMap.get("neck")
							|| selectedMap.get("femur")) {

						if (!selectedMap.get("hc")) {
							hc = 0;
						}
						
						if (!selectedMap.get("neck")) {
							neck = 0;
						}
						
						if (!selectedMap.get("femur")) {
							femur = 0;
						}
						
						//编辑成长记录
						addRecordModel.editGrowing(recordId, recordType,
								MyApplication.babyId, "0", "0", neck
								+ "", hc + "", femur + "", currentDate
								+ " " + TimeUtils.getTimeShort());
						
					} else {
						showCustomToast("至少勾选一项才能提交");
					}
				}
				
			}
		});
		
		/**
		 * 勾选或取消当前项
		 */
		selectItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The checkbox has already flipped itself when this runs, so every branch sets it
				// explicitly from the range check and selectedMap. This keeps the map, not the
				// box, as the source of truth.
				String e = textWeight.getText().toString().trim();
				if (!e.isEmpty()&&!e.equals(".")) {
					// Each branch also needs the tab to belong to the current mode. A tab outside
					// the mode matches nothing, so the map is left unchanged and the box keeps its
					// own flip.
					float num = Float.parseFloat(e);
					//判断身高
					if (currentTab == 1 && type == 1) {
						// Out of range always unticks. In range, the height flag flips, and
						// ticking copies the typed number into height. For example, 45 ticks and
						// stores 45.0, while 200 shows the 28–150 cm toast and unticks.
						if (num < 28 || num > 150) {
							showCustomToast("身高限制为28cm-150cm,请重新输入");
							selectItem.setChecked(false);
							selectedMap.put("height", false);
						} else {
							if (selectedMap.get("height")) {
								selectItem.setChecked(false);
								selectedMap.put("height", false);
							} else {
								selectItem.setChecked(true);
								selectedMap.put("height", true);
								height = num;
							}
						}
						
					} else if (currentTab == 2 && type == 1) {
						// Same rule for weight, with a 1–50 kg range.
						if (num < 1 || num > 50) {
							showCustomToast("体重限制为1kg-50kg,请重新输入");
							selectItem.setChecked(false);
							selectedMap.put("weight", false);
						} else {
							if (selectedMap.get("weight")) {
								selectItem.setChecked(false);
								selectedMap.put("weight", false);
							} else {
								selectItem.setChecked(true);
								selectedMap.put("weight", true);
								weight = num;
							}
						}
						
					} else if (currentTab == 3 && type == 2) {
						if (num < 5 || num > 35) {
							showCustomToast("头围限制为5.0cm-35.0cm,请重新输入");
							selectItem.setChecked(false);
							selectedMap.put("hc", false);
						} else {
							if (selectedMap.get("hc")) {
								selectItem.setChecked(false);
								selectedMap.put("hc", false);
							} else {
								selectItem.setChecked(true);
								selectedMap.put("hc", true);
								hc = num;
							}
						}
						
					} else if (currentTab == 4 && type == 2) {
						// The BPD check uses the typed cm value, not the ruler's tenths, so 3.6
						// passes and 36 is rejected.
						if (num < 2.5 || num > 10) {
							showCustomToast("双顶颈限制为2.5cm-10.0cm,请重新输入");
							selectItem.setChecked(false);
							selectedMap.put("neck", false);
						} else {
							if (selectedMap.get("neck")) {
								selectItem.setChecked(false);
								selectedMap.put("neck", false);
							} else {
								selectItem.setChecked(true);
								selectedMap.put("neck", true);
								neck = num;
							}
						}
						
					} else if (currentTab == 5 && type == 2) {
						if (num < 0.8 || num > 8) {
							showCustomToast("股骨长限制为0.8cm-8.0cm,请重新输入");
							selectItem.setChecked(false);
							selectedMap.put("femur", false);
						} else {
							if (selectedMap.get("femur")) {
								selectItem.setChecked(false);
								selectedMap.put("femur", false);
							} else {
								selectItem.setChecked(true);
								selectedMap.put("femur", true);
								femur = num;
							}
						}
						
					}
					
				} else {
					// Empty text or a lone dot cannot be parsed, so the box is forced off; the
					// stored flag and value are left as they were.
					showCustomToast("输入内容格式不对,请重新输入");
					selectItem.setChecked(false);
				}
				
			}
		});
		
		/**
		 * 输入变化时校验并更新当前项数值
		 */
		textWeight.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// s is the whole current text. Comparing it with the trimmed copy makes the
				// watcher return when the text has leading or trailing whitespace.
				String e = textWeight.getText().toString().trim();
				if (s.toString().equals(e)) {
					
				} else {
					return;
				}
				//判断新的值是否符合限制条件
				if (!e.isEmpty()&&!e.equals(".")) {
					// Typing never ticks an item. Out-of-range input unticks it and clears its
					// flag, while in-range input only updates the value, so a ticked item follows
					// later edits. For example, with height ticked at 60, typing 65 sets height to
					// 65.0 and it stays ticked.
					float num = Float.parseFloat(e);
					if (currentTab == 1 && type == 1) {
						if (num < 28 || num > 150) {
							selectItem.setChecked(false);
							selectedMap.put("height", false);
						} else {
							height = num;
						}
						
					} else if (currentTab == 2 && type == 1) {
						if (num < 1 || num > 50) {
							selectItem.setChecked(false);
							selectedMap.put("weight", false);
						} else {
							// Marking the weight as typed stops the picker callback that may
							// follow from replacing it.
							weight = num;
							isEdit = true;
						}
						
					} else if (currentTab == 3 && type == 2) {
						if (num < 5 || num > 35) {
							selectItem.setChecked(false);
							selectedMap.put("hc", false);
						} else {
							hc = num;
						}
						
					} else if (currentTab == 4 && type == 2) {
						if (num < 2.5 || num > 10) {
							selectItem.setChecked(false);
							selectedMap.put("neck", false);
						} else {
							neck = num;
						}
						
					} else if (currentTab == 5 && type == 2) {
						if (num < 0.8 || num > 8) {
							selectItem.setChecked(false);
							selectedMap.put("femur", false);
						} else {
							femur = num;
						}
						
					}
					
				} else {
					// Empty or lone-dot text unticks the box but keeps the flag and the last
					// stored value.
					selectItem.setChecked(false);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		/**
		 * 尺规滑动时更新当前项数值
		 */
		ruler.setSliderChangedListener(new SliderRuler.SliderChangedListener() {
			@Override
			public void OnChanged(float current) {
				// The ruler reports positions in its own units: the height and head circumference
				// tabs use them as cm directly, while the BPD and femur tabs divide them by ten.
				if(currentTab == 1){
					// An out-of-range position resets the value to its default and recentres the
					// ruler on it.
					if (current < 28 || current > 150) {
						//身高
						height = 60;
						ruler.reset(35, 18, 2, 157, height);
					} else {
						//身高
						height = current;
					}
					// Setting the text fires the TextWatcher, which re-checks the same value
					// against the tab's range.
					textWeight.setText(String.valueOf(height));
				} else if(currentTab == 2){
					// On the weight tab this branch ignores current and writes the stored weight
					// back to the text box and picker.
					textWeight.setText(String.valueOf(weight));
					selectWeight.setDefaultWeight(weight);
				} else if(currentTab == 3){
					if (current < 5 || current > 35) {
						//头围
						hc = 12;
						ruler.reset(35, 18, 2, 42, hc);
					} else {
						hc = current;
					}
					textWeight.setText(String.valueOf(hc));
				} else if(currentTab == 4){
					if (current < 25 || current > 100) {
						//双顶颈
						neck = 3.6f;
						ruler.reset(35, 18, 2, 107, neck * 10);
					} else {
						// For example, a ruler position of 36 gives a BPD of 3.6 cm.
						neck = current / 10;
					}
					textWeight.setText(String.valueOf(neck));
				} else if(currentTab == 5){
					if (current < 8 || current > 80) {
						//股骨长
						femur = 1.5f;
						ruler.reset(35, 18, 2, 87, femur * 10);
					} else {
						// For example, a position of 15 gives a femur length of 1.5 cm.
						femur = current / 10;
					}
					textWeight.setText(String.valueOf(femur));
				} 
			}
		});
		
		/***
		 * RadioButton切换
		 */
		//身高
		radio_height.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	//tab 选择
                currentTab=1;
                
                //选中
                radio_height.setChecked(true);
                // The five buttons are not linked by a group here, so each tab listener sets all
                // five states itself.
                radio_weight.setChecked(false);
                radio_hc.setChecked(false);
                radio_neck.setChecked(false);
                radio_femur.setChecked(false);
                
                //显示
                ruler.setVisibility(View.VISIBLE);
                selectWeight.setVisibility(View.GONE);
                
                //数据赋值
                ruler.reset(35, 18, 2, 157, height);
                // Restoring the text fires the TextWatcher against the new tab's range; the box is
                // then taken from the map.
                textWeight.setText(String.valueOf(height));
                danwei.setText("cm");
                
                // The item's flag decides the box, so ticks survive switching between tabs.
                selectItem.setChecked(selectedMap.get("height"));
            }
        });
		
		//体重
		radio_weight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	//tab 选择
                currentTab=2;
                
                //选中
                radio_height.setChecked(false);
                radio_weight.setChecked(true);
                radio_hc.setChecked(false);
                radio_neck.setChecked(false);
                radio_femur.setChecked(false);
                
                //显示
                ruler.setVisibility(View.GONE);
                // Weight is the only tab that uses the picker instead of the ruler.
                selectWeight.setVisibility(View.VISIBLE);
                
                //数据赋值
                textWeight.setText(String.valueOf(weight));
                // The picker is moved to the stored weight so that it matches the text box.
                selectWeight.setDefaultWeight(weight);
                danwei.setText("kg");
                
                selectItem.setChecked(selectedMap.get("weight"));
            }
        });
		
		//头围
		radio_hc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	//tab 选择
                currentTab=3;
                
                //选中
                radio_height.setChecked(false);
                radio_weight.setChecked(false);
                radio_hc.setChecked(true);
                radio_neck.setChecked(false);
                radio_femur.setChecked(false);
                
                //显示
                ruler.setVisibility(View.VISIBLE);
                selectWeight.setVisibility(View.GONE);
                
                //数据赋值
                ruler.reset(35, 18, 2, 42, hc);
                textWeight.setText(String.valueOf(hc));
                danwei.setText("cm");
                
                selectItem.setChecked(selectedMap.get("hc"));
            }
        });
		
		//双顶颈
		radio_neck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	//tab 选择
                currentTab=4;
                
                //选中
                radio_height.setChecked(false);
                radio_weight.setChecked(false);
                radio_hc.setChecked(false);
                radio_neck.setChecked(true);
                radio_femur.setChecked(false);
                
                //显示
                ruler.setVisibility(View.VISIBLE);
                selectWeight.setVisibility(View.GONE);
                
                //数据赋值（尺规刻度为数值的10倍）
                ruler.reset(35, 18, 2, 107, neck * 10);
                textWeight.setText(String.valueOf(neck));
                danwei.setText("cm");
                
                // The box again follows the stored BPD flag rather than the shown text.
                selectItem.setChecked(selectedMap.get("neck"));
            }
        });
		
		//股骨长
		radio_femur.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	//tab 选择
                currentTab=5;
                
                //选中
                radio_height.setChecked(false);
                radio_weight.setChecked(false);
                radio_hc.setChecked(false);
                radio_neck.setChecked(false);
                radio_femur.setChecked(true);
                
                //显示
                ruler.setVisibility(View.VISIBLE);
                selectWeight.setVisibility(View.GONE);
                
                //数据赋值（尺规刻度为数值的10倍）
                ruler.reset(35, 18, 2, 87, femur * 10);
                textWeight.setText(String.valueOf(femur));
                danwei.setText("cm");
                
                selectItem.setChecked(selectedMap.get("femur"));
            }
        });
		
		/**
		 * 向前一天
		 */
		btn_growth_prev.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Post-birth dates may not go before the birthday. When BabyUtil.compareDate
				// returns -1 against MyApplication.birthDay, the step is undone, and the age view
				// is redrawn only when the step stands.
				if (type == 1) {
					//天自减
					currentDate = TimeUtils.getNearDay(currentDate, "-1");
					//判断是否到记录最前时间
					if (BabyUtil.compareDate(currentDate, MyApplication.birthDay) == -1) {
						showCustomToast("时间只能为当天以后时间！");
						//加回来
						currentDate = TimeUtils.getNearDay(currentDate, "1");
					} else {
						updateGrowthAge(currentDate);
					}
					
				} else if (type == 2) {
					//天自减
					currentDate = TimeUtils.getNearDay(currentDate, "-1");
					//判断是否到记录最前时间
					if (BabyUtil.compareDate(currentDate, BabyUtil.MinAge()) == -1) {
						// In prenatal mode the lower bound is BabyUtil.MinAge() instead of the
						// birthday.
						showCustomToast("预产期不能超过40周 ！");
						//加回来
						currentDate = TimeUtils.getNearDay(currentDate, "1");
					} else {
						updateGrowthAge(currentDate);
					}
					
				}
			}
		});
		
		/**
		 * 向后一天
		 */
		btn_growth_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Post-birth dates stop at BabyUtil.MaxAge(); a compareDate result of 1 undoes the
				// step.
				if (type == 1) {
					//天自增
					currentDate = TimeUtils.getNearDay(currentDate, "1");
					//判断是否到记录最后时间
					if (BabyUtil.compareDate(currentDate, BabyUtil.MaxAge()) == 1) {
						showCustomToast("宝宝年龄已经超过7岁!");
						//减回来
						currentDate = TimeUtils.getNearDay(currentDate, "-1");
					} else {
						updateGrowthAge(currentDate);
						
					}
					
					
				} else if (type == 2) {
					//天自增
					currentDate = TimeUtils.getNearDay(currentDate, "1");
					//获得生日的前一天
					String beforeBirthday = TimeUtils.getNearDay(MyApplication.birthDay, "-1");
					//判断是否到记录最后时间
					if (BabyUtil.compareDate(currentDate, beforeBirthday) == 1) {
						// Prenatal dates stop at the day before the birthday. type is not
						// recomputed while stepping, so the mode fixed at load stays.
						showCustomToast("时间只能为当天之前时间！");
						//减回来
						currentDate = TimeUtils.getNearDay(currentDate, "-1");
					} else {
						updateGrowthAge(currentDate);
					}
					
				}
			}
		});
	}
	
	private void initGrowingView() {
		// recordId and recordType default to 0 when the intent lacks them. Both go unchanged to
		// getGrowingForEdit and later to editGrowing.
		recordId = getIntent().getIntExtra("recordId", 0);
		recordType = getIntent().getIntExtra("recordType", 0);
		todayDate = TimeUtils.getStringDateShort();
		
		back.setVisibility(View.VISIBLE);
		header_title.setVisibility(View.VISIBLE);
		confirm.setVisibility(View.VISIBLE);
		
		header_title.setText("编辑成长记录");
		
		// All five items start unticked, so confirm refuses to submit until the user ticks at
		// least one, even though the loaded values are shown.
		selectedMap = new HashMap<String, Boolean>();
		selectedMap.put("height", false);
		selectedMap.put("weight", false);
		selectedMap.put("hc", false);
		selectedMap.put("neck", false);
		selectedMap.put("femur", false);
			
		addRecordModel = new AddRecordModel(this);
		// The listener is registered before the request so that the GET_GROWING_EDIT response
		// reaches OnMessageResponse.
		addRecordModel.addResponseListener(this);
		addRecordModel.getGrowingForEdit(recordId, recordType);
	}
	
	
	
	
	/**
	 * 设置年龄（岁月）
	 */
	private void updateGrowthAge(String currentDate) {
		//生日时间
		if (!MyApplication.birthDay.isEmpty()) {
			// When MyApplication.birthDay is empty, birthdaydate keeps its previous value, which
			// is then split below.
			birthdaydate = MyApplication.birthDay;
		}
		
		//计算减法获取到整数的天数
		day = BabyUtil.betweenDay(currentDate);
		
		// Post-birth mode shows the age as years, months and days.
		if (type == 1) {
			layout_growth_birth.setVisibility(View.VISIBLE);
			layout_growth_unbirth.setVisibility(View.GONE);
			
			//拆分当前时间
			String[] currentArr = currentDate.split("-");
			// currentDate must be a hyphen-separated year-month-day with numeric parts, or
			// parseInt throws.
			int n_year = Integer.parseInt(currentArr[0]);
			int n_month = Integer.parseInt(currentArr[1]);
			int n_day = Integer.parseInt(currentArr[2]);
			
			//拆分出生时间
			String[] birthdayArr = birthdaydate.split("-");
			int b_year = Integer.parseInt(birthdayArr[0]);
			int b_month = Integer.parseInt(birthdayArr[1]);
			int b_day = Integer.parseInt(birthdayArr[2]);
			
			int growday;
			int growmonth;
			int growyear;
			// Days count inclusively. For example, with birthday 2020-03-15 and date 2021-05-20:
			// growday = 20-15+1 = 6, growmonth = 5-3 = 2, growyear = 1.
			if (n_day >= b_day) {
				growday = n_day - b_day + 1;
				if (n_month >= b_month) {
					growmonth = n_month - b_month;
				} else {
					growmonth = n_month - b_month + 12;
					n_year = n_year - 1;
				}
				growyear = n_year - b_year;
			} else {
				//出生当月的天数
				Log.i("Api", "生日的天数：" + TimeUtils.calDayByYearAndMonth(b_year + "", b_month + ""));
				// Borrow case: the days of the birth month are counted from the birth day, then
				// today's day is added, and one month is taken back. For example, birthday
				// 2020-03-15 and date 2021-02-10, if the call returns 31: growday = 31-15+1+10 =
				// 27, growmonth = 2-3+12-1 = 10, and the year drops to 2020, so growyear = 0.
				growday = TimeUtils.calDayByYearAndMonth(b_year + "", b_month + "") - b_day + 1 + n_day;
				if (n_month - 1 >= b_month) {
					growmonth = n_month - b_month - 1;
				} else {
					growmonth = n_month - b_month + 12 - 1;
					n_year = n_year - 1;
				}
				growyear = n_year - b_year;
			}
			
			// A zero part hides its whole group. A two-digit value is split into tens and units
			// views, and a one-digit value hides the tens view.
			if (growyear == 0) {
				layout_growth_age.setVisibility(View.GONE);
				age_growth_str.setVisibility(View.GONE);
			} else if (growyear >= 10) {
				layout_growth_age.setVisibility(View.VISIBLE);
				age_growth_str.setVisibility(View.VISIBLE);
				age_growth_s.setVisibility(View.VISIBLE);
				age_growth_g.setVisibility(View.VISIBLE);
				String yearStr = String.valueOf(growyear);
				String shiwei = yearStr.substring(0, 1);
				String gewei = yearStr.substring(1, 2);
				age_growth_s.setText(shiwei);
				age_growth_g.setText(gewei);
			} else if (growyear < 10) {
				layout_growth_age.setVisibility(View.VISIBLE);
				age_growth_str.setVisibility(View.VISIBLE);
				age_growth_s.setVisibility(View.GONE);
				age_growth_g.setVisibility(View.VISIBLE);
				age_growth_g.setText(growyear + "");
			}
			
			if (growmonth == 0) {
				layout_growth_month.setVisibility(View.GONE);
				month_growth_str.setVisibility(View.GONE);
			} else if (growmonth >= 10) {
				layout_growth_month.setVisibility(View.VISIBLE);
				month_growth_str.setVisibility(View.VISIBLE);
				month_growth_s.setVisibility(View.VISIBLE);
				month_growth_g.setVisibility(View.VISIBLE);
				String monthStr = String.valueOf(growmonth);
				String shiwei = monthStr.substring(0, 1);
				String gewei = monthStr.substring(1, 2);
				month_growth_s.setText(shiwei);
				month_growth_g.setText(gewei);
			} else if (growmonth < 10) {
				layout_growth_month.setVisibility(View.VISIBLE);
				month_growth_str.setVisibility(View.VISIBLE);
				month_growth_s.setVisibility(View.GONE);
				month_growth_g.setVisibility(View.VISIBLE);
				month_growth_g.setText(growmonth + "");
			}
			
			if (growday == 0) {
				layout_growth_day.setVisibility(View.GONE);
				day_growth_str.setVisibility(View.GONE);
			} else if (growday >= 10) {
				layout_growth_day.setVisibility(View.VISIBLE);
				day_growth_str.setVisibility(View.VISIBLE);
				day_growth_s.setVisibility(View.VISIBLE);
				day_growth_g.setVisibility(View.VISIBLE);
				String dayStr = String.valueOf(growday);
				String shiwei = dayStr.substring(0, 1);
				String gewei = dayStr.substring(1, 2);
				day_growth_s.setText(shiwei);
				day_growth_g.setText(gewei);
			} else if (growday < 10) {
				layout_growth_day.setVisibility(View.VISIBLE);
				day_growth_str.setVisibility(View.VISIBLE);
				day_growth_s.setVisibility(View.GONE);
				day_growth_g.setVisibility(View.VISIBLE);
				day_growth_g.setText(growday + "");
			}

		} else if (type == 2) {
			layout_growth_birth.setVisibility(View.GONE);
			layout_growth_unbirth.setVisibility(View.VISIBLE);
			
			// day is negated for display. A result of one to three characters fills the digit
			// views, and any other length leaves them as they were. For example, day -123 shows 1,
			// 2 and 3 in the hundreds, tens and units views.
			String daystr = String.valueOf(-day);
			if (daystr.length() == 3) {
				days_growth_b.setVisibility(View.VISIBLE);
				days_growth_s.setVisibility(View.VISIBLE);
				days_growth_g.setVisibility(View.VISIBLE);
				String baiwei = daystr.substring(0, 1);
				String shiwei = daystr.substring(1, 2);
				String gewei = daystr.substring(2, 3);
				days_growth_b.setText(baiwei);
				days_growth_s.setText(shiwei);
				days_growth_g.setText(gewei);
			} else if (daystr.length() == 2) {
				days_growth_b.setVisibility(View.GONE);
				days_growth_s.setVisibility(View.VISIBLE);
				days_growth_g.setVisibility(View.VISIBLE);
				String shiwei = daystr.substring(0, 1);
				String gewei = daystr.substring(1, 2);
				days_growth_s.setText(shiwei);
				days_growth_g.setText(gewei);
			} else if (daystr.length() == 1) {
				days_growth_b.setVisibility(View.GONE);
				days_growth_s.setVisibility(View.GONE);
				days_growth_g.setVisibility(View.VISIBLE);
				days_growth_g.setText(daystr);
			}

		} 
		
	}



	/**
	 * 基础类处理返回数据
	 */
	@Override
	public void OnMessageResponse(String url, String tag, JSONObject jo, AjaxStatus status) throws JSONException {
		// The load response fills all five measurements from the record, parsing each string as a
		// float, whichever mode ends up shown.
		if(tag == Constant.GET_GROWING_EDIT){
			
			dateTime = jo.optString("dateTime");
			heights = jo.optString("height");
			height = Float.parseFloat(heights);
			weights = jo.optString("weight");
			weight = Float.parseFloat(weights);
			hcs = jo.optString("headcirc"); 
			hc = Float.parseFloat(hcs);
			necks = jo.optString("BPD"); 
			neck = Float.parseFloat(necks);
			femurs = jo.optString("FL"); 
			femur = Float.parseFloat(femurs);
					
			//当前插入记录时间
			currentDate = TimeUtils.getDateShort(dateTime);
			// BabyUtil.checkType on the record date picks the mode: true means post-birth (type 1)
			// and false means prenatal (type 2). updateGrowthAge runs after this because it
			// branches on type.
			if (BabyUtil.checkType(currentDate)) {
				type = 1;
			} else {
				type = 2;
			}
			updateGrowthAge(currentDate);
			
			// Post-birth keeps currentTab at its initial 1. Unused tabs are made INVISIBLE rather
			// than GONE.
			if (type == 1) {
				//显示
	            radio_height.setVisibility(View.VISIBLE);
	            radio_weight.setVisibility(View.VISIBLE);
	            radio_hc.setVisibility(View.INVISIBLE);
	            radio_neck.setVisibility(View.INVISIBLE);
	            radio_femur.setVisibility(View.INVISIBLE);
	            
	            //选中
	            radio_height.setChecked(true);
	            radio_weight.setChecked(false);
	            radio_hc.setChecked(false);
	            radio_neck.setChecked(false);
	            radio_femur.setChecked(false);
	            
	            //显示
	            ruler.setVisibility(View.VISIBLE);
	            selectWeight.setVisibility(View.GONE);
	            
	            //数据赋值
	            ruler.reset(35, 18, 2, 157, height);
	            textWeight.setText(String.valueOf(height));
	            danwei.setText("cm");
			} else if (type == 2) {
				//显示
	            radio_height.setVisibility(View.INVISIBLE);
	            radio_weight.setVisibility(View.INVISIBLE);
	            radio_hc.setVisibility(View.VISIBLE);
	            radio_neck.setVisibility(View.VISIBLE);
	            radio_femur.setVisibility(View.VISIBLE);
	            
	            //选中
	            radio_height.setChecked(false);
	            radio_weight.setChecked(false);
	            radio_hc.setChecked(true);
	            radio_neck.setChecked(false);
	            radio_femur.setChecked(false);
	            
	            //显示
	            ruler.setVisibility(View.VISIBLE);
	            selectWeight.setVisibility(View.GONE);
	            
	            //数据赋值
	            currentTab = 3;
	            // Prenatal starts on head circumference. currentTab is moved to 3 before the text
	            // is filled, so the TextWatcher checks the value against the head circumference
	            // range.
	            ruler.reset(35, 18, 2, 42, hc);
	            textWeight.setText(String.valueOf(hc));
	            danwei.setText("cm");
			}
			
		} else if (tag == Constant.EDIT_GROWING) {
			//编辑成功后关闭
			finish();
		}
	}
	
	/**
	 * 监听weight数据变化
	 */
	@Override
	public void onGetWeight(float pickedWeight) {
		// A picker value replaces weight only when the change was not a typed edit. The flag is
		// cleared on every call, so only the first callback after typing is skipped.
		if (!isEdit) {
			textWeight.setText(pickedWeight + "");
			weight = pickedWeight;
		}
		isEdit = false;
	}
	
	
}
