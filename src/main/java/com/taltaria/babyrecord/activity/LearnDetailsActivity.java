/*
 * Shows one article or ad inside a WebView and lets the user share it. init reads id and type from
 * the extras, sets the header, and requests ad detail for type 3 and article detail otherwise.
 * OnMessageResponse copies the title, summary, image and url of whichever detail arrived into the
 * share fields. It shows author and date, and wraps the content in a fixed HTML page with its own
 * styles. The share button toggles an animated panel, and each target button passes a numeric
 * target code and the stored share fields to shareInfo.
 */
package com.taltaria.babyrecord.activity;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.taltaria.babyrecord.BusinessResponse;
import com.taltaria.babyrecord.Constant;
import com.taltaria.babyrecord.R;
import com.taltaria.babyrecord.model.ArticleModel;
import com.taltaria.babyrecord.utils.AnimationUtil;

import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class LearnDetailsActivity extends BaseActivity implements
		BusinessResponse, OnClickListener {
	private ArticleModel articlemodel;
	public ImageView back, share;
	public TextView header_title;
	private TextView title;
	public WebView webview;
	LinearLayout layout_share;
	ImageView btn_weixin_clrcle, btn_tencent, btn_qzone, btn_sina, btn_weixin;
	TextView author_date;
	/**
	 * Share fields stay "" and shareType stays 0 until a detail response arrives, so sharing
	 * earlier sends empty values.
	 */
	String share_title = "";
	String share_img = "";
	String share_content = "";
	String share_link = "";
	int shareType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_learn_details);
		findViewById();
		setListener();
		init();
	}

	private void findViewById() {
		back = (ImageView) findViewById(R.id.leftButton);
		header_title = (TextView) findViewById(R.id.headerTitle);
		share = (ImageView) findViewById(R.id.rightButton);
		title = (TextView) findViewById(R.id.article_title);
		layout_share = (LinearLayout) findViewById(R.id.layout_share);
		btn_weixin_clrcle = (ImageView) findViewById(R.id.btn_weixin_circle);
		btn_tencent = (ImageView) findViewById(R.id.btn_tencent);
		btn_qzone = (ImageView) findViewById(R.id.btn_qzone);
		btn_sina = (ImageView) findViewById(R.id.btn_sina);
		btn_weixin = (ImageView) findViewById(R.id.btn_weixin);
		author_date = (TextView) findViewById(R.id.author_date);

	}

	private void setListener() {

		btn_weixin_clrcle.setOnClickListener(this);
		btn_tencent.setOnClickListener(this);
		btn_qzone.setOnClickListener(this);
		btn_sina.setOnClickListener(this);
		btn_weixin.setOnClickListener(this);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		share.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Visibility is set before the animation, so the panel is visible while it slides
				// in.
				if (layout_share.getVisibility() == View.GONE) {
					layout_share.setVisibility(View.VISIBLE);
					AnimationUtil.showAnimation(layout_share);
				} else {
					layout_share.setVisibility(View.GONE);
					AnimationUtil.backAnimation(layout_share);
				}
			}
		});

	}

	private void init() {

		back.setVisibility(View.VISIBLE);
		share.setVisibility(View.VISIBLE);
		share.setImageResource(R.drawable.btn_share);
		header_title.setVisibility(View.VISIBLE);
		// getExtras() must be present; keys that are missing read as 0. Type 0 leaves the header
		// text unset and still requests article detail.
		int id = getIntent().getExtras().getInt("id");
		int type = getIntent().getExtras().getInt("type");
		if (type == 1) {
			header_title.setText("今日宝宝");
		} else if (type == 2) {
			header_title.setText("妈妈要知道");
		} else if (type == 3) {
			header_title.setText("广告详情");
		}
		webview = (WebView) findViewById(R.id.webview);

		articlemodel = new ArticleModel(this);
		articlemodel.addResponseListener(this);
		if (type == 3) {
			articlemodel.getAdDetail(id);
		} else {
			articlemodel.getArticleDetail(id, type);
		}
	}

	@Override
	public void OnMessageResponse(String url, String tag, JSONObject jo,
			AjaxStatus status) throws JSONException {
		if (tag == Constant.LEARN_DETAIL) {
			// shareType tells shareInfo whether the shared item is an article or an ad.
			shareType = Constant.SHARE_TYPE_LEARN;
			share_title = articlemodel.articleDetail.title;
			share_content = articlemodel.articleDetail.shortText;
			share_img = articlemodel.articleDetail.shareImg;
			share_link = articlemodel.articleDetail.url;
			author_date.setText(articlemodel.articleDetail.author + " @"
					+ articlemodel.articleDetail.date);
			title.setText(share_title);
			StringBuffer sb = new StringBuffer();
			// The viewport is fixed to the device width with no zoom, and images are centred and
			// capped at 90% of the width.
			sb.append("<html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width, initial-scale=1, maximum-scale=1\"><style>* {body:text-align:center;}{font-size:16px;line-height:20px;}p {text-indent:2em;} img{display:block;margin: auto;max-width:90%;height:auto;}</style></head>");
			sb.append("<body>");
			sb.append(articlemodel.articleDetail.content);
			sb.append("</body></html>");
			// The background is cleared and then replaced by the record background drawable.
			webview.setBackgroundColor(Color.TRANSPARENT);
			webview.setBackgroundResource(R.drawable.bg_record2);
			// The content is loaded as HTML text with about:blank as its base URL.
			webview.loadDataWithBaseURL("about:blank",
					sb.toString(), "text/html", "utf-8", null);
		} else if (tag == Constant.AD_DETAIL) {
			shareType = Constant.SHARE_TYPE_AD;
			share_title = articlemodel.adDetail.title;
			share_content = articlemodel.adDetail.shortText;
			share_img = articlemodel.adDetail.shareImg;
			share_link = articlemodel.adDetail.url;
			title.setText(share_title);
			author_date.setText(articlemodel.adDetail.author + " @"
					+ articlemodel.adDetail.date);
			StringBuffer sb = new StringBuffer();
			sb.append("<html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width, initial-scale=1, maximum-scale=1\"><style>* {body:text-align:center;}{font-size:16px;line-height:20px;}p {text-indent:2em;} img{display:block;margin: auto;max-width:90%;height:auto;}</style></head>");
			sb.append("<body>");
			sb.append(articlemodel.adDetail.content);
			sb.append("</body></html>");
			webview.setBackgroundColor(Color.TRANSPARENT);
			webview.setBackgroundResource(R.drawable.bg_record2);
			webview.loadDataWithBaseURL("about:blank", sb.toString(),
					"text/html", "utf-8", null);
		}

	}

	@Override
	public void onClick(View v) {
		// Each button maps to a fixed target code: circle 1, tencent 2, qzone 3, sina 4, weixin 5.
		switch (v.getId()) {
		case R.id.btn_weixin_circle:
			shareInfo(this, shareType, 1, share_title, share_content, share_img,
					share_link);
			break;
		case R.id.btn_tencent:
			shareInfo(this, shareType, 2, share_title, share_content, share_img,
					share_link);
			break;
		case R.id.btn_qzone:
			shareInfo(this, shareType, 3, share_title, share_content, share_img,
					share_link);
			break;
		case R.id.btn_sina:
			shareInfo(this, shareType, 4, share_title, share_content, share_img,
					share_link);
			break;
		case R.id.btn_weixin:
			shareInfo(this, shareType, 5, share_title, share_content, share_img,
					share_link);
			break;

		default:
			break;
		}
	}

	/**
	 * Fetches the image at source synchronously through URL.openStream. It returns null on any
	 * exception, including a malformed URL. Otherwise it sets the bounds to the image's intrinsic
	 * size.
	 */
	Html.ImageGetter imgGetter = new Html.ImageGetter() {

		@Override
		public Drawable getDrawable(String source) {
			Drawable drawable = null;
			try {
				URL url = new URL(source);
				drawable = Drawable.createFromStream(url.openStream(), "");
			} catch (Exception e) {
				return drawable;
			}
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
					drawable.getIntrinsicHeight());
			return drawable;
		}
	};
	/**
	 * A message with what 0 calls shareAddPoint on the model; every other code is ignored.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				articlemodel.shareAddPoint();
				break;
			default:
				break;
			}
		}
	};
}
