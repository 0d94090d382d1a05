/*
 * Shows one forum topic with its replies and lets the user reply to it, reply to another reply,
 * report it or share it. init reads type, topicId and changeReadStatus from the intent and asks
 * FourmModel for the topic and its replies. OnMessageResponse fills the header view and the
 * WebView body from replylist entry 0, then binds the list through setContent. Tapping a reply
 * sets head and commentId, so the next post goes to that reply; a successful post clears both and
 * reloads. Pull-to-refresh rebuilds the adapter, while load-more updates it in place, and
 * isSetAdapter carries that choice between the request and the response.
 */
package com.taltaria.babyrecord.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.external.xlistview.XListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.taltaria.babyrecord.BusinessResponse;
import com.taltaria.babyrecord.Constant;
import com.taltaria.babyrecord.MyApplication;
import com.taltaria.babyrecord.R;
import com.taltaria.babyrecord.adapter.CommentAdapter;
import com.taltaria.babyrecord.adapter.MorePopWindow;
import com.taltaria.babyrecord.model.FourmModel;
import com.taltaria.babyrecord.table.FOURM_REPLY;
import com.taltaria.babyrecord.utils.TimeUtils;
import com.taltaria.babyrecord.view.EmoteInputView;
import com.taltaria.babyrecord.view.EmoticonsEditText;
import com.taltaria.babyrecord.view.RoundImageView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" }) public class FourmDetailActivity extends BaseActivity implements
		BusinessResponse, XListView.IXListViewListener, OnTouchListener {
	private SharedPreferences sharedPreferences;
	// back and btn_share reuse the shared title bar's left and right buttons; the layout also
	// supplies btn_post and btn_emotion for the reply bar.
	ImageView btn_emotion, back, btn_share, btn_post;
	// The emoticon panel is bound to reply_content in init, and it is kept from being shown
	// together with the soft keyboard.
	public EmoteInputView mInputView;
	EmoticonsEditText reply_content;
	TextView title;
	TextView fourm_title, userName, userAge, fourmDate, commentNumber,
			commentView, report;
	RoundImageView userPhoto;
	WebView webview;
	// Topic category from the intent (0 to 3). It picks the header title and is passed to every
	// FourmModel call.
	int type = 0;
	// Prefix written into the reply box when a reply is tapped. It is stripped again before
	// sending and reset to "" after a successful post.
	String head = "";
	// Screen width minus 100 px, handed to CommentAdapter. For example, a 1080 px wide screen
	// gives 980.
	int screenWidth;
	private XListView xlistView;
	CommentAdapter mCommentAdapter;
	FourmModel mFourmModel;
	private View headerView;
	int changeReadStatus = 0;
	int topicId = 0;
	ImageLoader imageLoader = ImageLoader.getInstance();
	// When true, the next setContent builds a new adapter (refresh). When false, it swaps the list
	// into the existing one (load more).
	private boolean isSetAdapter = true;
	// Zero means the post answers the topic itself; otherwise it holds the topicId of the tapped
	// reply.
	int commentId = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fourm_detail);
		findViewById();
		setListener();
		init();
	}

	private void findViewById() {
		back = (ImageView) findViewById(R.id.leftButton);
		back.setVisibility(View.VISIBLE);
		title = (TextView) findViewById(R.id.headerTitle);
		title.setVisibility(View.VISIBLE);
		btn_share = (ImageView) findViewById(R.id.rightButton);
		btn_share.setVisibility(View.VISIBLE);
		btn_share.setImageResource(R.drawable.btn_share);
		mInputView = (EmoteInputView) findViewById(R.id.chat_eiv_inputview);
		reply_content = (EmoticonsEditText) findViewById(R.id.reply_content);
		btn_post = (ImageView) findViewById(R.id.btn_post);
		btn_emotion = (ImageView) findViewById(R.id.btn_emotion);
		xlistView = (XListView) findViewById(R.id.comment_list);
		headerView = LayoutInflater.from(this).inflate(R.layout.fourm_detail_header,
				null);
		fourm_title = (TextView) headerView.findViewById(R.id.fourm_title);
		userPhoto = (RoundImageView) headerView.findViewById(R.id.user_photo);
		userName = (TextView) headerView.findViewById(R.id.user_name);
		userAge = (TextView) headerView.findViewById(R.id.user_age);
		fourmDate = (TextView) headerView.findViewById(R.id.fourm_date);
		webview = (WebView) headerView.findViewById(R.id.webview);
		report = (TextView) headerView.findViewById(R.id.btn_report);
		commentNumber = (TextView) headerView.findViewById(R.id.comment_number);
		commentView = (TextView) headerView.findViewById(R.id.comment_view);
	}

	private void setListener() {
		reply_content.setOnTouchListener(this);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btn_emotion.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				reply_content.requestFocus();
				// Both branches hide the keyboard first, so the emoticon panel and the keyboard
				// are never open together.
				if (mInputView.isShown()) {
					hideKeyBoard();
					mInputView.setVisibility(View.GONE);
				} else {
					hideKeyBoard();
					mInputView.setVisibility(View.VISIBLE);
				}
			}
		});
		btn_post.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mInputView.isShown()) {
					mInputView.setVisibility(View.GONE);
				}
				hideKeyBoard();
				String reply = reply_content.getText().toString().trim();
				// head starts as "", so the check always passes and cuts nothing until a reply is
				// tapped. With head "回复 X:" and text "回复 X:hi", "hi" is sent; if the user edited
				// the prefix, the whole text is sent.
				if (reply.startsWith(head)) {
					reply = reply.substring(head.length());
				}
				if (reply.equals("")) {
					showCustomToast("回复内容不能为空");
				} else {
					// An empty reply only raises a toast; otherwise the post carries the current
					// timestamp and commentId.
					String dateTime = TimeUtils.getStringDateLong();
					mFourmModel.replayBBS(topicId, reply, dateTime, type,
							commentId);
				}

			}
		});
		report.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showDialog(FourmDetailActivity.this).show();
			}
		});
		btn_share.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Share data comes from replylist entry 0, the topic itself, so nothing happens
				// before the first load fills the list.
				if (mFourmModel.replylist.size() == 0) {
					return;
				}
				FOURM_REPLY reply = mFourmModel.replylist.get(0);
				MorePopWindow morePopWindow = new MorePopWindow(
						FourmDetailActivity.this, reply.title,
						reply.shortContext, reply.shareImg, reply.bbsUrl);
				morePopWindow.showPopupWindow(btn_share);
			}
		});
		xlistView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// the pull row before the post and the load-more row after the replies are no reply
				if (mFourmModel.replylist.size() > 1 && position >= 1 && position <= mFourmModel.replylist.size()) {
					String userName = mFourmModel.replylist.get(position - 1).userName;
					// Tapping one of the user's own entries only shows a toast and leaves head and
					// commentId unchanged.
					if (!MyApplication.userinfo.userName.equals(userName)) {
						showKeyBoard();
						head = "回复 " + userName + ":";
						reply_content.setText(head);
						// Moves the cursor past the prefix, so typing continues after "回复 name:".
						reply_content.setSelection(reply_content.getText()
								.toString().length());
						commentId = mFourmModel.replylist.get(position - 1).topicId;
					}else{
						showCustomToast("抱歉，暂不允许对自己评论哟~");
					}
				}
			}
		});

	}

	private void init() {

		sharedPreferences = getSharedPreferences("userInfo", Context.MODE_PRIVATE);

		Intent intent = getIntent();

		type = intent.getIntExtra("type", 0);
		changeReadStatus = intent.getIntExtra("changeReadStatus", 0);
		topicId = intent.getIntExtra("topicId", 0);
		// Types other than 0 to 3 leave the header title unset.
		if (type == 0) {
			title.setText("我的帖子");
		}

		if (type == 1) {
			title.setText(MyApplication.same_city + "妈妈");
		}
		if (type == 2) {
			title.setText(MyApplication.same_year + "宝宝圈");
		}
		if (type == 3) {
			title.setText("快问");
		}
		
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);

		screenWidth = metric.widthPixels - 100;

		mInputView.setEditText(reply_content);

		xlistView.setItemsCanFocus(true);
		xlistView.setPullLoadEnable(true);
		xlistView.setRefreshTime();
		// The listener must be set before the first request, because responses arrive through this
		// object.
		xlistView.setXListViewListener(this, 1);
		// The header goes in before any adapter is set, since setContent only attaches one after
		// data arrives.
		xlistView.addHeaderView(headerView);
		xlistView.setFooterDividersEnabled(false);
		xlistView.setHeaderDividersEnabled(false);
		mFourmModel = new FourmModel(this);
		// Registered before the request so the first response reaches OnMessageResponse.
		mFourmModel.addResponseListener(this);
		mFourmModel.BBSDetailAndReply(topicId, type, changeReadStatus);
	}

	// Builds a new dialog on each call. The report is sent only when its text is longer than 15
	// characters: 15 is rejected, 16 is sent.
	public Dialog showDialog(Context context) {

		final Dialog dialog = new Dialog(context, R.style.MyDialog);
		dialog.setContentView(R.layout.report_dialog);
		final EditText report_content = (EditText) dialog
				.findViewById(R.id.report_content);
		ImageView btn_cancle = (ImageView) dialog
				.findViewById(R.id.btn_cancle);
		btn_cancle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		ImageView btn_report = (ImageView) dialog
				.findViewById(R.id.btn_report);
		btn_report.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String report_info = report_content.getText().toString();
				String dateTime = TimeUtils.getStringDateLong();
				if (report_info.length() <= 15) {
					showCustomToast("您的举报理由必须多于15个字");
				} else {
					hideKeyBoard();
					// Reports target the current topicId and type, not commentId.
					mFourmModel.reportBBS(topicId, report_info, dateTime, type);
					dialog.dismiss();
				}
			}

		});
		return dialog;

	}
	
	@Override
	public void OnMessageResponse(String url, String tag, JSONObject jo,
			AjaxStatus status) throws JSONException {

		if (tag == Constant.SHOW_TOPIC) {
			// The topic itself is entry 0 of replylist; the rest of the list are the replies.
			FOURM_REPLY reply = mFourmModel.replylist.get(0);
			imageLoader.displayImage(reply.userPhoto, userPhoto,
					MyApplication.optionUserheader);
			userName.setText(reply.userName);
			userAge.setText(reply.babyAge);
			fourm_title.setText(reply.title);
			fourmDate.setText(TimeUtils.getDateShort(reply.dateTime));
			commentNumber.setText(reply.replayNum + "");
			commentView.setText(reply.viewNum + "");
			WebSettings ws = webview.getSettings();
			// JavaScript and the "clickListener" bridge are both needed for the ontouchend
			// handlers that convertTags puts on each image.
			ws.setJavaScriptEnabled(true); 
			String newContent = convertTags(reply.textContent);
			webview.addJavascriptInterface(new ImageClickInterface(),
					"clickListener");
			// A null base URL means relative links in the body are not resolved against any site.
			webview.loadDataWithBaseURL(null, newContent, "text/html", "utf-8",
					null);
			
			xlistView.stopRefresh();
			xlistView.stopLoadMore();
			xlistView.setRefreshTime();
			setContent();
			// optBoolean returns false when hasMore is absent, so load-more is then turned off.
			Boolean HasMore = jo.optBoolean("hasMore");
			if (!HasMore) {
				xlistView.setPullLoadEnable(false);
			} else {
				xlistView.setPullLoadEnable(true);
			}
		} else if (tag == Constant.POST_REPLY) {
			showCustomToast("帖子回复成功");
			reply_content.setText("");
			// the reply head was cleared with the text
			head = "";
			// Resetting commentId makes the next post answer the topic again.
			commentId = 0;
			xlistView.setSelection(mFourmModel.replylist.size() - 1);
			// Reloads from the first page; isSetAdapter keeps its last value, so that decides
			// whether the adapter is rebuilt.
			mFourmModel.BBSDetailAndReply(topicId, type, changeReadStatus);
		} else if (tag == Constant.SEND_REPORT) {
			showCustomToast("举报成功");
		}
	}
	
	// Replaces each [img]url[/img] with a block img tag whose touch calls clickImg. For example,
	// "a[img]u.png[/img]b" becomes "a<img src=\"u.png\" …>b". The URL may not contain '['. Null or
	// empty input is returned as is.
	public String convertTags(String content) {
		if (content == null || content.length() == 0)
			return content;
		String patt = "(\\[img\\])([^\\[]+)(\\[/img\\])";
		Pattern p = Pattern.compile(patt);
		Matcher m = p.matcher(content);
		StringBuffer sb = new StringBuffer();
		boolean result = m.find();
		while (result) {
			m.appendReplacement(
					sb,
					"<img src=\""
							+ m.group(2)
							+ "\"\t\tstyle=\"display:block;margin-top:0.5em;margin-bottom:0.5em;max-width:100%;height:auto;width:auto;\"\tontouchend=\"window.clickListener.clickImg(this.src);return false;\">");
			result = m.find();
		}
		m.appendTail(sb);
		return sb.toString();
	}

	protected void showKeyBoard() {
		// Closes the emoticon panel first so it never sits above the keyboard.
		if (mInputView.isShown()) {
			mInputView.setVisibility(View.GONE);
		}
		reply_content.requestFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(reply_content, 0);
	}

	@Override
	public void onBackPressed() {
		// Back closes the emoticon panel first, then the keyboard when the window's soft input
		// state is VISIBLE, and only otherwise closes the screen.
		if (mInputView.isShown()) {
			mInputView.setVisibility(View.GONE);
		} else if (getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE) {
			hideKeyBoard();
		} else {
			finish();
		}
	}

	public void setContent() {
		// On the first load the adapter is created only once replylist has entries. After that, a
		// refresh rebuilds it and a load-more reuses it.
		if (mCommentAdapter == null) {
			if (mFourmModel.replylist.size() != 0) {
				mCommentAdapter = new CommentAdapter(this,
						mFourmModel.replylist, screenWidth);
				xlistView.setAdapter(mCommentAdapter);
			}

		} else if (isSetAdapter) {
			mCommentAdapter = new CommentAdapter(this, mFourmModel.replylist,
					screenWidth);
			xlistView.setAdapter(mCommentAdapter);
		} else {
			mCommentAdapter.list = mFourmModel.replylist;
			mCommentAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onRefresh(int id) {

		isSetAdapter = true;
		mFourmModel.BBSDetailAndReply(topicId, type, changeReadStatus);

	};

	@Override
	public void onLoadMore(int id) {

		isSetAdapter = false;
		mFourmModel.BBSDetailAndReplyMore(topicId, type, changeReadStatus);
	};

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (v.getId() == R.id.reply_content) {
			showKeyBoard();
		}
		// Returning false lets the EditText still handle the touch itself, for example to place
		// the cursor.
		return false;
	}
	// Called from the WebView's JavaScript with the touched image's src. It opens
	// ShowWebImageActivity with that URL as "imgurl".
	public class ImageClickInterface {
		@JavascriptInterface
		public void clickImg(String imgurl) {
			Intent intent = new Intent();
			intent.putExtra("imgurl", imgurl);
			intent.setClass(FourmDetailActivity.this, ShowWebImageActivity.class);
			startActivity(intent);
		}

	}
}
