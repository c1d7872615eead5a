/*
 * Holds the server base addresses as mutable public statics, plus two helpers: dip2px converts dp
 * to pixels by screen density, rounding half up (5dp at density 1.5 gives 7.5 + 0.5, truncated to
 * 8px), and Matcher_Name validates a name's characters.
 */
package com.dalnetix.egeanoutpatient.tool;

import android.content.Context;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 常量
 * 
 *
 */
public class Common {

	/**
	 * 调用接口公共地址
	 */
	public static String webService = "http://outpatient.example/WEBAPI/API.asmx/";
	public static String ImgService = "http://outpatient.example/WEB/Admin/Web/Activity/Images/";
    public static String DiagnosisImgService = "http://outpatient.example/WEB/Web/AskImages/";
    public static String PhotoService = "http://outpatient.example/WEB/Web/DataFiles/Users/";
    public static String HealthRecords="http://outpatient.example/WEB/Web/HealthRecords.aspx";
    public static String updownService = "http://outpatient.example/WEBAPI/";
	public static String AutoUpdatePhp = "outpatientjson.php";

	public static int screenPx = 40;

	/**
	 * 将dip或dp值转换成为px值，保证尺寸大小不变
	 *
	 * @param c
	 * @param dipValue
	 * @return
	 */
	public static int dip2px(Context c, float dipValue) {
		// 获取当前手机的像素密度（1个dp对应几个px）
		final float scale = c.getResources().getDisplayMetrics().density;
		// 四舍五入取整
		return (int) (dipValue * scale + 0.5f);
	}

	/**
	 * 名字验证 只能是 汉字 字母 英文  中文
	 * @param v
	 * @return
	 */
	public static boolean Matcher_Name(String v){
		boolean isValid = false;
		// The three patterns are tried in turn, so a name passes only if it is non-empty and every
		// character is an ASCII letter or in U+4E00–U+9FA5: "Li明" passes on the third pattern,
		// while "Li 明" fails on the space; a null v throws NullPointerException from matcher.
		Pattern p = Pattern.compile("^[A-Za-z]+$");
		Matcher m = p.matcher(v);
		if(m.matches()){
			isValid=true;
		} else {
			Pattern p2 = Pattern.compile("^[\u4e00-\u9fa5]+$");
			Matcher m2 = p2.matcher(v);
			if (m2.matches()){
				isValid=true;
			} else {
				Pattern p3 = Pattern.compile("^[\u4e00-\u9fa5A-Za-z]+$");
				Matcher m3 = p3.matcher(v);
				if (m3.matches()){
					isValid=true;
				}
			}
		}
		return isValid;
	}
}
