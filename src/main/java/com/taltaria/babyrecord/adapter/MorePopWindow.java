/*
 * Builds a dropdown popup of five share targets from the share_popup layout and keeps the title,
 * content, image and link to share. showPopupWindow toggles it under an anchor view. A tap on a
 * target hands the stored fields to BaseActivity.shareInfo with the forum share type and that
 * target's index, then closes the popup. The activity passed in must be a BaseActivity, because
 * each click casts it.
 */
package com.taltaria.babyrecord.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.taltaria.babyrecord.Constant;
import com.taltaria.babyrecord.R;
import com.taltaria.babyrecord.activity.BaseActivity;

public class MorePopWindow extends PopupWindow implements View.OnClickListener {

	Activity mContext;
	private View view;
	private LinearLayout layout_pengyouquan, layout_weixin, layout_tencent,
			layout_qzone, layout_sina;
	String share_title, share_content, share_img, share_link;

	public MorePopWindow(final Activity context, String title, String content,  String shareImg, String link) {
		mContext = context;
		share_title = title;
		share_content = content;
		share_img = shareImg;
		share_link = link;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.share_popup, null);
		layout_pengyouquan = (LinearLayout) view.findViewById(R.id.layout_pengyouquan);
		layout_tencent = (LinearLayout) view.findViewById(R.id.layout_tencent);
		layout_qzone = (LinearLayout) view.findViewById(R.id.layout_qzone);
		layout_sina = (LinearLayout) view.findViewById(R.id.layout_sina);
		layout_weixin = (LinearLayout) view.findViewById(R.id.layout_weixin);
		layout_pengyouquan.setOnClickListener(this);
		layout_tencent.setOnClickListener(this);
		layout_qzone.setOnClickListener(this);
		layout_sina.setOnClickListener(this);
		layout_weixin.setOnClickListener(this);

		// 获取屏幕宽度用于设置弹出窗体宽度
		int w = context.getWindowManager().getDefaultDisplay().getWidth();
		// 设置弹出窗体的宽和高
		this.setContentView(view);
		// Half the screen width plus 50 pixels: on a 1080-pixel-wide display the popup is 590
		// pixels wide.
		this.setWidth(w / 2 + 50);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

		// 设置弹出窗体可获取焦点状态
		this.setFocusable(true);

		// 设置弹出窗体可触摸
		this.setOutsideTouchable(true);

		// 刷新状态，告知系统更改弹出窗体状态
		this.update();

		// 设置透明背景，使点击外部时可隐藏PopupWindow
		this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// 设置弹出窗体的动画
		this.setAnimationStyle(R.style.ModePopupAnimation);

	}

	/**
	 * Calling this while the popup is shown closes it instead. The x offset is half the anchor's
	 * layout width, so 200 gives 100, and the popup sits 18 pixels above the anchor's bottom edge.
	 * MATCH_PARENT and WRAP_CONTENT are negative constants, giving offsets of 0 and -1.
	 */
	public void showPopupWindow(View parent) {
		if (!this.isShowing()) {
			this.showAsDropDown(parent, parent.getLayoutParams().width / 2, -18);
		} else {
			this.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		// Each target passes its own index, 1 to 5, as the third argument of shareInfo; any other
		// id falls through to default and leaves the popup open.
		switch (v.getId()) {
		case R.id.layout_pengyouquan: // 微信朋友圈
			((BaseActivity) mContext).shareInfo(mContext, Constant.SHARE_TYPE_FORUM, 1, share_title,
					share_content, share_img, share_link);
			this.dismiss();
			break;
		case R.id.layout_tencent: // 腾讯微博
			((BaseActivity) mContext).shareInfo(mContext, Constant.SHARE_TYPE_FORUM, 2, share_title,
					share_content, share_img, share_link);
			this.dismiss();
			break;
		case R.id.layout_qzone: // QQ空间
			((BaseActivity) mContext).shareInfo(mContext, Constant.SHARE_TYPE_FORUM, 3, share_title,
					share_content, share_img, share_link);
			this.dismiss();
			break;
		case R.id.layout_sina: // 新浪微博
			((BaseActivity) mContext).shareInfo(mContext, Constant.SHARE_TYPE_FORUM, 4, share_title,
					share_content, share_img, share_link);
			this.dismiss();
			break;

		case R.id.layout_weixin: // 微信好友
			((BaseActivity) mContext).shareInfo(mContext, Constant.SHARE_TYPE_FORUM, 5, share_title,
					share_content, share_img, share_link);
			this.dismiss();
			break;

		default:
			break;
		}
	}
}
