/*
 * Shows notices one at a time: construction inflates the notice_title layout into this view and
 * starts its ViewFlipper, and bindNotices fills the flipper with one single-line title per AD.
 * Tapping a title opens LearnDetailsActivity with that entry's articalId.
 */
package com.taltaria.babyrecord.view;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.taltaria.babyrecord.R;
import com.taltaria.babyrecord.activity.LearnDetailsActivity;
import com.taltaria.babyrecord.table.AD;

import java.util.ArrayList;

/**
 * 一行展示多条通知的控件
 *
 */
public class NoticeView extends LinearLayout {
	private ViewFlipper viewFlipper;
	private View scrollTitleView;
	private Context mContext;
	public NoticeView(Context context) {
		super(context);
		this.mContext=context;
		init();
	}
	
	public NoticeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext=context;
		init();
	}

	public void bindNotices(ArrayList<AD> ads){
		// Clearing first makes each call replace the previous notices; an empty list leaves the
		// flipper with nothing to show.
		viewFlipper.removeAllViews();
		
		for(int i=0; i<ads.size(); i++){
			String text = ads.get(i).title;
			TextView textView = new TextView(mContext);
			textView.setText(text);
			textView.setSingleLine();
			textView.setEllipsize(TextUtils.TruncateAt.END);
			// Each title gets its own listener holding that entry's id, so a tap opens the
			// matching article.
			textView.setOnClickListener(new NoticeTitleOnClickListener(mContext,ads.get(i).articalId));
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			viewFlipper.addView(textView,lp);
		}
	}
	
	
	

	private void init(){
		bindLinearLayout();
	}
	/**
	 * 绑定线行布局信息
	 */
	public void bindLinearLayout(){
		// 设置滚动title    
		scrollTitleView = LayoutInflater.from(mContext).inflate(R.layout.notice_title, null);
		LayoutParams layoutParams=new LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
		
		// The inflated layout must hold a ViewFlipper with id flipper_scrollTitle; the lookup
		// casts it without a check.
		this.addView(scrollTitleView, layoutParams);
		viewFlipper = (ViewFlipper) scrollTitleView.findViewById(R.id.flipper_scrollTitle);
		viewFlipper.setInAnimation(AnimationUtils.loadAnimation(mContext, android.R.anim.slide_in_left));
		viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(mContext, android.R.anim.slide_out_right));
		// Flipping starts here, before any notices are bound, sliding titles in from the left and
		// out to the right.
		viewFlipper.startFlipping(); 
	}
	
	class NoticeTitleOnClickListener implements View.OnClickListener{
		private int articleId;
		private Context context;
		public NoticeTitleOnClickListener(Context context,int articleId) {
			this.context=context;
			this.articleId =articleId;
		}
		@Override
		public void onClick(View view) {
			disPlayNoticeContent(this.context,articleId);
		}
	}

	public void disPlayNoticeContent(Context context, int articleId){	
		Intent intent= new Intent(context, LearnDetailsActivity.class);
		intent.putExtra("id", articleId);
		// Every notice sends type 3 alongside its id.
		intent.putExtra("type", 3);
		context.startActivity(intent);
	}
}
