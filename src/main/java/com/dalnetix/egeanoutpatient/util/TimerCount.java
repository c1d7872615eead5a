/*
 * Runs a countdown on a button: each tick disables the button and shows the seconds left, and
 * finishing restores the text saved at construction and enables the button again.
 */
package com.dalnetix.egeanoutpatient.util;

import android.os.CountDownTimer;
import android.widget.Button;

/**
 * 验证码倒计时：计时中按钮不可点并显示剩余秒数，结束后恢复
 *
 */
public class TimerCount extends CountDownTimer {
	private Button button;
	private CharSequence text;

	public TimerCount(long millisInFuture, long countDownInterval, Button button) {
		super(millisInFuture, countDownInterval);
		this.button = button;
		this.text = button.getText();
	}

	@Override
	public void onTick(long millisUntilFinished) {
		button.setEnabled(false);
		// Integer division keeps whole seconds, so 4,999 ms left shows as 4.
		button.setText(millisUntilFinished / 1000 + "秒");
	}

	@Override
	public void onFinish() {
		button.setText(text);
		button.setEnabled(true);
	}
}
