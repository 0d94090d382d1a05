/*
 * A bound service that downloads the file at MyApplication.down_url on a background thread. A
 * client binds, calls addCallback(), then start(). The application-wide download flag stops a
 * second download from starting and is cleared whatever the result. Progress is shown in
 * notification 1, updated in place. On success, the callback gets "finish" on the main thread.
 */
package com.taltaria.babyrecord.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import com.taltaria.babyrecord.Constant;
import com.taltaria.babyrecord.MyApplication;
import com.taltaria.babyrecord.R;
import com.taltaria.babyrecord.activity.SettingActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * 说明：下载新版本到 Constant.cacheDir，通知栏显示进度，点击通知回到设置页
 */
public class DownloadService extends Service {
	private MyApplication app;
	private SettingActivity.ICallbackResult callback;
	private NotificationManager nm;
	private Notification.Builder nb;
	/**
	 * Created while the service is constructed on the main thread, so posted runnables run there.
	 */
	private Handler handler = new Handler();

	public class DownloadBinder extends Binder {
		public void addCallback(SettingActivity.ICallbackResult cb) {
			callback = cb;
		}

		public void start() {
			if (!app.isDownload()) {
				app.setDownload(true);
				new Thread(download).start();
			}
		}

		/** 没有下载在进行 */
		public boolean isCanceled() {
			return !app.isDownload();
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		app = (MyApplication) getApplication();
		nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// The "download" channel must exist before the builder uses it. Creating it again with the
		// same id does not add a second channel.
		nm.createNotificationChannel(new NotificationChannel("download", "下载", NotificationManager.IMPORTANCE_LOW));
		Intent it = new Intent(this, SettingActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		nb = new Notification.Builder(this, "download").setSmallIcon(R.drawable.ic_launcher).setContentTitle("宝宝记新版本")
				.setContentIntent(PendingIntent.getActivity(this, 0, it, PendingIntent.FLAG_IMMUTABLE));
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new DownloadBinder();
	}

	private void show(String text, int progress) {
		// The same id of 1 means each update replaces the previous notification.
		nm.notify(1, nb.setContentText(text).setProgress(100, progress, false).build());
	}

	private Runnable download = new Runnable() {
		@Override
		public void run() {
			String url = MyApplication.down_url;
			// The file is named after the last segment of the URL.
			File file = new File(Constant.cacheDir, url.substring(url.lastIndexOf('/') + 1));
			boolean done = false;
			try {
				URLConnection c = new URL(url).openConnection();
				long total = c.getContentLength(), got = 0;
				int n, shown = -1;
				file.getParentFile().mkdirs();
				InputStream in = c.getInputStream();
				OutputStream out = new FileOutputStream(file);
				byte[] buf = new byte[4096];
				while ((n = in.read(buf)) > 0) {
					out.write(buf, 0, n);
					got += n;
					// shown starts at -1, so the first chunk always posts. After that the
					// notification updates only when the whole percent rises. For example, with a
					// total of 200000, the first 4096 bytes give 4096*100/200000 = 2%.
					if (got * 100 / total > shown) {
						shown = (int) (got * 100 / total);
						show("已下载" + shown + "%", shown);
					}
				}
				out.close();
				in.close();
				done = true;
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Cleared on success or failure, so start() can run again.
			app.setDownload(false);
			show(done ? "下载完成：" + file.getPath() : "下载失败", done ? 100 : 0);
			if (done) {
				// The callback runs only after a successful download.
				handler.post(new Runnable() {
					@Override
					public void run() {
						callback.OnBackResult("finish");
					}
				});
			}
		}
	};
}
