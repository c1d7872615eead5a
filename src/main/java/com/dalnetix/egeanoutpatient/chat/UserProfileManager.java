/*
 * Fetches the logged-in doctor's profile from the server and caches its fields in SharedPre, and
 * writes chat users' avatar bytes to app files and records their paths. Both depend on state set
 * elsewhere: the phone number saved in SharedPre and, for avatars, the current user name that
 * names the per-user database.
 */
package com.dalnetix.egeanoutpatient.chat;

import android.content.Context;

import com.dalnetix.egeanoutpatient.dal.AccountDaoFactory;
import com.dalnetix.egeanoutpatient.db.DemoDBManager;
import com.dalnetix.egeanoutpatient.tool.HttpUtils;
import com.dalnetix.egeanoutpatient.util.SharedPre;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 用户资料：医生本人的资料和聊天用户的头像
 */
public class UserProfileManager {
	private Context appContext;

	public UserProfileManager(Context context) {
		appContext = context;
	}

	/**
	 * 按登录手机号向服务器取医生资料，存进 SharedPre，并设置当前用户昵称
	 */
	public void asyncGetCurrentUserInfo() {
		String mobile = SharedPre.get(appContext, SharedPre.user_phone);
		AccountDaoFactory.newInstance().FindDoctor(mobile, new HttpUtils.CallBack() {

			@Override
			public void onRequestComplete(String result) {
				// Runs on the HttpUtils worker thread; an empty result or "-1" leaves the cached
				// profile as it was.
				if (result == null || result.length() == 0 || result.equals("-1")) {
					return;
				}
				try {
					// The response is a JSON array whose first object carries resultCode and the
					// profile fields; optString stores "" for any missing field.
					JSONObject object = new JSONArray(result).getJSONObject(0);
					if (!object.getString("resultCode").equals("0")) {
						return;
					}
					String name = object.optString("custName");
					SharedPre.save(appContext, SharedPre.user_name, name);
					SharedPre.save(appContext, SharedPre.user_division, object.optString("division"));
					SharedPre.save(appContext, SharedPre.user_position, object.optString("position"));
					SharedPre.save(appContext, SharedPre.user_address, object.optString("address"));
					SharedPre.save(appContext, SharedPre.user_good, object.optString("good"));
					SharedPre.save(appContext, SharedPre.user_description, object.optString("description"));
					// 头像文件名，读取处拼在 PhotoService 地址后
					SharedPre.save(appContext, SharedPre.user_photo, object.optString("picName"));
					OutpatientApplication.currentUserNick = name;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 把聊天用户的头像保存到本地文件并记入数据库（在子线程调用）
	 * 
	 * @return 头像文件路径，失败为 null
	 */
	public String uploadUserAvatar(byte[] data, String username) {
		// The name comes from the username, so saving again for the same user overwrites the
		// earlier file; a write failure returns before the database is touched.
		File file = new File(appContext.getFilesDir(), "avatar_" + username + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(data);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		DemoDBManager.getInstance().saveAvatar(username, file.getAbsolutePath());
		return file.getAbsolutePath();
	}
}
