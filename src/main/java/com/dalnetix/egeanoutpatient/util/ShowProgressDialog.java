/*
 * Opens a loading dialog that a touch outside cannot dismiss and closes it again, printing or
 * swallowing any exception.
 */
package com.dalnetix.egeanoutpatient.util;

import android.content.Context;

/**
 * 显示进度条
 * 
 */
public class ShowProgressDialog {
	
	/**
	 * 显示请等待dialog
	 */
	public static LoadingDialog showWaitDialog(Context c, String msg) {
		// dialog starts null, so each call builds a new one; if construction or show throws, the
		// result may be null or an unshown dialog.
		LoadingDialog dialog = null;
		try {
			if (null == dialog) {
				dialog = new LoadingDialog(c,msg);
				dialog.setCanceledOnTouchOutside(false); //设置当点击外部不能取消Dialog
			}
			if (dialog != null && !dialog.isShowing()) {
				dialog.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dialog;
	}

	/** 关闭活动窗口 **/
	public static void cancelWaitDialog(Context c, LoadingDialog pd) {
		try {
			if (pd != null && pd.isShowing()) {
				pd.dismiss();// 释放资源及窗口
				pd.cancel();
			}
		} catch (Exception e) {

		}
	}
}
