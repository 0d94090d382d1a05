/*
 * Edits or deletes the baby selected by MyApplication.babyId. init opens the date picker at
 * MyApplication.birthDay and asks BabyModel for the baby's details. The BABY_INFO reply fills the
 * name, birthday, sex checkboxes and photo, and keeps the record for later edits. The user picks a
 * sex with three checkboxes that behave like radio buttons, a date with a managed date dialog, and
 * a photo through crop results that become a base64 string. Confirm sends editBaby and the delete
 * dialog sends deleteBaby; their replies close the screen with RESULT_OK.
 */
package com.taltaria.babyrecord.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.taltaria.babyrecord.BusinessResponse;
import com.taltaria.babyrecord.Constant;
import com.taltaria.babyrecord.MyApplication;
import com.taltaria.babyrecord.R;
import com.taltaria.babyrecord.model.BabyModel;
import com.taltaria.babyrecord.table.BABYINFO;
import com.taltaria.babyrecord.view.RoundImageView;

import org.json.JSONException;
import org.json.JSONObject;

public class MyBabyActivity extends BaseActivity implements BusinessResponse{
	public TextView header_title,confirm;
	public  ImageView back;
	ImageView delete_baby ;
    /**
     * Holds one of the three sex labels. The default matches the boy box that init checks, and a
     * loaded record overwrites it.
     */
    String sex  = "男";
    /**
     * Stays empty until a crop result is encoded; an empty value at confirm means the existing
     * picture is sent instead.
     */
    String pic  = "";
    RoundImageView addBabyIcon;
	ImageLoader imageLoader = ImageLoader.getInstance();
	private BabyModel babyModel;
	BABYINFO babyinfo;
	EditText baby_name;
	TextView date_str;
	CheckBox boy_baby,girl_baby,unknown;
	static final int DATE_DIALOG = 1;
	/**
	 * Month is zero-based, as DatePicker expects; updateDisplay adds 1 back when showing it.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mybaby);
		findViewById();
		setListener();
		init();
	}
	
	private void findViewById() {
		back = (ImageView)findViewById(R.id.leftButton);
		header_title = (TextView)findViewById(R.id.headerTitle);
		confirm = (TextView)findViewById(R.id.rightButton);
		addBabyIcon = (RoundImageView)findViewById(R.id.baby_header);
		date_str =(TextView)findViewById(R.id.date_str); 
		
		baby_name= (EditText)findViewById(R.id.baby_name);
		boy_baby = (CheckBox) findViewById(R.id.boy_baby);
		girl_baby = (CheckBox) findViewById(R.id.girl_baby);
		unknown = (CheckBox) findViewById(R.id.unknown);
		delete_baby = (ImageView) findViewById(R.id.delete_baby);
		
	}

	private void setListener() {
		// Each box checks itself and clears the other two, so clicking an already checked box
		// keeps it checked.
		boy_baby.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				boy_baby.setChecked(true);
				girl_baby.setChecked(false);
				unknown.setChecked(false);
				sex="男";
			}
		});
		girl_baby.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				boy_baby.setChecked(false);
				girl_baby.setChecked(true);
				unknown.setChecked(false);
				sex = "女";
			}
		});
		unknown.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				boy_baby.setChecked(false);
				girl_baby.setChecked(false);
				unknown.setChecked(true);
				sex="未知";
			}
		});
		// The screen returns RESULT_OK even when nothing was changed.
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				  Intent intent = new Intent();
					setResult(RESULT_OK,intent);
				finish();
			}
		});
		confirm.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String name = baby_name.getText().toString().trim();
				String datestr = date_str.getText().toString().trim();
				// babyinfo is set only by a BABY_INFO response with status 1; without it there is
				// nothing loaded to edit.
				if (babyinfo == null) {
					return;
				}
				// Without a new crop, the loaded picture address babyinfo.pic is converted through
				// imgToBase64. Since pic then stays set, a second confirm does not convert it
				// again.
				if(pic.isEmpty()){
					pic = imgToBase64(babyinfo.pic, null, "");
				}
				// The birthday is sent as the text on screen: either the loaded birthDay or
				// updateDisplay's unpadded form. For example, 2020, month index 2 and day 5 is
				// sent as "2020-3-5".
				babyModel.editBaby(MyApplication.babyId, name, datestr, sex, pic);
				
			}
		});
		addBabyIcon.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
			dialog();
			}
		});
		delete_baby.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialogDelete();
			}
		});
		date_str.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 showDialog(DATE_DIALOG);
			}
		});
	}

	/**
	 * Asks for confirmation first; deleteBaby is sent only from the positive button, and its reply
	 * is handled in the DELETE_BABY branch.
	 */
	public void dialogDelete()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this); 
		builder.setTitle("删除宝宝")
			.setMessage("您确定删除宝宝吗？")
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
                   dialog.dismiss();
				   babyModel.deleteBaby(MyApplication.babyId);			
				}
			})
			.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				  dialog.dismiss();
				}
			}).create();
		builder.show();
	}
	
	private void init(){
		back.setVisibility(View.VISIBLE);
		header_title.setVisibility(View.VISIBLE);
		header_title.setText("我的宝宝");
		confirm.setVisibility(View.VISIBLE);
		 // Requires birthDay in year-month-day form with three numeric parts. For example,
		 // "2020-03-05" gives mYear 2020, mMonth 2 and mDay 5; any other form throws during
		 // parsing.
		 String[] birthdayArr =  MyApplication.birthDay.split("-");
		 mYear = Integer.parseInt(birthdayArr[0]);
		 mMonth = Integer.parseInt(birthdayArr[1]) - 1;
		 mDay = Integer.parseInt(birthdayArr[2]);
		
		boy_baby.setChecked(true);
		girl_baby.setChecked(false);
		unknown.setChecked(false);
		babyModel     = new BabyModel(this);
		babyModel.addResponseListener(this);
		// Requested after the listener is added, so the BABY_INFO reply fills the form.
		babyModel.getBabyInfo();
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DATE_DIALOG:
			return new DatePickerDialog(this, mDateSetListener, mYear, mMonth,
					mDay);
		}
		return null;
	}
	
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) {
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			updateDisplay();
		}
	};
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case DATE_DIALOG:
			((DatePickerDialog) dialog).updateDate(mYear, mMonth, mDay);
			break;
		}
	}
	
	private void updateDisplay() {
		date_str.setText(new StringBuilder().append(mYear).append("-")
				.append(mMonth + 1).append("-").append(mDay));
	}
	
	 /**
	  * Request code 2 is the gallery and 1 the camera; both hand an image uri to crop, and the
	  * camera uses imageUri, which this class does not declare. Code 3 returns the cropped bitmap
	  * in the "data" extra, which is shown and encoded into pic.
	  */
	 @Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		    super.onActivityResult(requestCode, resultCode, data);

		    // 结果码为成功时
		    if (RESULT_OK == resultCode) {

		        switch (requestCode) {
		        case 2:// 相册
		            if (data != null) {
		                Uri uri = data.getData();
		                crop(uri);
		            }
		            break;
		        case 1:// 相机
		            crop(imageUri);
		            break;
		        case 3:// 裁剪
		            if (data != null) {
		                Bitmap bitmap = data.getParcelableExtra("data");
		                addBabyIcon.setImageBitmap(bitmap);
		                pic = imgToBase64("", bitmap, "");
		            }
		            break;
		        }
		    }
		}
	 @Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void OnMessageResponse(String url, String tag, JSONObject jo,
			AjaxStatus status) throws JSONException {
		if(tag == Constant.BABY_INFO){
			int STATUS = jo.optInt("status");
			if (STATUS == 1) {
				babyinfo = babyModel.babyinfo;
				imageLoader.displayImage(babyinfo.pic, addBabyIcon,MyApplication.option);
				baby_name.setText(babyinfo.name);
				date_str.setText(babyinfo.birthDay);
				sex = babyinfo.sex;
				// Any sex value other than the two known labels selects the unknown box.
				if(sex.equals("男")){
					boy_baby.setChecked(true);
					girl_baby.setChecked(false);
					unknown.setChecked(false);
				}else if(sex.equals("女")){
					boy_baby.setChecked(false);
					girl_baby.setChecked(true);
					unknown.setChecked(false);
				}else {
					boy_baby.setChecked(false);
					girl_baby.setChecked(false);
					unknown.setChecked(true);
				}
			}
		}else if(tag == Constant.EDIT_BABY){
			// The status field is not read here; any EDIT_BABY reply shows the toast and closes
			// the screen.
			showCustomToast("修改成功");
			  Intent intent = new Intent();
				setResult(RESULT_OK,intent);
			finish();
		}else if(tag == Constant.DELETE_BABY){
			int STATUS = jo.optInt("status");
			if (STATUS == 1) {
				// Clears the selected baby and lowers the shared baby count by one before
				// returning RESULT_OK.
				MyApplication.babyId = 0;
				MyApplication.babySize-=1;
				showCustomToast("删除成功");
				  Intent intent = new Intent();
					setResult(RESULT_OK,intent);
				finish();
			}
		}
	}

}
