/*
 * Parses a server JSON version record, compares its version name with the installed one, and runs
 * the update flow on the main thread. Both constructors call getServerVerCode, then
 * compareVerName, and post message 2 (newer version) or 3 (none, sent only by the three-argument
 * constructor) to a main-looper handler. Message 2 shows a prompt dialog or, when forcedUpgrade is
 * "true", starts DownloadManagerTool at once. downFile streams an APK into app storage on a worker
 * thread, posting 0 for progress or a negative code on failure, then down() posts update() to
 * launch the installer. The parsed fields, progress and handler are shared by the worker thread
 * and the main thread.
 */
package com.android.autoUpdate;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnetix.egeanoutpatient.R;
import com.dalnetix.egeanoutpatient.util.SharedPre;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class AutoUpdate {
	private int newVerCode = 0;// 最新版本号码
	private String newVerName = "";// 新的版本名字
	private String newapkName = "";// 新的APKname
	private String newForcedUpgrade = ""; // 是否强制升级
	private String updateContent = "";// 更新的内容

	private Handler mHandler;
	private ProgressDialog mypDialog;// 进度框
	private int fileSize;// 文件总长度
	private int downLoadFileSize;// 文件读完的长度
	/**
	 * Last percentage pushed to the progress dialog, from 0 to 100.
	 */
	private int progress = 0;
	public boolean flag = true;
	private Context context;

	// 用于处理下载/刷新进度条
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(android.os.Message msg) {
			// Runs on the main looper, so dialogs and toasts requested by the download thread are
			// shown on the UI thread.
			if (!Thread.currentThread().isInterrupted()) {
				// 处理请求的内容,此方法在主UI线程中执行
				switch (msg.what) {
				case 0:
					mypDialog.setProgress(progress);
					// The dialog closes only when progress reaches exactly 100.
					if (progress == 100) {
						mypDialog.dismiss();
					}
					break;
				case 2: {
					// Not forced: the prompt is skipped when the stored status is "refusal" plus
					// this exact version name, e.g. "refusalv_1.6" after declining v_1.6, so a
					// later version asks again.
					if (!"true".equals(newForcedUpgrade)) {
						String status = SharedPre.get(context, SharedPre.user_update_status);
						String new_status = "refusal" + newVerName;
						if(!new_status.equals(status))
							doNewVersionUpdate();
					} else {
						// Forced upgrade downloads without asking.
						new DownloadManagerTool(context, newapkName);
					}
					break;
				}
				case 3:
                    Toast.makeText(context, R.string.not_update, Toast.LENGTH_SHORT).show();
                    break;
                // Sent on SocketException; the OK button casts context to Activity, so context
                // must be an Activity here, as in cases -2 and -3.
                case -1:// 断网操作
					mypDialog.dismiss();
					AlertDialog.Builder dia = new AlertDialog.Builder(context);
					dia.setTitle(R.string.dialog_title);
					dia.setMessage(R.string.network_exception);
					dia.setPositiveButton(R.string.button_ok, new android.content.DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dia, int which) {
							((Activity) context).finish();
						}
					});
					dia.show();
					break;
				case -2:
					mypDialog.dismiss();
					AlertDialog.Builder dia2 = new AlertDialog.Builder(context);
					dia2.setTitle(R.string.dialog_title);
					dia2.setMessage(R.string.file_not_found);
					dia2.setPositiveButton(R.string.button_ok, new android.content.DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dia, int which) {
							((Activity) context).finish();
						}
					});
					dia2.show();
					break;
				case -3:
					mypDialog.dismiss();
					AlertDialog.Builder dia3 = new AlertDialog.Builder(context);
					dia3.setTitle(R.string.dialog_title);
					dia3.setMessage(R.string.error_exception);
					dia3.setPositiveButton(R.string.button_ok, new android.content.DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dia, int which) {
							((Activity) context).finish();
						}
					});
					dia3.show();
					break;
				default:
					break;
				}
			}
			super.handleMessage(msg);
		};
	};

	// 更新
	boolean isCode = false;
	public boolean check_is_update;

	/**
	 * Always sends 112 to the caller's handler after the check, even when parsing failed. It also
	 * posts 3 when no newer version exists, which shows a toast.
	 */
	public AutoUpdate(Context context, Handler mHandler, String result) {
		this.context = context;
		if (getServerVerCode(result)) {
			Config.getVerCode(context);
			String verName = Config.getVerName(context);
			if (compareVerName(verName, newVerName)) {
				check_is_update = true;
				sendMsg(2);
			} else {
				check_is_update = false;
				sendMsg(3);
			}
		}
		mHandler.sendEmptyMessage(112);
	}

	/**
	 * Quiet variant: no toast when up to date and no callback message.
	 */
	public AutoUpdate(Context context, String result) {
		this.context = context;
		if (getServerVerCode(result)) {
			Config.getVerCode(context);
			String verName = Config.getVerName(context);
			if (compareVerName(verName, newVerName)) {
				check_is_update = true;
				sendMsg(2);
			} else {
				check_is_update = false;
			}
		}
	}

	// 版本名比较
	private boolean compareVerName(String verName, String newVerName) {
		// 截取掉版本名前面两个字符后按数值比较
		boolean flag = false;
		// Drops the first two characters and compares the rest as doubles, e.g. "v_1.5" gives 1.5
		// and "v_1.6" gives 1.6, so the result is true. Because the values are doubles, "1.10"
		// reads as 1.1 and ranks below "1.9". A remainder that is not a number throws
		// NumberFormatException, which the constructors do not catch.
		String apkvername = verName.substring(2, (verName.length()));
		double double_apkVerName = Double.parseDouble(apkvername);
		double double_webserviceVerName = Double.parseDouble(newVerName.substring(2, newVerName.length()));
		// Only a strictly greater server version counts. Equal versions return false.
		if (double_webserviceVerName > double_apkVerName) {
			flag = true;
		}
		return flag;
	}

	// 获取新的服务器版本
	private boolean getServerVerCode(String result) {
		// verCode (which must parse as an int), verName and apkName are required. A missing or bad
		// value returns false, and no update message is posted.
		boolean ok = false;
		try {
			Log.e("s", result);
			JSONObject obj = new JSONObject(result);
			newVerCode = Integer.parseInt(obj.getString("verCode"));
			newVerName = obj.getString("verName");
			newapkName = obj.getString("apkName");
			// If either optional key is missing, both fall back to defaults. That includes
			// resetting forcedUpgrade to "false" when only updateContent is missing.
			try {
				newForcedUpgrade = obj.getString("forcedUpgrade");
				updateContent = obj.getString("updateContent");
			} catch (JSONException e) {
				updateContent = context.getResources().getString(R.string.notget_update_content);
				newForcedUpgrade = "false";
			}
			ok = true;
		} catch (Exception e) {
			e.printStackTrace();
			ok = false;
		}
		return ok;// 如果没获取到服务器版本，则不弹出更新提示
	}

	// 升级版本
	private void doNewVersionUpdate() {
		StringBuffer sb = new StringBuffer();
		sb.append("最新版本" + "\n" + newapkName);
		sb.append("\n" + context.getResources().getString(R.string.update_content));
		sb.append("\n" + updateContent);
		sb.append("," + context.getResources().getString(R.string.bp_isupdate) + "?");

		final Dialog dialog = new Dialog(context, R.style.dialog);
		dialog.setContentView(R.layout.dialg_update);
		dialog.setCancelable(true);
		TextView mesTextView = (TextView) dialog.findViewById(com.easemob.redpacketui.R.id.message);
		mesTextView.setText(sb.toString());
		dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Remembers that this version was refused, which suppresses the prompt for it in
				// the message 2 check.
				SharedPre.save(AutoUpdate.this.context, SharedPre.user_update_status, "refusal" + newVerName);
				dialog.dismiss();
			}
		});
		dialog.findViewById(R.id.noupdate).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// "next" never matches the refusal key, so the prompt returns on the next check.
				SharedPre.save(AutoUpdate.this.context, SharedPre.user_update_status, "next");
				dialog.dismiss();
			}
		});
		dialog.findViewById(R.id.update).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new DownloadManagerTool(context, newapkName);
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	// 下载文件（新线程）
	void downFile(final String url) {
		new Thread() {
			public void run() {
				try {
					URL sourceUrl = new URL(url);
					HttpURLConnection conn = (HttpURLConnection) sourceUrl.openConnection();
					InputStream inStream = conn.getInputStream();
					// An unknown or zero content length aborts through RuntimeException, which is
					// reported as -3.
					fileSize = conn.getContentLength();
					if (fileSize <= 0)
						throw new RuntimeException(context.getResources().getString(R.string.bp_nofile_size));

					if (inStream == null)
						throw new RuntimeException(context.getResources().getString(R.string.bp_date_null));

					// Writes into the app's files directory under the server's apk name. update()
					// reads the file back from there.
					FileOutputStream fs = context.openFileOutput(newapkName, Context.MODE_WORLD_READABLE);

					byte[] buffer = new byte[1024];
					int byteread = 0;

					downLoadFileSize = 0;
					sendMsg(0); // 0则更新progress UI
					int percent = 0;
					while ((byteread = inStream.read(buffer)) != -1) {
						fs.write(buffer, 0, byteread);
						downLoadFileSize += byteread;
						// For example, 20480 of 2048000 bytes gives 1 percent.
						percent = (downLoadFileSize * 100) / fileSize;
						// Posts only when the percentage grows, so at most about one message per
						// percent.
						if (percent >= (progress + 1)) {
							progress = percent;
							sendMsg(0);
						}
					}
					inStream.close();
					fs.close();
					sendMsg(0);

					// Installation is posted to the main thread through down().
					down();// 下载完成可以执行操作
				} catch (SocketException ex) {
					/****** 断网操作 *******/
					sendMsg(-1);
				} catch (FileNotFoundException ex) {
					// Reported as -2, showing the file-not-found dialog.
					sendMsg(-2);
				} catch (Exception ex) {
					/****** 异常操作 *******/
					sendMsg(-3);
				}
			}
		}.start();
	}

	void down() {
		handler.post(new Runnable() {
			public void run() {
				update();
			}
		});
	}

	/**
	 * Every status code goes through the main-looper handler, so this can be called from any
	 * thread.
	 */
	void sendMsg(int what) {
		Message msg = new Message();
		msg.what = what;
		handler.sendMessage(msg);
	}

	// 开始安装
	void update() {
		// This path must be the directory openFileOutput used in downFile, or the installer gets a
		// missing file.
		String dirPath = "/data/data/com.dalnetix.egeanoutpatient/files/";
		String filePath = dirPath + newapkName;
		Intent it = new Intent(Intent.ACTION_VIEW);
		it.setDataAndType(Uri.parse("file://" + filePath), "application/vnd.android.package-archive");
		it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(it);
	}
}
