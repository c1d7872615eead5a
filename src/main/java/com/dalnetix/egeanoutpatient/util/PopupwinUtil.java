/*
 * Shows a full-screen, focusable popup with a QR code built from uId, the stored user name beneath
 * it, and a close image. The window is kept in one static field shared across calls, and the close
 * listener reads that field when it is clicked.
 */
package com.dalnetix.egeanoutpatient.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalnetix.egeanoutpatient.R;

/**
 * 工具类（创建popwindow）
 * 
 *
 */
public class PopupwinUtil {
	private static PopupWindow popupWindow;
	/**
	 * popupwindow列表点击
	 */
	public static void openListPopupwin(String uId, final Context context) {
		popupWindow = null;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// 引入窗口配置文件
		ViewGroup menuView = (ViewGroup) inflater.inflate(R.layout.erweima_layout, null, true);
		// 创建二维码
		ImageView qrCodeView = (ImageView) menuView.findViewById(R.id.ewmImg);
		qrCodeView.setImageBitmap(FileUtil.createQRImage(uId, 400, 400));
		TextView ewrTxt  = (TextView) menuView.findViewById(R.id.ewrTxt);
		String userName=SharedPre.get(context, SharedPre.user_name);
		if(userName!=null){
			ewrTxt.setText(userName);
		}
		// 关闭事件
		ImageView closeImg=(ImageView) menuView.findViewById(R.id.closeImg);
		closeImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Dismisses whatever window the field holds at click time, which is the most
				// recently opened one.
				popupWindow.dismiss();
			}
		});

		popupWindow = new PopupWindow(menuView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// context must be an Activity whose layout contains R.id.all; any other Context throws
		// ClassCastException here.
		popupWindow.showAtLocation((View) ((Activity) context).findViewById(R.id.all), Gravity.CENTER,0,0);
		// Outside touch is set after the window is shown, so the update() call that follows is
		// needed to apply it.
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();
	}
}
