/*
 * An Android Application subclass that, when the process starts, sets up the ActiveAndroid
 * database, QQ/Tencent and Weibo authorisation, iFlytek speech, Universal Image Loader, the
 * emoticon tables, the image display presets and the version name. It then serves as a holder of
 * app-wide state in public static fields that screens read and write directly. The static fields
 * filled by initFace, initOption and showVersion stay empty or null until onCreate has run. Two
 * static helpers return bitmaps from a URL or a file path, each keeping results in its own map of
 * soft references.
 */
package com.taltaria.babyrecord;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.external.activeandroid.ActiveAndroid;
import com.iflytek.cloud.SpeechUtility;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.tencent.connect.auth.QQAuth;
import com.tencent.tauth.Tencent;
import com.taltaria.babyrecord.table.RECORD;
import com.taltaria.babyrecord.table.USERINFO;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyApplication extends Application {
	public static String birthDay;
	public static int babyId = 0;
	public static int babySize = 0;
	public static int LoginType = 0;
	public static USERINFO userinfo = null;
	public static String babyHeaderPath = "";
	public static String mUploadPhotoPath = "";
	public static Boolean isLogin = false;
	public static Boolean hasBaby = false;
	public static Bitmap fastPhoto = null;
	public static Boolean isNetHome = false;
	public static Uri imageUri = null;
	public static ArrayList<RECORD> list = new ArrayList<RECORD>();
	/**
	 * The five option presets below are null until initOption runs in onCreate; any display call
	 * made earlier would receive null options.
	 */
	public static DisplayImageOptions options;
	public static DisplayImageOptions option;
	public static DisplayImageOptions optionUserheader;
	public static DisplayImageOptions optionbaby;
	public static DisplayImageOptions optionUser;

	/**
	 * Keyed by URL and filled only by getPhotoOriginal; soft references let the garbage collector
	 * reclaim bitmaps under memory pressure, and cleared or recycled entries are removed on the
	 * next lookup.
	 */
	public static Map<String, SoftReference<Bitmap>> mPhotoOriginalCache = new HashMap<String, SoftReference<Bitmap>>();

	public static Tencent mTencent;
	public static int shareID = 0;

	public static String same_city = "";

	public static String same_year = "";

	public static String down_url;

	public static String version_name;

	public static QQAuth mQQAuth;
	private WeiboAuth mWeiboAuth;// 微博授权
	public static String singleKey;

	public static String checkKey;

	private static MyApplication instance;

	/**
	 * Returns the object that onCreate stored in instance, so callers reach the running
	 * application's instance fields such as currContext and isDownload.
	 */
	public static MyApplication getInstance() {
		if (instance == null) {
			instance = new MyApplication();
		}
		return instance;
	}

	public Context currContext;
	public boolean isDownload;

	/**
	 * Keyed by file path and filled only by getPhoneAlbum; a cleared entry is not removed but is
	 * overwritten by the next decode.
	 */
	public static HashMap<String, SoftReference<Bitmap>> mPhoneAlbumCache = new HashMap<String, SoftReference<Bitmap>>();
	public static int mImageType = -1;
	public static String mImagePath;
	/**
	 * mEmoticons holds every emoticon key in insertion order (face keys first, then emoji keys),
	 * while mEmoticonsId maps each key to its drawable resource id.
	 */
	public static List<String> mEmoticons = new ArrayList<String>();
	public static Map<String, Integer> mEmoticonsId = new HashMap<String, Integer>();
	public static List<String> mEmoticons_Face = new ArrayList<String>();
	public static List<String> mEmoticons_Emoji = new ArrayList<String>();

	@Override
	public void onCreate() {
		// Assigned before anything else so that getInstance returns this object rather than
		// building a new one.
		instance = this;
		super.onCreate();
		// The database must be initialised before any table class such as RECORD or USERINFO is
		// used.
		ActiveAndroid.initialize(this);
		mQQAuth = QQAuth.createInstance(Constant.APP_ID,
				getApplicationContext());
		mTencent = Tencent.createInstance(Constant.APP_ID,
				getApplicationContext());
		mWeiboAuth = new WeiboAuth(this, "YOUR_WEIBO_APP_KEY",
				Constant.REDIRECT_URL,
				Constant.SCOPE);
		SpeechUtility.createUtility(getApplicationContext(),
				"appid=YOUR_IFLYTEK_APP_ID");
		// ImageLoader has to be initialised before any screen calls it to display an image;
		// initOption only builds option objects and does not depend on this order.
		initImageLoader(getApplicationContext());
		isDownload = false;
		initFace();
		initOption();
		showVersion();
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		// Releases the database opened by ActiveAndroid.initialize in onCreate.
		ActiveAndroid.dispose();
	}

	private void showVersion() {

		PackageManager packageManager = getPackageManager();
		try {
			PackageInfo packageInfo;

			// Flag 0 asks for basic package data only; versionName is all that is read.
			packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
			MyApplication.version_name = packageInfo.versionName;

		} catch (PackageManager.NameNotFoundException e) {
			// On failure version_name keeps its previous value, which is null on first start.
			e.printStackTrace();
		}

	}

	private void initOption() {
		// Caches in memory and on disc but sets no placeholder, so an empty or failed load shows
		// no fallback image.
		MyApplication.options = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		// option and optionUser cache neither in memory nor on disc, so each display reloads the
		// image; both show a placeholder on empty URI or failure.
		MyApplication.option = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.pic_definite)
				.showImageOnFail(R.drawable.pic_definite).cacheInMemory(false)
				.cacheOnDisc(false).bitmapConfig(Bitmap.Config.RGB_565).build();
		// RGB_565 stores two bytes per pixel instead of four, so a 1000x1000 image takes about 2
		// MB rather than 4 MB.
		MyApplication.optionUserheader = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.pic_headportrait)
				.showImageOnFail(R.drawable.pic_headportrait)
				.cacheInMemory(true).cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		MyApplication.optionbaby = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.pic_definate_detail)
				.showImageOnFail(R.drawable.pic_definate_detail)
				.cacheInMemory(true).cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		MyApplication.optionUser = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.pic_head_portrait)
				.showImageOnFail(R.drawable.pic_head_portrait)
				.cacheInMemory(false).cacheOnDisc(false)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	/** 初始化表情图片 */
	public void initFace() {
		String key;
		int value;
		// Index i selects both the text key and the drawable named "face" + i; for example i = 13
		// gives key " :D " and drawable face13. Each key is padded with a space on both sides.
		// Calling initFace again appends the same keys to the static lists a second time, because
		// the lists are never cleared.
		for (int i = 0; i < 97; i++) {
			key = "";
			if (i == 0) {
				key = " :-o ";
			} else if (i == 1) {
				key = " :~ ";
			} else if (i == 2) {
				key = " :* ";
			} else if (i == 3) {
				key = " :| ";
			} else if (i == 4) {
				key = " :8-) ";
			} else if (i == 5) {
				key = " :< ";
			} else if (i == 6) {
				key = " :$ ";
			} else if (i == 7) {
				key = " :X ";
			} else if (i == 8) {
				key = " :Zz ";
			} else if (i == 9) {
				key = " :t( ";
			} else if (i == 10) {
				key = " :-| ";
			} else if (i == 11) {
				key = " :@ ";
			} else if (i == 12) {
				key = " :Z ";
			} else if (i == 13) {
				key = " :D ";
			} else if (i == 14) {
				key = " :) ";
			} else if (i == 15) {
				key = " :( ";
			} else if (i == 16) {
				key = " :+ ";
			} else if (i == 17) {
				key = " :# ";
			} else if (i == 18) {
				key = " :Q ";
			} else if (i == 19) {
				key = " :T ";
			} else if (i == 20) {
				key = " :P ";
			} else if (i == 21) {
				key = " :-D ";
			} else if (i == 22) {
				key = " :d ";
			} else if (i == 23) {
				key = " :o ";
			} else if (i == 24) {
				key = " :g ";
			} else if (i == 25) {
				key = " :|-) ";
			} else if (i == 26) {
				key = " :! ";
			} else if (i == 27) {
				key = " :L ";
			} else if (i == 28) {
				key = " :giggle ";
			} else if (i == 29) {
				key = " :smoke ";
			} else if (i == 30) {
				key = " :f ";
			} else if (i == 31) {
				key = " :-S ";
			} else if (i == 32) {
				key = " :? ";
			} else if (i == 33) {
				key = " :x ";
			} else if (i == 34) {
				key = " :yun ";
			} else if (i == 35) {
				key = " :8 ";
			} else if (i == 36) {
				key = " :!! ";
			} else if (i == 37) {
				key = " :!!! ";
			} else if (i == 38) {
				key = " :xx ";
			} else if (i == 39) {
				key = " :bye ";
			} else if (i == 40) {
				key = " :pig ";
			} else if (i == 41) {
				key = " :cat ";
			} else if (i == 42) {
				key = " :dog ";
			} else if (i == 43) {
				key = " :hug ";
			} else if (i == 44) {
				key = " :$$ ";
			} else if (i == 45) {
				key = " :(!) ";
			} else if (i == 46) {
				key = " :cup ";
			} else if (i == 47) {
				key = " :cake ";
			} else if (i == 48) {
				key = " :li ";
			} else if (i == 49) {
				key = " :bome ";
			} else if (i == 50) {
				key = " :kn ";
			} else if (i == 51) {
				key = " :football ";
			} else if (i == 52) {
				key = " :music ";
			} else if (i == 53) {
				key = " :shit ";
			} else if (i == 54) {
				key = " :coffee ";
			} else if (i == 55) {
				key = " :eat ";
			} else if (i == 56) {
				key = " :pill ";
			} else if (i == 57) {
				key = " :rose ";
			} else if (i == 58) {
				key = " :fade ";
			} else if (i == 59) {
				key = " :kiss ";
			} else if (i == 60) {
				key = " :heart: ";
			} else if (i == 61) {
				key = " :break: ";
			} else if (i == 62) {
				key = " :metting: ";
			} else if (i == 63) {
				key = " :gift: ";
			} else if (i == 64) {
				key = " :phone: ";
			} else if (i == 65) {
				key = " :time: ";
			} else if (i == 66) {
				key = " :email: ";
			} else if (i == 67) {
				key = " :TV: ";
			} else if (i == 68) {
				key = " :sun: ";
			} else if (i == 69) {
				key = " :moon: ";
			} else if (i == 70) {
				key = " :strong: ";
			} else if (i == 71) {
				key = " :weak: ";
			} else if (i == 72) {
				key = " :share: ";
			} else if (i == 73) {
				key = " :v: ";
			} else if (i == 74) {
				key = " :duoduo: ";
			} else if (i == 75) {
				key = " :MM: ";
			} else if (i == 76) {
				key = " :hh: ";
			} else if (i == 77) {
				key = " :mm: ";
			} else if (i == 78) {
				key = " :beer: ";
			} else if (i == 79) {
				key = " :pesi: ";
			} else if (i == 80) {
				key = " :xigua: ";
			} else if (i == 81) {
				key = " :yu: ";
			} else if (i == 82) {
				key = " :duoyun: ";
			} else if (i == 83) {
				key = " :snowman: ";
			} else if (i == 84) {
				key = " :star: ";
			} else if (i == 85) {
				key = " :male: ";
			} else if (i == 86) {
				key = " :female: ";
			} else if (i == 87) {
				key = " :default88: ";
			} else if (i == 88) {
				key = " :default89: ";
			} else if (i == 89) {
				key = " :default90: ";
			} else if (i == 90) {
				key = " :default91: ";
			} else if (i == 91) {
				key = " :default92: ";
			} else if (i == 92) {
				key = " :default93: ";
			} else if (i == 93) {
				key = " :default94: ";
			} else if (i == 94) {
				key = " :default95: ";
			} else if (i == 95) {
				key = " :default96: ";
			} else if (i == 96) {
				key = " :default97: ";
			}
			// getIdentifier returns 0 when no drawable with that name exists, and that 0 is stored
			// as the id without any check.
			value = getResources().getIdentifier("face" + i, "drawable",
					getPackageName());
			mEmoticons.add(key);
			mEmoticons_Face.add(key);
			mEmoticonsId.put(key, value);
		}

		// Runs from 1 to 8, so the emoji drawables are emoji1 to emoji8, and key " :youpanN: "
		// pairs with emojiN.
		for (int i = 1; i < 9; i++) {
			key = "";
			if (i == 1) {
				key = " :youpan1: ";
			} else if (i == 2) {
				key = " :youpan2: ";
			} else if (i == 3) {
				key = " :youpan3: ";
			} else if (i == 4) {
				key = " :youpan4: ";
			} else if (i == 5) {
				key = " :youpan5: ";
			} else if (i == 6) {
				key = " :youpan6: ";
			} else if (i == 7) {
				key = " :youpan7: ";
			} else if (i == 8) {
				key = " :youpan8: ";
			}
			value = getResources().getIdentifier("emoji" + i, "drawable",
					getPackageName());
			mEmoticons.add(key);
			mEmoticons_Emoji.add(key);
			mEmoticonsId.put(key, value);
		}
	}

	/**
	 * A plain flag that onCreate resets to false; nothing in this class reads it besides this
	 * getter.
	 */
	public boolean isDownload() {
		return isDownload;
	}

	public void setDownload(boolean isDownload) {
		this.isDownload = isDownload;
	}

	/**
	 * 从网络加载原图，并缓存
	 * 
	 * @param url
	 * @return 图片，加载失败时为 null
	 */
	public static Bitmap getPhotoOriginal(String url) {
		Bitmap bitmap = null;
		// A hit counts only if the bitmap is still referenced and not recycled; otherwise the
		// stale entry is dropped and the image is fetched again.
		if (mPhotoOriginalCache.containsKey(url)) {
			SoftReference<Bitmap> softReference = mPhotoOriginalCache.get(url);
			if (softReference.get() != null && !softReference.get().isRecycled()) {
				bitmap = softReference.get();
				return bitmap;
			} else {
				mPhotoOriginalCache.remove(url);
			}
		}

		InputStream is = null;
		URL myFileUrl = null;

		try {
			// For a malformed URL the exception is printed and myFileUrl stays null;
			// openConnection below then throws, and the generic catch turns that into a null
			// return.
			myFileUrl = new URL(url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) myFileUrl
					.openConnection();
			conn.setDoInput(true);
			conn.connect();
			is = conn.getInputStream();
			// decodeStream returns null for data that is not a decodable image; throwing sends
			// that case to the catch, so nothing is cached and the method returns null.
			bitmap = BitmapFactory.decodeStream(is);
			if (bitmap == null) {
				throw new FileNotFoundException(url + "is not find");
			}
			// The full-size bitmap is cached without any downsampling, so large originals can use
			// a lot of memory until they are reclaimed.
			mPhotoOriginalCache.put(url, new SoftReference<Bitmap>(bitmap));
		} catch (Exception e) {
			return null;
		} finally {
			// The finally block runs on success and on failure alike; errors from close are
			// ignored so that disconnect still runs.
			if (is != null) {
				try {
					is.close();
				} catch (IOException e1) {
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}

		return bitmap;
	}

	public static void initImageLoader(Context context) {
		// This configuration tuning is custom. You can tune every option, you
		// may tune some of them,
		// or you can create default configuration by
		// ImageLoaderConfiguration.createDefault(this);
		// method.
		File cacheDir = StorageUtils.getOwnCacheDirectory(context,
				"BabyRecord/Cache");
		// Priority NORM_PRIORITY - 2 works out to 3, below normal UI work. LIFO loads the most
		// recently requested image first, so images that were just scrolled into view come before
		// older requests. MD5 file names keep cache file names valid for any URL. The unlimited
		// disc cache never evicts files, and denying multiple sizes keeps one decoded size per URI
		// in memory.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context).threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.discCache(new UnlimitedDiscCache(cacheDir)).writeDebugLogs()
				.build();
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);
	}

	/**
	 * 从相册中加载图片，并缓存
	 * 
	 * @param path
	 * @return 图片
	 */
	public static Bitmap getPhoneAlbum(String path) {

		Bitmap bitmap;

		// Unlike getPhotoOriginal, a cached bitmap is not checked with isRecycled, so a recycled
		// bitmap that is still referenced would be returned.
		if (mPhoneAlbumCache.containsKey(path)) {
			SoftReference<Bitmap> softReference = mPhoneAlbumCache.get(path);
			bitmap = softReference.get();
			if (null != bitmap) {
				return bitmap;
			}
		}

		// Decodes the whole file at full resolution. When the file is missing or unreadable,
		// decodeFile returns null, a null reference is cached, and the next call decodes again.
		bitmap = BitmapFactory.decodeFile(path);
		mPhoneAlbumCache.put(path, new SoftReference<Bitmap>(bitmap));

		return bitmap;
	}

}
