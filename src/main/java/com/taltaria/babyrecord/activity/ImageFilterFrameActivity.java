/*
 * Lets the user put one of twenty frame images from the app's assets around a photo, add a
 * caption, and upload the result through AddRecordModel.addFast. onCreate binds the views,
 * attaches listeners, then runs init, which takes the shared bitmap from MyApplication.fastPhoto
 * as the unframed base and shows it in a square preview. Each frame button draws its asset onto
 * that base and records which frame was picked in mFrameId; the confirm button then sends either
 * the base or the framed bitmap as a one-element JSON array. The retake button starts the camera,
 * whose result goes to cropfast, and a later result with request code 3 replaces the base photo.
 * The activity finishes when the add reply arrives, when the user confirms the cancel dialog, or
 * when any activity result is not RESULT_OK.
 */
package com.taltaria.babyrecord.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.callback.AjaxStatus;
import com.taltaria.babyrecord.BusinessResponse;
import com.taltaria.babyrecord.Constant;
import com.taltaria.babyrecord.MyApplication;
import com.taltaria.babyrecord.R;
import com.taltaria.babyrecord.model.AddRecordModel;
import com.taltaria.babyrecord.utils.PhotoUtil;
import com.taltaria.babyrecord.utils.TimeUtils;

import java.io.File;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 照片编辑_添加相框
 */
public class ImageFilterFrameActivity extends BaseActivity implements BusinessResponse{
	/**
	 * Zero means no frame has been applied; 1 to 20 is the last frame button pressed. The confirm
	 * button uses it to choose between mOldBitmap and mNewBitmap.
	 */
	private int mFrameId = 0;
	private TextView mCancel;
	private ImageView mDetermine;
	private ImageView mDisplay;
	/**
	 * Unframed base photo. Every frame is drawn onto this bitmap and never onto mNewBitmap, so
	 * pressing frame 1 and then frame 3 gives a photo with only frame 3.
	 */
	private Bitmap mOldBitmap;
	/**
	 * Latest framed result. It is only sent while mFrameId is non-zero.
	 */
	private Bitmap mNewBitmap;
	private ImageButton mFrame_1;
	private ImageButton mFrame_2;
	private ImageButton mFrame_3;
	private ImageButton mFrame_4;
	private ImageButton mFrame_5;
	private ImageButton mFrame_6;
	private ImageButton mFrame_7;
	private ImageButton mFrame_8;
	private ImageButton mFrame_9;
	private ImageButton mFrame_10;
	private ImageButton mFrame_11;
	private ImageButton mFrame_12;
	private ImageButton mFrame_13;
	private ImageButton mFrame_14;
	private ImageButton mFrame_15;
	private ImageButton mFrame_16;
	private ImageButton mFrame_17;
	private ImageButton mFrame_18;
	private ImageButton mFrame_19;
	private ImageButton mFrame_20;
	/**
	 * Created in init, so it is only ready once onCreate has finished. The confirm listener reads
	 * it at click time, not when the listener is registered.
	 */
	private AddRecordModel addRecordModel;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_imagefilter_frame);
		findViewById();
		setListener();
		init();
	}

	/**
	 * Caption field. Its text is trimmed and sent as the record content.
	 */
	EditText photo_content;
	ImageView btn_repet;
	/**
	 * Takes no arguments, so it overloads Activity.findViewById(int). The calls inside it resolve
	 * to the int version.
	 */
	private void findViewById() {
		mCancel = (TextView) findViewById(R.id.imagefilter_frame_cancel);
		mDetermine = (ImageView) findViewById(R.id.imagefilter_frame_determine);
		mDisplay = (ImageView) findViewById(R.id.imagefilter_frame_display);
		mFrame_1 = (ImageButton) findViewById(R.id.imagefilter_frame_frame1);
		mFrame_2 = (ImageButton) findViewById(R.id.imagefilter_frame_frame2);
		mFrame_3 = (ImageButton) findViewById(R.id.imagefilter_frame_frame3);
		mFrame_4 = (ImageButton) findViewById(R.id.imagefilter_frame_frame4);
		mFrame_5 = (ImageButton) findViewById(R.id.imagefilter_frame_frame5);
		mFrame_6 = (ImageButton) findViewById(R.id.imagefilter_frame_frame6);
		mFrame_7 = (ImageButton) findViewById(R.id.imagefilter_frame_frame7);
		mFrame_8 = (ImageButton) findViewById(R.id.imagefilter_frame_frame8);
		mFrame_9 = (ImageButton) findViewById(R.id.imagefilter_frame_frame9);
		mFrame_10 = (ImageButton) findViewById(R.id.imagefilter_frame_frame10);
		mFrame_11 = (ImageButton) findViewById(R.id.imagefilter_frame_frame11);
		mFrame_12 = (ImageButton) findViewById(R.id.imagefilter_frame_frame12);
		mFrame_13 = (ImageButton) findViewById(R.id.imagefilter_frame_frame13);
		mFrame_14 = (ImageButton) findViewById(R.id.imagefilter_frame_frame14);
		mFrame_15 = (ImageButton) findViewById(R.id.imagefilter_frame_frame15);
		mFrame_16 = (ImageButton) findViewById(R.id.imagefilter_frame_frame16);
		mFrame_17 = (ImageButton) findViewById(R.id.imagefilter_frame_frame17);
		mFrame_18 = (ImageButton) findViewById(R.id.imagefilter_frame_frame18);
		mFrame_19 = (ImageButton) findViewById(R.id.imagefilter_frame_frame19);
		mFrame_20 = (ImageButton) findViewById(R.id.imagefilter_frame_frame20);
		photo_content = (EditText) findViewById(R.id.photo_content);
		btn_repet = (ImageView) findViewById(R.id.btn_repet);
	}
	
	private void setListener() {
		// Enforces Constant.TEXT_MAX on the caption. After each change, if the text is too long,
		// it removes the range from one character before the selection start up to the selection
		// end. With no selection that is the character just typed: a cursor at 141 deletes index
		// 140 only.
		photo_content.addTextChangedListener(new TextWatcher() {
			  private CharSequence temp;  
			  private int selectionStart ;  
			  private int selectionEnd ; 
			    
			  @Override  
			  public void beforeTextChanged(CharSequence s, int start, int count,int after) {  
			    
			      // temp is what the length check in afterTextChanged reads.
			      temp = s;  
			  }  
			  @Override  
			  public void onTextChanged(CharSequence s, int start, int before,int count) {  
			    
			  }  
			  @Override  
			  public void afterTextChanged(Editable s) {  
				    
			      // The selection is read before the delete so the cursor can be put back
			      // afterwards.
			      selectionStart = photo_content.getSelectionStart();  
			      selectionEnd = photo_content.getSelectionEnd();  
			      if (temp.length() > Constant.TEXT_MAX) {  
			    	  showCustomToast("不能超出140字数");
			          s.delete(selectionStart - 1 , selectionEnd);
			          int tempSelection = selectionStart ; 
			          // Setting the text again runs this watcher once more. setSelection then puts
			          // the cursor at the start position read before the delete.
			          photo_content.setText(s);  
			          photo_content.setSelection(tempSelection);  
			      }  
			    
			  }  
			});  
		mCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancel asks for confirmation instead of closing the screen at once.
				backDialog();

			}
		});
		
		
		btn_repet.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				fastPhoto();
			}
		});
		
		// Both branches build the same payload, [{"pic": <string from imgToBase64>}], and differ
		// only in which bitmap they encode. If a JSONException is thrown, the array is sent as it
		// stands.
		mDetermine.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(mFrameId == 0){
					JSONArray jsonarray = new JSONArray();
					try {
						JSONObject jsonObj = new JSONObject();
						String img = imgToBase64("", mOldBitmap, "");
						jsonObj.put("pic", img);
						jsonarray.put(jsonObj);
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
					String imgs = jsonarray.toString();
					String content = photo_content.getText().toString().trim();
					// Upload time, taken at the moment of the click.
					String time = TimeUtils.getStringDateLong();
					// Uses the baby id held statically in MyApplication. The reply arrives in
					// OnMessageResponse because init registered this activity as a listener.
					addRecordModel.addFast(MyApplication.babyId, content, imgs, time);
				}else{
					JSONArray jsonarray = new JSONArray();
					try {
						JSONObject jsonObj = new JSONObject();
						
						String img = imgToBase64("", mNewBitmap, "");
						jsonObj.put("pic", img);
						jsonarray.put(jsonObj);
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
					String imgs = jsonarray.toString();
					String content = photo_content.getText().toString().trim();
					String time = TimeUtils.getStringDateLong();
					addRecordModel.addFast(MyApplication.babyId, content, imgs, time);
				}
			}
		});

		// Every frame button follows this pattern: set mFrameId, decode assets/frame/N.png,
		// combine it with mOldBitmap through PhotoUtil.addBigFrame, and show the result. mFrameId
		// is assigned before the asset is opened, so it changes even when opening the asset throws
		// IOException.
		mFrame_1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mFrameId = 1;
				try {
					// The asset path is relative to the APK's assets folder. Button N always loads
					// frame/N.png.
					mNewBitmap = PhotoUtil.addBigFrame(mOldBitmap, BitmapFactory.decodeStream(getAssets().open("frame/1.png")));
					mDisplay.setImageBitmap(mNewBitmap);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});

		// Same pattern as frame 1, using frame/2.png.
		mFrame_2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mFrameId = 2;
				try {
					mNewBitmap = PhotoUtil.addBigFrame(mOldBitmap, BitmapFactory.decodeStream(getAssets().open("frame/2.png")));
					mDisplay.setImageBitmap(mNewBitmap);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});

		// Same pattern, using frame/3.png. The buttons up to frame 20 differ only in the number.
		mFrame_3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mFrameId = 3;
				try {
					mNewBitmap = PhotoUtil.addBigFrame(mOldBitmap, BitmapFactory.decodeStream(getAssets().open("frame/3.png")));
					mDisplay.setImageBitmap(mNewBitmap);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});

		mFrame_4.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mFrameId = 4;
				try {
					mNewBitmap = PhotoUtil.addBigFrame(mOldBitmap, BitmapFactory.decodeStream(getAssets().open("frame/4.png")));
					mDisplay.setImageBitmap(mNewBitmap);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});

		mFrame_5.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mFrameId = 5;
				try {
					mNewBitmap = PhotoUtil.addBigFrame(mOldBitmap, BitmapFactory.decodeStream(getAssets().open("frame/5.png")));
					mDisplay.setImageBitmap(mNewBitmap);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});

		mFrame_6.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mFrameId = 6;
				try {
					mNewBitmap = PhotoUtil.addBigFrame(mOldBitmap, BitmapFactory.decodeStream(getAssets().open("frame/6.png")));
					mDisplay.setImageBitmap(mNewBitmap);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});

		mFrame_7.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mFrameId = 7;
				try {
					mNewBitmap = PhotoUtil.addBigFrame(mOldBitmap, BitmapFactory.decodeStream(getAssets().open("frame/7.png")));
					mDisplay.setImageBitmap(mNewBitmap);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});

		mFrame_8.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mFrameId = 8;
				try {
					mNewBitmap = PhotoUtil.addBigFrame(mOldBitmap, BitmapFactory.decodeStream(getAssets().open("frame/8.png")));
					mDisplay.setImageBitmap(mNewBitmap);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});

		mFrame_9.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mFrameId = 9;
				try {
					mNewBitmap = PhotoUtil.addBigFrame(mOldBitmap, BitmapFactory.decodeStream(getAssets().open("frame/9.png")));
					mDisplay.setImageBitmap(mNewBitmap);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});

		mFrame_10.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mFrameId = 10;
				try {
					mNewBitmap = PhotoUtil.addBigFrame(mOldBitmap, BitmapFactory.decodeStream(getAssets().open("frame/10.png")));
					mDisplay.setImageBitmap(mNewBitmap);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});

		mFrame_11.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mFrameId = 11;
				try {
					mNewBitmap = PhotoUtil.addBigFrame(mOldBitmap, BitmapFactory.decodeStream(getAssets().open("frame/11.png")));
					mDisplay.setImageBitmap(mNewBitmap);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});

		mFrame_12.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mFrameId = 12;
				try {
					mNewBitmap = PhotoUtil.addBigFrame(mOldBitmap, BitmapFactory.decodeStream(getAssets().open("frame/12.png")));
					mDisplay.setImageBitmap(mNewBitmap);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});

		mFrame_13.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mFrameId = 13;
				try {
					mNewBitmap = PhotoUtil.addBigFrame(mOldBitmap, BitmapFactory.decodeStream(getAssets().open("frame/13.png")));
					mDisplay.setImageBitmap(mNewBitmap);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});

		mFrame_14.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mFrameId = 14;
				try {
					mNewBitmap = PhotoUtil.addBigFrame(mOldBitmap, BitmapFactory.decodeStream(getAssets().open("frame/14.png")));
					mDisplay.setImageBitmap(mNewBitmap);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});

		mFrame_15.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mFrameId = 15;
				try {
					mNewBitmap = PhotoUtil.addBigFrame(mOldBitmap, BitmapFactory.decodeStream(getAssets().open("frame/15.png")));
					mDisplay.setImageBitmap(mNewBitmap);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});

		mFrame_16.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mFrameId = 16;
				try {
					mNewBitmap = PhotoUtil.addBigFrame(mOldBitmap, BitmapFactory.decodeStream(getAssets().open("frame/16.png")));
					mDisplay.setImageBitmap(mNewBitmap);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});

		mFrame_17.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mFrameId = 17;
				try {
					mNewBitmap = PhotoUtil.addBigFrame(mOldBitmap, BitmapFactory.decodeStream(getAssets().open("frame/17.png")));
					mDisplay.setImageBitmap(mNewBitmap);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});

		mFrame_18.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mFrameId = 18;
				try {
					mNewBitmap = PhotoUtil.addBigFrame(mOldBitmap, BitmapFactory.decodeStream(getAssets().open("frame/18.png")));
					mDisplay.setImageBitmap(mNewBitmap);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});

		mFrame_19.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mFrameId = 19;
				try {
					mNewBitmap = PhotoUtil.addBigFrame(mOldBitmap, BitmapFactory.decodeStream(getAssets().open("frame/19.png")));
					mDisplay.setImageBitmap(mNewBitmap);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});

		// The last frame button, using frame/20.png. mFrameId can reach 20 at most.
		mFrame_20.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mFrameId = 20;
				try {
					mNewBitmap = PhotoUtil.addBigFrame(mOldBitmap, BitmapFactory.decodeStream(getAssets().open("frame/20.png")));
					mDisplay.setImageBitmap(mNewBitmap);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * MyApplication.fastPhoto must be set before this activity starts, because it becomes the base
	 * photo and the first image shown.
	 */
	private void init() {
		mOldBitmap = MyApplication.fastPhoto;
		WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		// The preview is made square with the screen width as its side. On a screen 1080 pixels
		// wide it becomes 1080 by 1080.
		int screenWidth = wm.getDefaultDisplay().getWidth();
		LinearLayout.LayoutParams para;
	    // The cast works only while mDisplay's parent in activity_imagefilter_frame is a
	    // LinearLayout. Any other parent throws ClassCastException.
	    para = (LinearLayout.LayoutParams) mDisplay.getLayoutParams();
	 
	    para.width = screenWidth;
	    para.height = screenWidth;
	    mDisplay.setLayoutParams(para);
		mDisplay.setImageBitmap(mOldBitmap);
		addRecordModel = new AddRecordModel(this);
		// Without this registration, addFast replies would not reach OnMessageResponse, and the
		// activity would stay open after uploading.
		addRecordModel.addResponseListener(this);
	}
	
	/**
	 * 返回提示框
	 */
	private void backDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("宝宝记");
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setMessage("你确定要取消编辑吗?");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		builder.create().show();
	}

	@Override
	public void onBackPressed() {
		backDialog();
	}
	
	/**
	 * Runs only when external storage reports MEDIA_MOUNTED; otherwise a toast is shown and
	 * nothing starts. The photo goes into a BabyRecord directory on external storage, created on
	 * first use, with a file name taken from the current time in milliseconds.
	 */
	private void fastPhoto() {
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			File file = new File(Environment.getExternalStorageDirectory()
					+ "/BabyRecord/");
			if (!file.exists()) {
				file.mkdirs();
			}
			// imageUri is kept in a field because the capture writes to EXTRA_OUTPUT.
			// onActivityResult reads that field rather than the returned intent.
			imageUri = Uri.fromFile(new File(file, System.currentTimeMillis()
					+ ".jpg"));
			intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			// Request code 5 is the one onActivityResult sends on to cropfast.
			startActivityForResult(intent, 5);
		}else{
			Toast.makeText(this, "确认SD卡已插入", Toast.LENGTH_LONG).show();
		}
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than RESULT_OK, whatever the request code, shows a toast and closes
		// this screen, so cancelling the camera also leaves the editor.
		if (RESULT_OK == resultCode) {
			if (requestCode == 5) {
				cropfast(imageUri);	
			} else if(requestCode == 3 && data!=null){
				// Request code 3 with data replaces the base photo with the bitmap in the "data"
				// extra. Resetting mFrameId to 0 makes confirm send this new unframed photo until
				// a frame is chosen again.
				mOldBitmap = data.getParcelableExtra("data");
				mFrameId = 0;
				mDisplay.setImageBitmap(mOldBitmap);	
			}
		} else {
			showCustomToast("取消上传");
			finish();
		}
	}
	
	
	/**
	 * Skips null and already-recycled bitmaps, so the same bitmap can be passed more than once.
	 * After init, mOldBitmap and MyApplication.fastPhoto refer to the same object, and the second
	 * call finds it already recycled.
	 */
	private void recycleBitmap(Bitmap bitmap) {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		recycleBitmap(MyApplication.fastPhoto);
		recycleBitmap(mOldBitmap);
		recycleBitmap(mNewBitmap);
	}

	@Override
	public void OnMessageResponse(String url, String tag, JSONObject jo,
			AjaxStatus status) throws JSONException {
		if(tag == Constant.ADD_FAST){
			finish();
		}
	}
}
