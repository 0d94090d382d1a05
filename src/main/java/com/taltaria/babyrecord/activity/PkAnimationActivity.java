/*
 * Plays a short "pk" GIF and, when it ends, opens MatchResultActivity with the record details this
 * screen was launched with. onCreate copies tagId, recordId, content, dateTime and age from the
 * intent. setGifView then builds a fresh GifView whose listener calls gifEnd, and gifEnd forwards
 * those values and closes this screen. onPause pauses the animation, onResume restarts it, and
 * onDestroy releases the view and drawable.
 */
package com.taltaria.babyrecord.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.taltaria.babyrecord.R;
import com.taltaria.babyrecord.gif.GifAction;
import com.taltaria.babyrecord.gif.GifDrawable;
import com.taltaria.babyrecord.gif.GifListener;
import com.taltaria.babyrecord.gif.GifView;

public class PkAnimationActivity extends BaseActivity implements GifListener {
	private LinearLayout layout = null;
	private GifView gifView = null;
	private GifDrawable drawableGif = null;
	private int tagId;
	private int recordId;
	private String content;
	private String dateTime;
	private String age;


	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pkamin);
		layout = (LinearLayout) findViewById(R.id.gif_show);
		// Alpha 0x00 makes this colour fully transparent.
		layout.setBackgroundColor(0x00FFFF00);
		// Missing int extras become 0 and missing strings null; both are forwarded unchanged in
		// redirect.
		tagId=getIntent().getIntExtra("tagId", 0);
		recordId=getIntent().getIntExtra("recordId", 0);
		content=getIntent().getStringExtra("content");
		dateTime=getIntent().getStringExtra("dateTime");
		age=getIntent().getStringExtra("age");
		setGifView();
	}

	private void setGifView() {
		// Any earlier view and drawable are released before a new view is built, so a second call
		// does not keep the old GIF alive.
		newGifView();
		gifView.setGifImage(R.drawable.pk);
		gifView.setBackgroundColor(0x00FFFF00);

		// The loop count of 2 and the LOOP_ONLY listener mode decide when gifEnd fires, and gifEnd
		// moves on to the result screen.
		gifView.setLoopNumber(2);
		gifView.setListener(this, GifListener.LOOP_ONLY);

		// The container is emptied so that only the new GifView is shown.
		layout.removeAllViews();
		layout.addView(gifView);
	}

	private void newGifView() {
		destroyGif();
		destroyDrawable();

		gifView = new GifView(this);
		android.view.ViewGroup.LayoutParams l = new android.view.ViewGroup.LayoutParams(
				android.view.ViewGroup.LayoutParams.FILL_PARENT,

				android.view.ViewGroup.LayoutParams.FILL_PARENT);
		gifView.setLayoutParams(l);

		gifView.setScaleType(ImageView.ScaleType.FIT_CENTER);
	}

	private void destroyGif() {
		if (gifView != null) {
			gifView.destroy();
		}
		// Nulling the field makes a later call, such as the one in onDestroy, do nothing.
		gifView = null;
	}

	private void destroyDrawable() {
		if (drawableGif != null) {
			drawableGif.destroy();
		}
		drawableGif = null;
	}

	@Override
	public void gifEnd(int num) {
		redirect();
	}

	private void redirect(){
		Intent intent=new Intent(this,MatchResultActivity.class);
		Bundle bundle =new Bundle();
		bundle.putString("content", content);
		bundle.putInt("tagId", tagId);
		bundle.putString("dateTime", dateTime);
		bundle.putString("age", age);
		bundle.putInt("recordId", recordId);
		intent.putExtras(bundle);
		startActivity(intent);
		// Finishing here keeps the animation out of the back stack, so back from the result screen
		// does not replay it.
		finish();
	}

	@Override
	public void frameCount(int frame) {
	}

	@Override
	public void onPause() {
		super.onPause();

		if (gifView != null) {
			gifView.pauseGifAnimation();
		}

		if (drawableGif != null) {
			drawableGif.pauseGifAnimation();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// the animation paused in onPause plays again from its start, so its end still redirects
		if (gifView != null) {
			gifView.parseReturn(GifAction.RETURN_FINISH);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		destroyGif();
		destroyDrawable();
	}


}
