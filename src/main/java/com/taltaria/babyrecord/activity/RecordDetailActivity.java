/*
 * Shows one diary record from the shared MyApplication.list at a time: its photos in a pager, its
 * text, date, location and mood icon, with buttons to step to the previous or next record, edit,
 * delete or share it. The field currentIndex selects the record, and every handler reads
 * MyApplication.list.get(currentIndex), so the index and the list must stay in step. onCreate
 * binds the views first, then attaches listeners, then init finds the starting record and draws it
 * with addBannerView. Deletion goes through BabyModel and comes back in OnMessageResponse, which
 * removes the record locally and redraws or closes the screen.
 */
package com.taltaria.babyrecord.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.method.ScrollingMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.external.viewpagerindicator.PageIndicator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.taltaria.babyrecord.BusinessResponse;
import com.taltaria.babyrecord.Constant;
import com.taltaria.babyrecord.MyApplication;
import com.taltaria.babyrecord.R;
import com.taltaria.babyrecord.adapter.ViewPagerAdapter;
import com.taltaria.babyrecord.model.BabyModel;
import com.taltaria.babyrecord.utils.AnimationUtil;
import com.taltaria.babyrecord.utils.PhoneUtils;
import com.taltaria.babyrecord.utils.TimeUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class RecordDetailActivity extends BaseActivity implements
		BusinessResponse, OnClickListener {
	ViewPager photopager;
	/**
	 * Index into MyApplication.list of the record on screen; total holds the list size, used as
	 * the upper clamp when stepping forward.
	 */
	int currentIndex = 0;
	int total = 0;
	int recordid = 0;
	private ArrayList<View> bannerViews;
	private ImageLoader imageLoader;
	private ViewPagerAdapter viewPagerAdapter;
	private PageIndicator mIndicator;
	ImageView previousView, nextview;
	FrameLayout frame_photo, layout_guide;
	TextView babyContent;
	ImageView btn_back;
	BabyModel babyModel;
	private TextView date, day, week, location;
	private ImageView moods;

	private ImageView btn_edit;
	private ImageView btn_delete;
	TextView share_more;
	LinearLayout layout_share;
	ImageView btn_weixin_clrcle;
	ImageView btn_qzone;
	ImageView btn_weixin;
	ImageView btn_tencent;
	ImageView btn_sina;
	String share_img = "";
	String share_content = "宝宝记";
	String link = "http://www.app-site.example/topics/app/";
	String title = "宝宝记";

	int id;
	/**
	 * On message 0 this asks babyModel to add share points, so babyModel must already exist when
	 * such a message arrives; other message codes are ignored.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				babyModel.shareAddPoint();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record_detail);
		// Order matters: setListener and init dereference the view fields that findViewById fills,
		// so calling them first would hit null fields.
		findViewById();
		setListener();
		init();
	}

	private void findViewById() {
		photopager = (ViewPager) findViewById(R.id.photo_viewpager);
		previousView = (ImageView) findViewById(R.id.btn_preview);
		nextview = (ImageView) findViewById(R.id.btn_nextview);
		frame_photo = (FrameLayout) findViewById(R.id.frame_photo);
		babyContent = (TextView) findViewById(R.id.babyContent);
		btn_back = (ImageView) findViewById(R.id.btn_back);
		date = (TextView) findViewById(R.id.date_s);
		day = (TextView) findViewById(R.id.day_s);
		week = (TextView) findViewById(R.id.week_s);
		location = (TextView) findViewById(R.id.location);
		moods = (ImageView) findViewById(R.id.mood);
		btn_edit = (ImageView) findViewById(R.id.btn_edit);
		btn_delete = (ImageView) findViewById(R.id.btn_delete);
		// 分享
		layout_share = (LinearLayout) findViewById(R.id.layout_share);
		layout_guide = (FrameLayout) findViewById(R.id.layout_guide);
		share_more = (TextView) findViewById(R.id.share_more);
		btn_weixin_clrcle = (ImageView) findViewById(R.id.btn_weixin_circle);
		btn_tencent = (ImageView) findViewById(R.id.btn_tencent);
		btn_qzone = (ImageView) findViewById(R.id.btn_qzone);
		btn_sina = (ImageView) findViewById(R.id.btn_sina);
		btn_weixin = (ImageView) findViewById(R.id.btn_weixin);
	}

	private void setListener() {
		btn_weixin_clrcle.setOnClickListener(this);
		btn_tencent.setOnClickListener(this);
		btn_qzone.setOnClickListener(this);
		btn_sina.setOnClickListener(this);
		btn_weixin.setOnClickListener(this);
		// Toggles between the share panel and the guide panel, so exactly one of the two is
		// visible after each tap, each change paired with its animation.
		share_more.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (layout_share.getVisibility() == View.GONE) {
					layout_share.setVisibility(View.VISIBLE);
					layout_guide.setVisibility(View.GONE);
					AnimationUtil.backAnimation(layout_guide);
					AnimationUtil.showAnimation(layout_share);
				} else {
					layout_share.setVisibility(View.GONE);
					layout_guide.setVisibility(View.VISIBLE);
					AnimationUtil.backAnimation(layout_share);
					AnimationUtil.showAnimation(layout_guide);
				}
			}
		});
		btn_edit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The record to edit is taken from the list at click time, and this screen
				// finishes so the editor replaces it on the back stack.
				Intent intent = new Intent(RecordDetailActivity.this,
						NoteRandomActivity.class);
				intent.putExtra("recordId",
						MyApplication.list.get(currentIndex).record_id);
				intent.putExtra("recordType",
						MyApplication.list.get(currentIndex).recordType);
				startActivity(intent);
				finish();
			}
		});
		btn_delete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogDelete();
			}
		});
		btn_back.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		previousView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Clamped at 0, so tapping previous on the first record just redraws the same
				// record.
				currentIndex--;
				if (currentIndex < 0) {
					currentIndex = 0;
				}
				addBannerView();
			}
		});

		nextview.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Clamped at total - 1: with 3 records and currentIndex 2, a tap gives 3, which is
				// reset to 2.
				currentIndex++;
				if (currentIndex > total - 1) {
					currentIndex = total - 1;
				}
				addBannerView();
			}
		});
	}

	private void init() {

		imageLoader = ImageLoader.getInstance();
		// The photo frame is a square sized from the shorter screen side minus 20dp, and the pager
		// inside it is 30dp smaller; for a 1080x1920 screen where 20dp is 60 px, the frame is 1020
		// px square.
		ViewGroup.LayoutParams frameParams = frame_photo.getLayoutParams();
		frameParams.width = getShorterScreenSide()
				- PhoneUtils.dipToPixels(this, 20);
		frameParams.height = getShorterScreenSide()
				- PhoneUtils.dipToPixels(this, 20);
		frame_photo.setLayoutParams(frameParams);

		ViewGroup.LayoutParams params = photopager.getLayoutParams();
		params.width = getShorterScreenSide()
				- PhoneUtils.dipToPixels(this, 50);
		params.height = getShorterScreenSide()
				- PhoneUtils.dipToPixels(this, 50);
		photopager.setLayoutParams(params);

		babyContent.setMovementMethod(new ScrollingMovementMethod());

		// Defaults to 0 when the caller sends no id; if no record matches, currentIndex stays 0
		// and the first record is shown.
		recordid = getIntent().getIntExtra("recordId", 0);

		if (MyApplication.list.size() != 0) {
			total = MyApplication.list.size();
			// The loop does not stop on a match, so if several records share the id the last one
			// wins.
			for (int i = 0; i < total; i++) {
				if (MyApplication.list.get(i).record_id == recordid) {
					currentIndex = i;
				}
			}
		}
		bannerViews = new ArrayList<View>();
		viewPagerAdapter = new ViewPagerAdapter(this, bannerViews);
		photopager.setAdapter(viewPagerAdapter);
		photopager.setCurrentItem(0);
		
		mIndicator = (PageIndicator) findViewById(R.id.indicator);
		mIndicator.setViewPager(photopager);
		// addBannerView reads list.get(currentIndex), so the list needs at least one record by
		// this point.
		addBannerView();

		// Created after the first draw because only the share handler and delete flow use it, and
		// it registers this activity to receive OnMessageResponse.
		babyModel = new BabyModel(this);
		babyModel.addResponseListener(this);

	}

	public void addBannerView() {

		// share_img and share_content are only replaced when the record has images or text.
		// Otherwise they keep the values from the previously shown record.
		if (MyApplication.list.get(currentIndex).images.size() != 0) {
			share_img = "";
			share_img = MyApplication.list.get(currentIndex).images.get(0).thumbUrl;
		}
		if (!MyApplication.list.get(currentIndex).content.equals("")) {
			share_content = MyApplication.list.get(currentIndex).content;
		}

		// The pager views are rebuilt from scratch for each record, so old images never mix with
		// the new record's.
		bannerViews.clear();

		if (MyApplication.list.get(currentIndex).images.size() != 0
				&& MyApplication.list.get(currentIndex).images != null) {
			frame_photo.setVisibility(View.VISIBLE);
			for (int i = 0; i < MyApplication.list.get(currentIndex).images
					.size(); i++) {
				ImageView img = new ImageView(this);
				img.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imageLoader.displayImage(
						MyApplication.list.get(currentIndex).images.get(i).bigUrl,
						img, MyApplication.options);
				// The tag stores the image's position so the click handler can open the browser on
				// that same picture.
				img.setTag(i);
				bannerViews.add(img);
				img.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The URL list is built when the image is tapped, from the record at
						// currentIndex then; since views are rebuilt on each record change, this
						// is the same record the image belongs to.
						ArrayList<String> images = new ArrayList<String>();
						for (int i = 0; i < MyApplication.list.get(currentIndex).images
								.size(); i++) {
							images.add(MyApplication.list.get(currentIndex).images
									.get(i).bigUrl);
						}
						int pos = (Integer) v.getTag();
						Intent intent = new Intent(RecordDetailActivity.this,
								ImageBrowserActivity.class);
						intent.putStringArrayListExtra("images", images);
						intent.putExtra("position", pos);
						startActivity(intent);
					}
				});
			}
			// A fresh adapter is attached and the pager reset to page 0, so every record starts on
			// its first photo.
			mIndicator.notifyDataSetChanged();
			viewPagerAdapter = new ViewPagerAdapter(this, bannerViews);
			viewPagerAdapter.mListViews = bannerViews;
			photopager.setAdapter(viewPagerAdapter);
			photopager.setCurrentItem(0);
		} else {
			// Records without images hide the whole photo frame instead of showing an empty pager.
			frame_photo.setVisibility(View.GONE);
		}

		if (!MyApplication.list.get(currentIndex).content.isEmpty()) {
			babyContent.setText(MyApplication.list.get(currentIndex).content);
		} else {
			babyContent.setText("");
		}
		date.setText(TimeUtils.getDate(MyApplication.list.get(currentIndex).dateTime));
		day.setText(TimeUtils.getDay(MyApplication.list.get(currentIndex).dateTime));
		week.setText(TimeUtils.getWeek(MyApplication.list.get(currentIndex).dateTime));
		if (MyApplication.list.get(currentIndex).location.isEmpty()) {
			location.setVisibility(View.GONE);
		} else {
			location.setVisibility(View.VISIBLE);
			location.setText(MyApplication.list.get(currentIndex).location);
		}
		// Mood 0 and 1 both show the happy icon; values outside 0 to 8 match no branch and leave
		// whatever icon the previous record set.
		int mood = MyApplication.list.get(currentIndex).mood;
		if (mood == 1 || mood == 0) {
			moods.setImageResource(R.drawable.pic_happy);
		} else if (mood == 2) {
			moods.setImageResource(R.drawable.pic_sad);
		} else if (mood == 3) {
			moods.setImageResource(R.drawable.pic_laugh);
		} else if (mood == 4) {
			moods.setImageResource(R.drawable.pic_tears);
		} else if (mood == 5) {
			moods.setImageResource(R.drawable.pic_dizzy);
		} else if (mood == 6) {
			moods.setImageResource(R.drawable.pic_sweat);
		} else if (mood == 7) {
			moods.setImageResource(R.drawable.pic_angry);
		} else if (mood == 8) {
			moods.setImageResource(R.drawable.pic_move);
		}

	}

	/**
	 * 获取图片默认显示宽度（屏幕宽高中的较小值）
	 * **/
	public int getShorterScreenSide() {
		int i = getWindowManager().getDefaultDisplay().getWidth();
		int j = getWindowManager().getDefaultDisplay().getHeight();
		return Math.min(i, j);
	}

	public void dialogDelete() {

		// Nothing is deleted locally until the server reply arrives in OnMessageResponse; the
		// dialog only sends the request for the record at currentIndex.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("删除记录")
				.setMessage("您确定删除记录吗？")
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								babyModel.deleteRecord(MyApplication.babyId,
										MyApplication.list.get(currentIndex).record_id,
										MyApplication.list.get(currentIndex).recordType);
							}
						})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).create();
		builder.show();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch that no child view consumes closes an open share panel and brings the guide
		// back; returning false leaves the event unhandled.
		if (layout_share.getVisibility() == View.VISIBLE) {
			layout_share.setVisibility(View.GONE);
			layout_guide.setVisibility(View.VISIBLE);
			AnimationUtil.backAnimation(layout_share);
			AnimationUtil.showAnimation(layout_guide);
		}
		return false;
	}

	@Override
	public void OnMessageResponse(String url, String tag, JSONObject jo,
			AjaxStatus status) throws JSONException {
		// After a delete reply the shown record is removed, then the view jumps to the first
		// remaining record and total is refreshed so the next-button clamp stays inside the
		// shorter list; when none remain the screen closes.
		if (tag == Constant.DELETE_RECORD) {
			MyApplication.list.remove(currentIndex);
			if (MyApplication.list.size() != 0) {
				currentIndex = 0;
				total = MyApplication.list.size();
				addBannerView();
			} else {
				finish();
			}
		}
	}

	@Override
	public void onClick(View v) {
		// share_content is set here from the current record's text, even when that text is empty,
		// before the platform is chosen.
		share_content = MyApplication.list.get(currentIndex).content;
		switch (v.getId()) {

		// Each share button calls shareInfo with the same title, text, image and link, differing
		// only in the platform code 1 to 5 passed as the third argument.
		case R.id.btn_weixin_circle:
			shareInfo(this, Constant.SHARE_TYPE_NOTO, 1, title, share_content,
					share_img, link);
			break;
		case R.id.btn_tencent:
			shareInfo(this, Constant.SHARE_TYPE_NOTO, 2, title, share_content, share_img, link);
			break;
		case R.id.btn_qzone:
			shareInfo(this, Constant.SHARE_TYPE_NOTO, 3, title, share_content, share_img,
					link);
			break;
		case R.id.btn_sina:
			shareInfo(this, Constant.SHARE_TYPE_NOTO, 4, title, share_content,
					share_img, link);
			break;
		case R.id.btn_weixin:
			shareInfo(this, Constant.SHARE_TYPE_NOTO, 5, title, share_content, share_img,
					link);
			break;
		}
	}
}
