/*
 * Collects a new baby's nickname, birth or due date, sex and an optional cropped photo, and
 * submits them through BabyModel.addBaby. Three checkboxes act as a single choice and keep the sex
 * string in step. A date picker dialog writes the chosen date into the date field. Image results
 * from the gallery, camera and crop steps come back through onActivityResult and end as a Base64
 * string in pic. The server reply arrives in OnMessageResponse, which closes the activity with
 * result code 1, while the back button closes it with result code 2.
 */
package com.taltaria.babyrecord.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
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
import com.taltaria.babyrecord.BusinessResponse;
import com.taltaria.babyrecord.Constant;
import com.taltaria.babyrecord.MyApplication;
import com.taltaria.babyrecord.R;
import com.taltaria.babyrecord.model.BabyModel;
import com.taltaria.babyrecord.view.RoundImageView;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class AddBabyActivity extends BaseActivity implements BusinessResponse{
	public ImageView back,confirm;
 	RoundImageView addBabyIcon;
 	CheckBox boy_baby,girl_baby,unknown;
 	EditText baby_name,date_str;
 	
 	private BabyModel babyModel;
 	public TextView header_title;
	/**
	 * Date preselected in the picker and shown in the field; mMonth is zero-based as Calendar and
	 * DatePicker use it, and init seeds all three with today.
	 */
	private int mYear,mMonth,mDay;
	/**
	 * Matches the boy checkbox that init checks, so submitting without touching the checkboxes
	 * sends this value.
	 */
	String sex="男";
	/**
	 * Base64 photo set after a crop; stays empty when no photo is chosen and is then sent as is.
	 */
	String pic="";
	
 	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addbaby);
 		// Views must be looked up before setListener attaches listeners to them; init then sets
 		// their starting state.
 		findViewById();
 		setListener();
 		init();
	}
 
	private void findViewById() {
		back = (ImageView) findViewById(R.id.leftButton);
		header_title=(TextView)findViewById(R.id.headerTitle);
		confirm = (ImageView)findViewById(R.id.rightButton);
		addBabyIcon = (RoundImageView)findViewById(R.id.baby_header);
		date_str=(EditText)findViewById(R.id.date_str);
		baby_name=(EditText)findViewById(R.id.baby_name);
		
		boy_baby = (CheckBox)findViewById(R.id.boy_baby);
		girl_baby = (CheckBox)findViewById(R.id.girl_baby);
		unknown = (CheckBox)findViewById(R.id.unknown);
 	}
	
	private void setListener() {
		// Each of the three handlers checks its own box and clears the other two, so exactly one
		// stays checked even when an already checked box is tapped, and it sets sex to the
		// matching label.
		boy_baby.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				boy_baby.setChecked(true);
				girl_baby.setChecked(false);
				unknown.setChecked(false);
				sex = "男";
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
				sex = "未知";
			}
		});
		
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			 	Intent intent = new Intent();
			  	// Result code 2 tells the caller no baby was added; success returns 1 from
			  	// OnMessageResponse.
			  	setResult(2, intent);
			 	finish();
			}
		});
		
		confirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The name is checked before the date, so with both empty only the name toast
				// shows; whitespace-only input counts as empty after trim.
				String name = baby_name.getText().toString().trim();
				if(name.isEmpty()){
					showCustomToast("宝宝昵称不能为空");
					
				}
				else{
					String datestr = date_str.getText().toString().trim();
					if(datestr.isEmpty()){
						
						showCustomToast("宝宝生日或预产期不能为空");
 					}
					else{
						
						// A new model is built and registered on each tap that passes both checks,
						// so its reply reaches this activity's OnMessageResponse.
						babyModel = new BabyModel(AddBabyActivity.this);
						babyModel.addResponseListener(AddBabyActivity.this);
						babyModel.addBaby(name, datestr, sex, pic);
 					}
				}
 			}
		});
		
		addBabyIcon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog();
			}
		});
		
		// Tapping the date field opens the date picker.
		setDialogOnClickListener(R.id.date_str, DATE_DIALOG);
		
	}
	
	private void init() {
  		back.setVisibility(View.VISIBLE);
		header_title.setVisibility(View.VISIBLE);
		confirm.setVisibility(View.VISIBLE);
 		
		header_title.setText("添加宝宝");
 		
		final Calendar c = Calendar.getInstance();
    	mYear = c.get(Calendar.YEAR);
    	mMonth = c.get(Calendar.MONTH);
    	mDay = c.get(Calendar.DAY_OF_MONTH);
    	
    	boy_baby.setChecked(true);
		girl_baby.setChecked(false);
		unknown.setChecked(false);
    	
  	}
	
	static final int DATE_DIALOG = 1;
	private void setDialogOnClickListener(int buttonId,
			final int dialogId) {
		EditText b = (EditText) findViewById(buttonId);
 		b.setOnClickListener(new View.OnClickListener() {
 
					@Override
					public void onClick(View v) {
						showDialog(dialogId);
 
					}
				});
	}
	
 	@Override
	protected Dialog onCreateDialog(int id) {
 
		// Ids other than DATE_DIALOG return null.
		Dialog dialog=null;
 		switch (id) {
		case DATE_DIALOG:
			dialog = new DatePickerDialog(this, mDateSetListener, mYear, mMonth, mDay);
		    break;
		}
		 
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// onCreateDialog builds a dialog only once per id, so it is reset here before each showing
		// to the latest mYear, mMonth and mDay.
		switch (id) {
		case DATE_DIALOG:
			((DatePickerDialog) dialog).updateDate(mYear, mMonth, mDay);
			break;
		}
	}

	private DatePickerDialog.OnDateSetListener mDateSetListener =
        new DatePickerDialog.OnDateSetListener() {

            public void onDateSet(DatePicker view, int year, 
                                  int monthOfYear, int dayOfMonth) {
                mYear = year;
                mMonth = monthOfYear;
                mDay = dayOfMonth;
                updateDisplay();
            }
        };

  	    private void updateDisplay() {
		    // Adds 1 to the zero-based month and does not pad, so year Y, monthOfYear 0, day 5
		    // shows as Y-1-5.
		    date_str.setText(new StringBuilder().append(mYear).append("-")
		        .append(mMonth + 1).append("-").append(mDay));
	    }
  	    
  	    @Override
  	    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
  	    	super.onActivityResult(requestCode, resultCode, data);
  	     
  	    	// picked from gallery
  	    	if (requestCode == 2) {
  	    		// A gallery result is cropped whenever an Intent comes back, whatever the result
  	    		// code.
  	    		if ( data!=null) {
  	    			Uri uri = data.getData();
  	    			crop(uri);
  	    		}
  	    		 
  	    	}

  	    	// taken with camera
  	    	else if (requestCode == 1 && resultCode == RESULT_OK) {
  	   
  	    		// Camera results are cropped only on RESULT_OK, from imageUri rather than from the
  	    		// returned Intent.
  	    		crop(imageUri);
	   
  	    	} 
  	   
  	    	// cropped result
  	    	else if (requestCode == 3) {
  	    		 
  	    		if (data != null) {

  	    			// The crop result carries its bitmap in the data extra; it is shown in the
  	    			// round header and kept as Base64 in pic for the next submit.
  	    			Bitmap bitmap = data.getParcelableExtra("data"); 
 
  	    			addBabyIcon.setImageBitmap(bitmap);
  	    	     
  	    			pic = imgToBase64("", bitmap, "");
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
			
		// On status 1 the returned babyId and the flags are stored in MyApplication before closing
		// with result 1; any other status leaves the activity open with no message.
		if (tag == Constant.ADD_BABY) {
					
 					if (jo.optInt("status") == 1) {

 						MyApplication.babyId = jo.optInt("babyId");	
 						MyApplication.hasBaby = true;
 						MyApplication.isNetHome = true;
 						
					    Intent intent = new Intent();
					    setResult(1, intent);
					    finish();
 					}
			}
		}
}
