/*
 * Builds a system DownloadManager request from the server base address plus the APK file name and
 * enqueues it in the constructor, so creating the object starts the download.
 */
package com.android.autoUpdate;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import com.dalnetix.egeanoutpatient.tool.Common;

/**
 * 用系统DownloadManager下载新版本安装包
 *
 */
public class DownloadManagerTool {

	/**
	 * 创建即开始下载 Common.updownService + apkName，保存到应用外部存储的下载目录
	 */
	public DownloadManagerTool(Context context, String apkName) {
		DownloadManager.Request request = new DownloadManager.Request(
				Uri.parse(Common.updownService + apkName));
		request.setTitle(apkName);
		request.setMimeType("application/vnd.android.package-archive");
		request.setNotificationVisibility(
				DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, apkName);
		DownloadManager manager = (DownloadManager) context
				.getSystemService(Context.DOWNLOAD_SERVICE);
		// The download id returned by enqueue is discarded, so completion is visible only through
		// the system notification set above.
		manager.enqueue(request);
	}
}
