/*
 * Shows the result of a PK comparison for one action tag. init reads the tag, date, age and record
 * id from the launching intent, resolves the action name from the local TAG table (or requests
 * tags when the table is empty) and asks MatchingModel for the matching data. OnMessageResponse
 * then receives both replies. A PK reply plays a GIF twice, fills the texts, scales the two
 * average bars against each other and animates the round bar on a background thread. A tag reply
 * fills in sysAction and redraws the earliest and latest texts.
 */
package com.taltaria.babyrecord.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.external.activeandroid.query.From;
import com.external.activeandroid.query.Select;
import com.androidquery.callback.AjaxStatus;
import com.taltaria.babyrecord.BusinessResponse;
import com.taltaria.babyrecord.Constant;
import com.taltaria.babyrecord.R;
import com.taltaria.babyrecord.gif.GifDrawable;
import com.taltaria.babyrecord.gif.GifListener;
import com.taltaria.babyrecord.gif.GifView;
import com.taltaria.babyrecord.model.MatchingModel;
import com.taltaria.babyrecord.table.MATCHING;
import com.taltaria.babyrecord.table.TAG;
import com.taltaria.babyrecord.view.RoundProgressBar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the model's response listener and as the GIF listener for the animation it
 * creates.
 */
public class MatchResultActivity  extends BaseActivity implements BusinessResponse, GifListener{
	public TextView header_title;
	public ImageView back;
	private RoundProgressBar mRoundProgressBar;	// 圆环进度条
	//顶部
	private TextView action_top,action_mid,action_bottom;//动作、年龄、战胜比例
	private TextView normalAverage,userAverage,normalText,userText;
	private ProgressBar normalProgressBar,userProgressBar;
	private MatchingModel mMatchingModel;
	private ImageView pkAgain;
	/**
	 * Current value of the round bar animation; it is reset to 0 once it reaches largeThan, so
	 * another PK reply animates again from zero.
	 */
	private int progress =0;
	/**
	 * action comes from the intent and is shown in the headline; sysAction is the TAG table's name
	 * for tagid and is used only in the earliest and latest sentences.
	 */
	String action ="",sysAction = "";
	
	private GifView gifView = null;
	private GifDrawable drawableGif = null;
	private LinearLayout layout = null;
	/**
	 * These intent values are kept so the PK again button can pass them on unchanged.
	 */
	int tagid = 0;
	String date="",age = "";
	int  recordId ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pk_result);
		findViewById();
		setListener();
		// Runs after the views and listeners are bound, because it starts requests whose replies
		// write to those views.
		init();
	}
	
	private void findViewById() {
		back 			= (ImageView)findViewById(R.id.leftButton);
		header_title 	= (TextView)findViewById(R.id.headerTitle);
		mRoundProgressBar = (RoundProgressBar) findViewById(R.id.roundProgressBar);
		action_top = (TextView) findViewById(R.id.action_top);
		action_mid = (TextView) findViewById(R.id.action_mid);
		action_bottom = (TextView) findViewById(R.id.action_bottom);
		normalAverage = (TextView) findViewById(R.id.normalAverage);
		userAverage = (TextView) findViewById(R.id.userAverage);
		normalText = (TextView) findViewById(R.id.normalText);
		userText = (TextView) findViewById(R.id.userText);
		normalProgressBar = (ProgressBar) findViewById(R.id.normalProgressBar);
		userProgressBar = (ProgressBar) findViewById(R.id.userProgressBar);
		pkAgain = (ImageView)findViewById(R.id.btn_pk_again);
	}

	private void setListener() {
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		pkAgain.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
		    	// Restarts the PK animation screen with the same extras and closes this one, so
		    	// going back does not land on the old result.
		    	Intent intent = new Intent(MatchResultActivity.this,PkAnimationActivity.class);
    			Bundle bundle=new Bundle();
    			bundle.putString("content", action);
    			bundle.putInt("tagId", tagid);
    			bundle.putString("dateTime", date);
    			bundle.putString("age", age);
    			bundle.putInt("recordId", recordId);
    			intent.putExtras(bundle);
    			startActivity(intent);
    			finish();
			}
		});
	}
	
	private void init(){
		back.setVisibility(View.VISIBLE);
		header_title.setVisibility(View.VISIBLE);
		header_title.setText("PK结果");
		mMatchingModel     = new MatchingModel(this);
		// The listener is added before getTag and fetchMatching are called, so their replies reach
		// OnMessageResponse.
		mMatchingModel.addResponseListener(this);
		action=getIntent().getStringExtra("content");
		tagid = getIntent().getIntExtra("tagId", 0);
		date = getIntent().getStringExtra("dateTime");
		age = getIntent().getStringExtra("age");
		recordId = getIntent().getIntExtra("recordId", 0);
		// When the local TAG table has rows, the action name is resolved now; a tag id it lacks
		// leaves it empty. Otherwise tags are fetched and sysAction is set on the GET_FIRST_TAG
		// response.
		if (getCount() != 0) {
			TAG local = localTagAction(tagid);
			if (local != null) {
				sysAction = local.tag;
			}
		}else {
			mMatchingModel.getTag();
		}
		// This is sent without waiting for the tag fetch. The PK texts use sysAction as it stands
		// when the PK response arrives, and a later tag response redraws them.
		mMatchingModel.fetchMatching(tagid, date, recordId);
		layout=(LinearLayout) findViewById(R.id.gif_show);
		layout.setBackgroundColor(0xFFFF00);
		
	}

	//处理请求返回结果
	public void OnMessageResponse(String url, String tag, JSONObject jo,
			AjaxStatus status) throws JSONException {
		if(tag==Constant.PK){
			int STATUS = jo.optInt("status");
			if (STATUS == 1) {
			// The GIF starts before the texts and bars are filled from mMatchingModel.matching.
			setGifView();
			final MATCHING result = mMatchingModel.matching;
			action_top.setText(action+"的年龄为");
			action_mid.setText(age);
			action_bottom.setText("战胜了"+result.largeThan+"%的宝宝！");
			
			normalAverage.setText(result.normalAverage);
			userAverage.setText(result.userAverage);
			normalText.setText("最早"+sysAction+"是"+result.normalEarliest+"，最晚"+sysAction+"是"+result.normalLater);
			userText.setText("最早"+sysAction+"是"+result.userEarliest+"，最晚"+sysAction+"是"+result.userLater);
			// The larger average day count fills its bar to 100 and a zero count gets 1, leaving a
			// sliver. For example, normal 0 and user 30 gives 1 and 100, and both zero gives 1 and
			// 1.
			if(result.normalAverageDay==0&&result.userAverageDay!=0){
				normalProgressBar.setProgress(1);
				userProgressBar.setProgress(100);
			}
			if(result.normalAverageDay!=0&&result.userAverageDay==0){
				normalProgressBar.setProgress(100);
				userProgressBar.setProgress(1);
			}
			if(result.normalAverageDay==0&&result.userAverageDay==0){
				normalProgressBar.setProgress(1);
				userProgressBar.setProgress(1);
			}
			if(result.normalAverageDay!=0&&result.userAverageDay!=0){
				// The smaller count is scaled against the larger, truncated by the int cast. For
				// example, normal 300 and user 200 gives (100.0/300)*200 = 66.67, so the user bar
				// shows 66.
				if(result.normalAverageDay>= result.userAverageDay){
					normalProgressBar.setProgress(100);
					int userPross = (int) ((100.0 / result.normalAverageDay) * result.userAverageDay);
					userProgressBar.setProgress(userPross);
				}else { 
					int normalPross = (int) ((100.0 / result.userAverageDay) *result.normalAverageDay);
					normalProgressBar.setProgress(normalPross);
					userProgressBar.setProgress(100);
				}
			}
			
		       // Steps by 1 when largeThan is under 50, otherwise by 3, every 100 ms, and clamps
		       // the overshoot. For example, largeThan 80 runs 3, 6 … 78, then 81 is shown as 80
		       // after 27 steps. When largeThan is 0 or less, the loop never runs.
		       new Thread(new Runnable() {
					
					@Override
					public void run() {
						while(progress < result.largeThan){
							if(result.largeThan <50){
								progress += 1;
							}else {
								progress += 3;
							}
							
							if(progress>result.largeThan){
								mRoundProgressBar.setProgress(result.largeThan);
							}else {
								mRoundProgressBar.setProgress(progress);
							}
								
							try {
								Thread.sleep(100);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}	
						if(progress >=result.largeThan){
							progress = 0;
						}
						
						
					}
				}).start();
			
			
			}
		}else if(tag==Constant.GET_FIRST_TAG){
				int STATUS = jo.optInt("status");
				// The tag id is looked up again in the TAG table; sysAction changes only when the
				// reply has status 1 and the row exists.
				TAG local = localTagAction(tagid);
				if (STATUS == 1 && local != null) {
					sysAction = local.tag;
					MATCHING result = mMatchingModel.matching;
					// When the PK reply has not set a matching result yet, nothing is redrawn, and
					// the PK branch later reads the updated sysAction.
					if (result != null) {
						normalText.setText("最早"+sysAction+"是"+result.normalEarliest+"，最晚"+sysAction+"是"+result.normalLater);
						userText.setText("最早"+sysAction+"是"+result.userEarliest+"，最晚"+sysAction+"是"+result.userLater);
					}
				}
		}
	}
	/**
	 * Counts every TAG row; zero makes init request the tags instead of reading them locally.
	 */
	private int getCount() {
		Select s = new Select();
		From from = s.from(TAG.class);
		return from.count();
	}
	/**
	 * Returns the single TAG row whose tagId matches, or null when there is none.
	 */
	public TAG localTagAction(int tagId) {
		return new Select().from(TAG.class).where("tagId = ?", tagId)
				.orderBy("tagId ASC").executeSingle();
	}
	
	/**
	 * Empty because no action is taken when the GIF loops end.
	 */
	@Override
	public void gifEnd(int num) {
		
	}

	@Override
	public void frameCount(int frame) {
		
	}
	
	/**
	 * The field is nulled so that a later call, such as the one in onDestroy, does not destroy the
	 * same view twice.
	 */
	private void destroyGif() {
		if(gifView != null) {
			gifView.destroy();
		}
			
		gifView = null;
	}

	private void destroyDrawable() {
		if(drawableGif != null) {
			drawableGif.destroy();
		}
			
		drawableGif = null;
	}
    
    /**
     * Releases any earlier GIF view and drawable first, so a repeated PK reply does not stack
     * animations. The new view fills its parent and is scaled to fit.
     */
    private void newGifView() {
    	destroyGif();
    	destroyDrawable();
    	
    	gifView = new GifView(this);
  
    	ViewGroup.LayoutParams layoutParams =
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                           ViewGroup.LayoutParams.MATCH_PARENT);
    	gifView.setLayoutParams(layoutParams);
		gifView.setScaleType(ImageView.ScaleType.FIT_CENTER);
    }
    
    /**
     * Plays the GIF twice with loop-only callbacks. The container is emptied first, so it only
     * ever holds this one GIF.
     */
    private void setGifView() {
    	newGifView();
    	gifView.setGifImage(R.drawable.pk_gifs);
    	gifView.setBackgroundColor(0xFFFF00);
    	gifView.setLoopNumber(2);
    	gifView.setListener(this, GifListener.LOOP_ONLY);
    	layout.removeAllViews();
    	layout.addView(gifView);
    }
	
	@Override
    public void onPause() {
        super.onPause();
       
        // Both GIF holders are paused when set, since either may be null at this point.
        if(gifView != null)
        	gifView.pauseGifAnimation();
        
        if(drawableGif != null)
        	drawableGif.pauseGifAnimation();
    }
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		destroyGif();
		destroyDrawable();
	}
}
