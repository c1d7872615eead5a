/*
 * Shows one patient's profile from the PatientBean passed in the "patient" extra: avatar, name,
 * and a line of age and sex. onCreate reads the bean before intView fills the views, so every
 * later method can use it. The buttons open the record web page, the diagnosis list, or a chat
 * whose id is "u-" plus the lowercased patient guid, the same id used when the avatar bytes are
 * uploaded on a background thread.
 */
package com.dalnetix.egeanoutpatient;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnetix.egeanoutpatient.bean.PatientBean;
import com.dalnetix.egeanoutpatient.chat.OutpatientHelper;
import com.dalnetix.egeanoutpatient.view.CircleImageView;

import java.util.Calendar;
import java.util.Date;

/**
 * 用户个人资料详细页
 */
public class PatientInfoActivity extends BaseActivity implements View.OnClickListener {

	private Button diagnosisBtn, messageBtn;

	private CircleImageView userinfoImg;
	private TextView mNameTxt;
	private TextView mUserInfoTxt;

	private PatientBean patientBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.patientinfo);
		// Later methods dereference patientBean, so the launching screen must put a PatientBean
		// under "patient".
		patientBean = (PatientBean) getIntent().getSerializableExtra("patient");
		titleView();
		diagnosisBtn = (Button) findViewById(R.id.diagnosisBtn);
		diagnosisBtn.setOnClickListener(this);

		messageBtn = (Button) findViewById(R.id.messageBtn);
		messageBtn.setOnClickListener(this);

		Button recordBtn = (Button) findViewById(R.id.recordBtn);
		recordBtn.setOnClickListener(this);

		intView();
	}

	private void titleView() {
		ImageView backImg = (ImageView) findViewById(R.id.backImg);
		backImg.setOnClickListener(this);
		TextView englishTxt = (TextView) findViewById(R.id.englishTxt);
		TextView titleTxt = (TextView) findViewById(R.id.tileTxt);

		englishTxt.setText(R.string.com_titel);
		titleTxt.setText(R.string.patientinfo_titel);

		englishTxt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void intView() {
		userinfoImg = (CircleImageView) findViewById(R.id.userinfoImg);
		mNameTxt = (TextView) findViewById(R.id.name);
		mUserInfoTxt = (TextView) findViewById(R.id.userinfo);

		// Stored avatar bytes are decoded for display and uploaded again each time the page opens;
		// with no bytes a default drawable is shown.
		if (patientBean.getPicBitmap() != null) {
			byte[] bis = patientBean.getPicBitmap();
			Bitmap bitmap = BitmapFactory.decodeByteArray(bis, 0, bis.length);
			userinfoImg.setImageBitmap(bitmap);
			uploadUserAvatar(bis, "u-" + patientBean.getpGuId().toLowerCase());
		} else {
			userinfoImg.setImageResource(R.drawable.photo_ico);
		}

		mNameTxt.setText(patientBean.getpName());

		String sex = patientBean.getpSex();
		String info = "";
		// Only "F" and "M" produce a sex label; any other value, null included, leaves info empty.
		if (sex != null && sex.equals("F")) {
			info = "女";
		} else if (sex != null && sex.equals("M")) {
			info = "男";
		}

		// A birthday like "1980-05-03T00:00:00" becomes "1980/05/03 00:00:00" below, giving
		// year 1980, month 5, day 3.
		String birthday = patientBean.getpBirthday();

		System.out.println("birthday=" + birthday);
		// The literal text "null" counts as a missing birthday, so parsing is skipped.
		if (birthday != null && !birthday.equals("")
				&& !birthday.equals("null")) {
			birthday = birthday.replace("T", " ").replace("-", "/");
			String[] birth = birthday.split(" ")[0].split("/");
			int year = Integer.parseInt(birth[0]);
			// Calendar months are zero-based, so "05" becomes 4.
			int month = Integer.parseInt(birth[1]) - 1;
			int day = Integer.parseInt(birth[2]);

			Calendar nowDate = Calendar.getInstance();
			Calendar oldDate = Calendar.getInstance();
			nowDate.setTime(new Date());
			oldDate.set(year, month, day);
			// 周岁：年份之差，今年的生日还没到再减一
			oldDate.set(Calendar.YEAR, nowDate.get(Calendar.YEAR));
			// Example: born 44 years before this year, with the birthday later this year than
			// today; the birthday moved into this year is after now, giving 44 - 1 = 43.
			int age = nowDate.get(Calendar.YEAR) - year - (oldDate.after(nowDate) ? 1 : 0);
			// An age of zero, under one year, adds nothing, so only the sex label shows.
			if (age > 0) {
				info = age + "岁   " + info;
			}
		}

		mUserInfoTxt.setText(info);

	}

	/**
	 * The upload runs off the main thread; the returned URL is only printed and nothing waits for
	 * it.
	 */
	private void uploadUserAvatar(final byte[] data, final String username) {
		new Thread(new Runnable() {
			public void run() {
				String avatarUrl = OutpatientHelper.getInstance()
						.getUserProfileManager().uploadUserAvatar(data, username);
				System.out.println("avatarUrl=" + avatarUrl);
			}
		}).start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backImg:
			finish();
			break;

		case R.id.recordBtn:
			Intent intents = new Intent(PatientInfoActivity.this,
					WebViewActivity.class);
			// The record page gets the guid as stored, not lowercased or prefixed.
			intents.putExtra("accguid", patientBean.getpGuId());
			startActivity(intents);
			break;

		case R.id.diagnosisBtn:
			Intent intent = new Intent(PatientInfoActivity.this,
					DiagnosisListActivity.class);
			intent.putExtra("patient", patientBean);
			startActivity(intent);
			break;

		case R.id.messageBtn:
			Intent intentc = new Intent(PatientInfoActivity.this,
					ChatMessageActivity.class);

			// Same "u-" plus lowercased guid as the avatar upload, so chat and avatar refer to one
			// user.
			intentc.putExtra("userId", "u-" + patientBean.getpGuId().toLowerCase());
			System.out.println("name1==" + patientBean.getpName());
			intentc.putExtra("name", patientBean.getpName());
			startActivity(intentc);
			break;
		}
	}

}
