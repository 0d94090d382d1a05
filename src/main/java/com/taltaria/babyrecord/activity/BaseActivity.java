/*
 * Supplies the base that all screens extend: toasts, keyboard hiding, photo capture and picking,
 * cropping, sharing and bitmap-to-Base64 conversion. Picking starts with dialog() or dialogNote(),
 * which launch the camera under request code 1, the gallery under 2 or a multi-select under 7.
 * Only code 7 is handled here, by copying each chosen image into the cache directory and appending
 * its path to the shared Bimp.drr list. Subclasses that override onActivityResult must call super
 * so code 7 still works. They read imageUri for camera results, and crop() and cropfast() return
 * results under code 3.
 */
package com.taltaria.babyrecord.activity;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.util.Base64;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.taltaria.babyrecord.BusinessResponse;
import com.taltaria.babyrecord.Constant;
import com.taltaria.babyrecord.MyApplication;
import com.taltaria.babyrecord.R;
import com.taltaria.babyrecord.model.AddRecordModel;
import com.taltaria.babyrecord.photo.Bimp;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;
import com.taltaria.babyrecord.utils.Util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 说明：所有页面的基类：提示、键盘、拍照/相册/裁剪、图片转base64
 */
public class BaseActivity extends FragmentActivity {
	/**
	 * Set by camera() to the file the camera writes into; subclasses read it for request code 1,
	 * and crop() also uses it as the crop output target.
	 */
	protected Uri imageUri;
	/**
	 * Index 0 is null so platform numbers 1 to 5 index the array directly; for example platform 3
	 * picks QZONE.
	 */
	private static final SHARE_MEDIA[] SHARE_TARGETS = { null, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.TENCENT, SHARE_MEDIA.QZONE,
			SHARE_MEDIA.SINA, SHARE_MEDIA.WEIXIN };
	/**
	 * Same layout as SHARE_TARGETS: type 1 is QZONE, 2 is SINA, 3 is TENCENT.
	 */
	private static final SHARE_MEDIA[] AUTH_TARGETS = { null, SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA, SHARE_MEDIA.TENCENT };
	/** 心情图标，依次为 mood 1..8：开心、难过、大笑、流泪、晕、汗、生气、感动 */
	public int[] faces = { R.drawable.pic_happy, R.drawable.pic_sad, R.drawable.pic_laugh, R.drawable.pic_tears,
			R.drawable.pic_dizzy, R.drawable.pic_sweat, R.drawable.pic_angry, R.drawable.pic_move };

	/**
	 * Records the network state for the whole app every time any screen resumes. Any connection is
	 * stored as "wifi", whatever its type. commit() writes synchronously, so the value is in place
	 * before the screen's own onResume work reads it.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// 网络状态：disconnect 时学习、记录页读缓存
		getSharedPreferences("userInfo", MODE_PRIVATE).edit().putString("netType", Util.isNetworkConnected(this) ? "wifi" : "disconnect").commit();
	}

	public void showCustomToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	public void showShortToast(String text) {
		showCustomToast(text);
	}

	/**
	 * When no view has focus there is no window token to use, so nothing happens.
	 */
	public void hideKeyBoard() {
		if (getCurrentFocus() != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}
	}

	/**
	 * Unlike hideKeyBoard, this uses the given field's window token even when that field does not
	 * have focus.
	 */
	public void hideSystemKeyBoard(Context context, EditText edit) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
	}

	public boolean hasSdcard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** 功能：选择拍照(1)或相册(2) */
	public void dialog() {
		// Item 0 starts the camera with request code 1. Item 1 opens the gallery picker with
		// request code 2, whose result the subclass must handle.
		new AlertDialog.Builder(this).setTitle("选择图片")
				.setItems(new String[] { "拍照", "从相册选择" }, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int which) {
						if (which == 0) {
							camera(1);
						} else {
							Intent intent = new Intent(Intent.ACTION_PICK, null);
							intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
							startActivityForResult(intent, 2);
						}
					}
				}).show();
	}

	/** 功能：记录的照片：拍照(1)，或从相册多选(7)，选中的图片加入 Bimp.drr，最多8张 */
	public void dialogNote() {
		// Item 1 allows multiple selection and uses request code 7, which this class handles
		// itself.
		new AlertDialog.Builder(this).setTitle("添加照片")
				.setItems(new String[] { "拍照", "从相册选择" }, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int which) {
						if (which == 0) {
							camera(1);
						} else {
							Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
							intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
							startActivityForResult(intent, 7);
						}
					}
				}).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled picks and all other request codes are left to subclasses.
		if (requestCode == 7 && resultCode == RESULT_OK) {
			ClipData clip = data.getClipData();
			// A single pick arrives as data.getData() with no ClipData, so the loop then runs once
			// and reads that URI.
			int n = clip == null ? 1 : clip.getItemCount();
			// The size check stops copying at eight photos. If Bimp.drr already holds 6 and 5
			// images are picked, only the first 2 are copied.
			for (int i = 0; i < n && Bimp.drr.size() < 8; i++) {
				// The index is added to the millisecond timestamp so that files created within the
				// same millisecond still get distinct names.
				File f = new File(Constant.cacheDir, System.currentTimeMillis() + "_" + i + ".jpg");
				f.getParentFile().mkdirs();
				// Both streams close automatically. A failing image shows a toast and its path is
				// not added, but the loop continues with the next image.
				try (InputStream in = getContentResolver().openInputStream(clip == null ? data.getData() : clip.getItemAt(i).getUri());
						OutputStream out = new FileOutputStream(f)) {
					byte[] buf = new byte[8192];
					// read returns -1 at end of stream, which ends the loop; each chunk is written
					// with its actual length.
					for (int len; (len = in.read(buf)) > 0;) {
						out.write(buf, 0, len);
					}
					Bimp.drr.add(f.getPath());
				} catch (IOException e) {
					showCustomToast("图片读取失败");
				}
			}
		}
	}

	/** 功能：授权 1QQ空间 2新浪微博 3腾讯微博 */
	public void doauth(int type) {
		// The result is only reported by a toast; nothing is stored here.
		UMSocialService.authorize(this, AUTH_TARGETS[type], new UMSocialService.Listener() {
			public void onComplete(SHARE_MEDIA media, boolean ok) {
				showCustomToast(ok ? "授权成功" : "授权出现问题");
			}
		});
	}

	/** 功能：分享，platform 1朋友圈 2腾讯微博 3QQ空间 4新浪微博 5微信好友；成功后加分享积分，结果交给分享的页面 */
	public void shareInfo(final Context c, final int shareType, final int platform, String title, String content, String imgUrl, String link) {
		// Only a successful share earns points. The model is built on the caller's context, and
		// that context receives the server response only if it implements BusinessResponse.
		// shareType and MyApplication.shareID identify what was shared.
		UMSocialService.share(c, SHARE_TARGETS[platform], title, content, imgUrl, link, new UMSocialService.Listener() {
			public void onComplete(SHARE_MEDIA media, boolean ok) {
				if (ok) {
					showCustomToast("分享成功");
					AddRecordModel model = new AddRecordModel(c);
					if (c instanceof BusinessResponse) {
						model.addResponseListener((BusinessResponse) c);
					}
					model.shareAddPoint(shareType, MyApplication.shareID, platform);
				}
			}
		});
	}

	/**
	 * The full-size photo goes to a new file under BabyRecord/Camera on external storage, named by
	 * the current millisecond time. The caller finds it through imageUri when the result arrives.
	 */
	protected void camera(int requestCode) {
		// Without mounted storage, imageUri keeps its previous value and no activity is started.
		if (!hasSdcard()) {
			showCustomToast("未找到存储卡，无法存储照片！");
			return;
		}
		File dir = new File(Environment.getExternalStorageDirectory(), "BabyRecord/Camera");
		dir.mkdirs();
		imageUri = Uri.fromFile(new File(dir, System.currentTimeMillis() + ".jpg"));
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		startActivityForResult(intent, requestCode);
	}

	/** 功能：裁剪为正方形，结果在 "data" 中，并写回 imageUri(3) */
	public void crop(Uri uri) {
		// Returns a 300×300 bitmap under code 3. When imageUri is set, the cropped image is also
		// written to that file.
		Intent intent = cropIntent(uri, 300);
		if (imageUri != null) {
			intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		}
		startActivityForResult(intent, 3);
	}

	/** 功能：快速拍照的裁剪，结果在 "data" 中(3) */
	public void cropfast(Uri uri) {
		// Returns a 480×480 bitmap under code 3 and sets no output file, so the result is only in
		// the intent extras.
		startActivityForResult(cropIntent(uri, 480), 3);
	}

	/**
	 * Builds the system crop request with a 1:1 aspect ratio and a size×size output. "return-data"
	 * asks for the bitmap itself in the result extras under "data".
	 */
	private Intent cropIntent(Uri uri, int size) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", size);
		intent.putExtra("outputY", size);
		intent.putExtra("return-data", true);
		return intent;
	}

	/** 功能：图片转base64；bm 为空时取 path 处（网址）的图片 */
	public String imgToBase64(String path, Bitmap bm, String format) {
		// The path is used only when no bitmap was given and the path is non-empty.
		if (bm == null && path != null && path.length() > 0) {
			bm = MyApplication.getPhotoOriginal(path);
		}
		// Returns an empty string rather than null when there is no image, so callers get no null.
		if (bm == null) {
			return "";
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Encoded as JPEG at quality 90. NO_WRAP keeps the Base64 text on one line, with no line
		// breaks.
		bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}
}
